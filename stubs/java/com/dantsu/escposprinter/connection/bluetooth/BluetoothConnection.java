// Stand-in for the ESC/POS thermal printer library's Bluetooth printer connection
// (com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection): an RFCOMM (serial port
// profile) socket to a paired printer through android.bluetooth. One socket per paired device
// is kept open and shared, since a printer accepts a single serial link and the app makes a new
// connection object for each print of the same printer.
package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens an RFCOMM serial-port socket to a paired device and keeps it in a static map keyed by
 * device identity, so later connection objects for the same device reuse it. Only disconnect()
 * closes a socket and drops it from the map.
 */
@SuppressLint("MissingPermission")
public class BluetoothConnection extends DeviceConnection {
    /** Serial port profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** One open socket per device object (a new pairing, as in each test, gets its own). */
    private static final Map<BluetoothDevice, BluetoothSocket> OPEN_SOCKETS = new IdentityHashMap<>();

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && super.isConnected();
    }

    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        if (device == null) {
            throw new EscPosConnectionException("No hay impresora Bluetooth seleccionada");
        }
        String address = device.getAddress();
        synchronized (OPEN_SOCKETS) {
            // Unlike the library, which opens a fresh socket on every connect() and shares none,
            // this stub reuses a socket that is still open for the same BluetoothDevice object.
            BluetoothSocket shared = OPEN_SOCKETS.get(device);
            if (shared != null && shared.isConnected()) {
                try {
                    socket = shared;
                    outputStream = shared.getOutputStream();
                    return this;
                } catch (IOException e) {
                    closeQuietly(shared);
                    OPEN_SOCKETS.remove(device);
                }
            }
            BluetoothSocket newSocket = null;
            try {
                newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
                newSocket.connect();
                outputStream = newSocket.getOutputStream();
                socket = newSocket;
                OPEN_SOCKETS.put(device, newSocket);
                return this;
            } catch (IOException | SecurityException e) {
                closeQuietly(newSocket);
                socket = null;
                outputStream = null;
                throw new EscPosConnectionException("No se pudo conectar con la impresora Bluetooth " + address, e);
            }
        }
    }

    @Override
    public BluetoothConnection disconnect() {
        synchronized (OPEN_SOCKETS) {
            if (socket != null) {
                if (device != null && OPEN_SOCKETS.get(device) == socket) {
                    OPEN_SOCKETS.remove(device);
                }
                closeQuietly(socket);
            }
            socket = null;
            outputStream = null;
        }
        return this;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
