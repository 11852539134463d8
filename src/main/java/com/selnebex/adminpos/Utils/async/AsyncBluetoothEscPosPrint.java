/*
 * Specializes the queued ESC/POS printer for Bluetooth by answering the two hooks of
 * AsyncEscPosPrint: keep the link open after each job, and give a Bluetooth-specific message when
 * there is no connection.
 */
package com.selnebex.adminpos.Utils.async;

import android.content.Context;

/**
 * Prints over the Bluetooth connection of the job. The connection is left open afterwards: the
 * printer keeps one serial link, which the next print reuses; PrinterDriver closes it itself when
 * the "marcaimpresora" setting asks for it. A job without a connection (no paired device with the
 * configured MAC) ends in onError with FINISH_NO_PRINTER.
 */
public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished, boolean showProgress) {
        super(context, onPrintFinished, showProgress);
    }

    @Override
    protected boolean disconnectAfterPrint() {
        return false;
    }

    @Override
    protected String noPrinterMessage() {
        return "No se encontró la impresora Bluetooth configurada. Verifique que esté vinculada.";
    }
}
