/*
 * Offers an eagerly built singleton with the printing calls a ticket driver needs: alignment,
 * text, bitmap, QR, feed, cut, cash drawer and paper size. All of them route through sinServicio,
 * and their parameters are accepted and discarded. servicioConectado is set false by
 * initSunmiPrinterService. avisado limits the warning to the first ignored call.
 */
package com.selnebex.adminpos.Utils.Sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * Front for the built-in printer of Sunmi terminals, which is reached through a system service
 * that only exists on that hardware. No such service is bound here, so every print call is
 * logged and ignored, and getPrinterPaper reports no known paper width. PrinterDriver only comes
 * here when Build.MANUFACTURER is SUNMI and the "BanderaSunmi" setting is on.
 */
public class SunmiPrintHelper {
    private static final String TAG = "SunmiPrintHelper";
    private static final SunmiPrintHelper INSTANCE = new SunmiPrintHelper();

    /** Always false: no Sunmi printer service is available to bind. */
    private boolean servicioConectado = false;
    /**
     * Unlike PrinterTester, nothing resets this flag, so only the first ignored call after the
     * class loads is ever logged.
     */
    private boolean avisado = false;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return INSTANCE;
    }

    /** Would bind the Sunmi printer service; there is none, so the helper stays unbound. */
    public void initSunmiPrinterService(Context context) {
        servicioConectado = false;
        Log.w(TAG, "No hay servicio de impresora Sunmi; la impresión Sunmi queda desactivada");
    }

    public void initPrinter() {
        sinServicio("initPrinter");
    }

    public void openCashBox() {
        sinServicio("openCashBox");
    }

    /** 0 left, 1 centre, 2 right. */
    public void setAlign(int align) {
        sinServicio("setAlign");
    }

    public void printBitmap(Bitmap bitmap) {
        sinServicio("printBitmap");
    }

    public void printQr(String data, int moduleSize, int errorLevel) {
        sinServicio("printQr");
    }

    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        sinServicio("printText");
    }

    public void feedPaper() {
        sinServicio("feedPaper");
    }

    public void cutpaper() {
        sinServicio("cutpaper");
    }

    /** "58mm" or "80mm" from the service; empty while no service is bound. */
    public String getPrinterPaper() {
        sinServicio("getPrinterPaper");
        // Returns empty rather than null, so a comparison against 58mm or 80mm simply fails
        // without needing a null check.
        return "";
    }

    private void sinServicio(String metodo) {
        // With a bound service the call would return here. Since nothing sets the flag to true,
        // control always reaches the warning check.
        if (servicioConectado) {
            return;
        }
        if (!avisado) {
            Log.w(TAG, "Servicio de impresora Sunmi no conectado; se ignora " + metodo + " y las siguientes llamadas");
            avisado = true;
        }
    }
}
