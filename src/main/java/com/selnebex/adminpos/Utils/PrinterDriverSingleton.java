/*
 * Hands out one shared PrinterDriver; only the activity given on the first call builds it.
 */
package com.selnebex.adminpos.Utils;

import android.app.Activity;

public class PrinterDriverSingleton {
    private static PrinterDriver instance;
    private PrinterDriverSingleton() { }
    public static synchronized PrinterDriver getInstance(Activity activity) {
        if (instance == null) {
            instance = new PrinterDriver(activity);
        }
        return instance;
    }
}
