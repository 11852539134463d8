// Stand-in for the ESC/POS thermal printer library's USB printer connection
// (com.dantsu.escposprinter.connection.usb.UsbConnection): opens the device through UsbManager,
// claims its printer interface and writes to the bulk OUT endpoint. The app asks for the USB
// permission itself before printing.
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

public class UsbConnection extends DeviceConnection {
    private static final int TRANSFER_TIMEOUT_MS = 5000;
    private static final int MAX_TRANSFER = 16384;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        UsbInterface intf = UsbPrintersConnections.findPrinterInterface(usbDevice);
        UsbEndpoint endpoint = intf == null ? null : findBulkOut(intf);
        if (endpoint == null) {
            throw new EscPosConnectionException("El dispositivo USB no tiene salida de impresora");
        }
        UsbDeviceConnection conn;
        try {
            conn = usbManager.openDevice(usbDevice);
        } catch (SecurityException e) {
            throw new EscPosConnectionException("Sin permiso para usar la impresora USB", e);
        }
        if (conn == null) {
            throw new EscPosConnectionException("No se pudo abrir la impresora USB");
        }
        if (!conn.claimInterface(intf, true)) {
            conn.close();
            throw new EscPosConnectionException("No se pudo reservar la interfaz de la impresora USB");
        }
        usbDeviceConnection = conn;
        usbInterface = intf;
        outputStream = new BulkOutputStream(conn, endpoint);
        return this;
    }

    @Override
    public UsbConnection disconnect() {
        if (usbDeviceConnection != null) {
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
            }
            usbDeviceConnection.close();
        }
        usbDeviceConnection = null;
        usbInterface = null;
        outputStream = null;
        return this;
    }

    private static UsbEndpoint findBulkOut(UsbInterface intf) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                return ep;
            }
        }
        return null;
    }

    /** Bulk transfers to the printer's OUT endpoint. */
    private static final class BulkOutputStream extends OutputStream {
        private final UsbDeviceConnection connection;
        private final UsbEndpoint endpoint;

        BulkOutputStream(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.connection = connection;
            this.endpoint = endpoint;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = Math.min(len, MAX_TRANSFER);
                byte[] piece = new byte[n];
                System.arraycopy(b, off, piece, 0, n);
                int sent = connection.bulkTransfer(endpoint, piece, n, TRANSFER_TIMEOUT_MS);
                if (sent < 0) {
                    throw new IOException("Error de transferencia USB");
                }
                if (sent == 0) {
                    throw new IOException("La impresora USB no acepta datos");
                }
                off += sent;
                len -= sent;
            }
        }
    }
}
