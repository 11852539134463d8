// Stand-in for the ESC/POS thermal printer library's USB printer lookup
// (com.dantsu.escposprinter.connection.usb.UsbPrintersConnections): finds the first attached USB
// device that is a printer (USB class 7 on the device or one of its interfaces).
package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbPrintersConnections {

    /** The first attached printer, or null when none is attached. No permission is asked here. */
    public static UsbConnection selectFirstConnected(Context context) {
        if (context == null) {
            return null;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return null;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (findPrinterInterface(device) != null) {
                return new UsbConnection(usbManager, device);
            }
        }
        return null;
    }

    /** The device's printer-class interface; for a printer-class device, its first interface. */
    static UsbInterface findPrinterInterface(UsbDevice device) {
        if (device == null) {
            return null;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return intf;
            }
        }
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER && device.getInterfaceCount() > 0) {
            return device.getInterface(0);
        }
        return null;
    }
}
