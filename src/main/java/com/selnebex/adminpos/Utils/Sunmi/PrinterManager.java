/*
 * Gives screens one eagerly built singleton for sending text to a customer display.
 * pantallaCliente records whether a display is available. init always sets it to false, so
 * showDigital only writes a debug log line.
 */
package com.selnebex.adminpos.Utils.Sunmi;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

/**
 * Front for the customer-facing display of Sunmi terminals (the amount shown to the customer,
 * "ORDENA" when idle). The display is driven through a Sunmi system service that only exists on
 * that hardware; none is bound here, so init only notes that and showDigital does nothing.
 */
public class PrinterManager {
    private static final String TAG = "PrinterManager";
    private static final PrinterManager INSTANCE = new PrinterManager();

    private boolean pantallaCliente = false;

    private PrinterManager() {
    }

    public static PrinterManager getInstance() {
        return INSTANCE;
    }

    /** Called once from the launcher screen. No Sunmi display service exists to bind. */
    public void init(Activity activity) {
        // Calling init again just resets the flag and logs the manufacturer once more.
        pantallaCliente = false;
        Log.i(TAG, "Sin pantalla de cliente Sunmi (" + Build.MANUFACTURER + "); showDigital no mostrará nada");
    }

    /** Shows a short text or amount on the customer display when there is one. */
    public void showDigital(String texto) {
        if (!pantallaCliente) {
            // The text is still logged, so what would have been shown can be traced in debug
            // output.
            Log.d(TAG, "showDigital sin pantalla de cliente: " + texto);
        }
    }
}
