/*
 * Presents a printer API as a lazily built singleton whose every method funnels into sinImpresora.
 * That method logs a single warning and then stays silent. The avisado flag is the only state:
 * init clears it, so each new print job produces at most one warning, naming the first call made.
 */
package com.selnebex.adminpos.Utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;

/**
 * Drives the built-in printer of a PAX terminal for MetodosPAX, in the order MetodosPAX calls it:
 * init, settings, content, then start. The printer is reached through the PAX device layer
 * (MetodosPAX.getDal()). This build has no PAX printer access (the PAX layer is a stand-in that
 * finds no device), so every call is logged once and ignored and nothing is printed.
 */
public class PrinterTester {
    private static final String TAG = "PrinterTester";
    private static PrinterTester instance;

    /**
     * Set after the first warning of a job and cleared by init.
     */
    private boolean avisado = false;

    private PrinterTester() {
    }

    public static synchronized PrinterTester getInstance() {
        if (instance == null) {
            instance = new PrinterTester();
        }
        return instance;
    }

    /**
     * Picks the message by whether MetodosPAX.getDal() returns a device layer, then sets avisado
     * so the rest of the job logs nothing.
     */
    private void sinImpresora(String metodo) {
        if (!avisado) {
            IDAL dal = MetodosPAX.getDal();
            Log.w(TAG, (dal == null ? "No hay dispositivo PAX" : "Sin acceso a la impresora PAX")
                    + "; se ignora " + metodo + " y las siguientes llamadas");
            avisado = true;
        }
    }

    public void init() {
        // Clearing avisado first makes init itself the logged call. For example, the sequence
        // init, printStr, start logs one line naming init.
        avisado = false;
        sinImpresora("init");
    }

    public void fontSet(EFontTypeAscii asciiFontType, EFontTypeExtCode cFontType) {
        sinImpresora("fontSet");
    }

    public void printBitmap(Bitmap bitmap) {
        sinImpresora("printBitmap");
    }

    public void spaceSet(byte wordSpace, byte lineSpace) {
        sinImpresora("spaceSet");
    }

    public void leftIndents(short indent) {
        sinImpresora("leftIndents");
    }

    public void setGray(int level) {
        sinImpresora("setGray");
    }

    public void setDoubleWidth(boolean isAscDouble, boolean isLocalDouble) {
        sinImpresora("setDoubleWidth");
    }

    public void setDoubleHeight(boolean isAscDouble, boolean isLocalDouble) {
        sinImpresora("setDoubleHeight");
    }

    public void setInvert(boolean isInvert) {
        sinImpresora("setInvert");
    }

    public void printStr(String str, String charset) {
        sinImpresora("printStr");
    }

    public void step(int pixels) {
        sinImpresora("step");
    }

    /** Prints what was queued since init(). */
    public void start() {
        sinImpresora("start");
    }
}
