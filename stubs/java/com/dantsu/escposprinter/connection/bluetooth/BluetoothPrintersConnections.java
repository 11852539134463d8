// Stand-in for the ESC/POS thermal printer library's list of Bluetooth printers
// (com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections): one
// BluetoothConnection per device paired with this phone. The app picks the one whose address is
// the configured printer MAC, so no device class filtering is done here.
package com.dantsu.escposprinter.connection.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

@SuppressLint("MissingPermission")
public class BluetoothPrintersConnections {

    /** Paired devices, or null when there is no Bluetooth adapter or it can't be read. */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (bonded == null) {
            return null;
        }
        BluetoothConnection[] list = new BluetoothConnection[bonded.size()];
        int i = 0;
        for (BluetoothDevice device : bonded) {
            list[i++] = new BluetoothConnection(device);
        }
        return list;
    }
}
