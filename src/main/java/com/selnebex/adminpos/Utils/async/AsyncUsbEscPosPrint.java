/*
 * Specializes the queued ESC/POS printer for USB. The connection is closed after every job, and a
 * short USB message is shown when there is no device connection.
 */
package com.selnebex.adminpos.Utils.async;

import android.content.Context;

/**
 * Prints over the USB connection of the job, once the USB permission has been granted (the caller
 * asks for it first). Each print opens the device afresh, so the connection is closed afterwards.
 */
public class AsyncUsbEscPosPrint extends AsyncEscPosPrint {

    public AsyncUsbEscPosPrint(Context context, OnPrintFinished onPrintFinished, boolean showProgress) {
        super(context, onPrintFinished, showProgress);
    }

    @Override
    protected boolean disconnectAfterPrint() {
        // true makes print() call disconnect in its finally block, even after a failed job.
        return true;
    }

    @Override
    protected String noPrinterMessage() {
        return "Impresora USB no encontrada";
    }
}
