/*
 * Sends one print job to a PAX terminal printer through a lazily obtained IDAL handle and a set of
 * stored settings. Font choices come from two spinners that oncreatePAX fills with the
 * EFontTypeAscii and EFontTypeExtCode values. PrintPaxPrinter then runs on a new thread and
 * applies, in order: font, optional logo, spacing, indent, gray, width, height and invert. It then
 * prints the text, feeds paper and starts the job. Numeric settings are kept as strings and parsed
 * only when a print runs.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pax.dal.IDAL;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.neptunelite.api.NeptuneLiteUser;

public class MetodosPAX {
    PrinterDriver printerDriver;
    private static Context appContext = null;
    private Spinner asciiSpinner, extCodeSpinner;
    // step
    private String stepEt = "150";

    // font
    private boolean doubleWidth = false;
    private boolean doubleHeight = false;
    private boolean invert = false;

    // space
    private String lineSpaceEt = "0";

    // left indent
    private String leftIndentEt = "0";

    // gray
    private String setGrayEt = "1";
    /**
     * Static, so one handle is shared by every instance and kept once a fetch succeeds.
     */
    private static IDAL dal = null;

    /**
     * Fetches the handle only while it is still null and logs how long the fetch took. If getDal
     * throws, the exception is printed and null is returned, so the next call tries again.
     */
    public static IDAL getDal() {
        if (dal == null) {
            try {
                long start = System.currentTimeMillis();
                dal = NeptuneLiteUser.getInstance().getDal(appContext);
                long end = System.currentTimeMillis();
                Log.i("Test", "get dal cost:" + (end - start) + " ms");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dal;

    }
    private void oncreatePAX() {
        dal = getDal();
        /*printer*/
        ArrayAdapter<EFontTypeAscii> adapterAscii = new ArrayAdapter<EFontTypeAscii>(this.appContext, android.R.layout.simple_spinner_item, EFontTypeAscii.values());
        asciiSpinner.setAdapter(adapterAscii);
        ArrayAdapter<EFontTypeExtCode> adapterExtcode = new ArrayAdapter<EFontTypeExtCode>(this.appContext, android.R.layout.simple_spinner_item, EFontTypeExtCode.values());
        extCodeSpinner.setAdapter(adapterExtcode);
        // Index 4 selects the fifth EFontTypeAscii constant as the starting ASCII font.
        asciiSpinner.setSelection(4);
    }
    private void PrintPaxPrinter() {

        // Each call starts a new thread, so the printer calls below never run on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrinterTester.getInstance().init();
                PrinterTester.getInstance().fontSet((EFontTypeAscii) asciiSpinner.getSelectedItem(), (EFontTypeExtCode) extCodeSpinner.getSelectedItem());

                Bitmap bm = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                if (printerDriver.getLogo() != null) {
                    bm = printerDriver.getLogo();
                    PrinterTester.getInstance().printBitmap(bm);
                }

                // With the defaults this is spaceSet(7, 0). A string outside -128..127 or
                // non-numeric throws NumberFormatException on the worker thread and ends the job
                // before start().
                PrinterTester.getInstance().spaceSet(Byte.parseByte("7"), Byte.parseByte(lineSpaceEt));
                PrinterTester.getInstance().leftIndents(Short.parseShort(leftIndentEt));

                PrinterTester.getInstance().setGray(Integer.parseInt(setGrayEt));

                // Doubling is sent only when its flag is true, with the flag passed for both
                // arguments; invert is sent every time.
                if (doubleWidth)
                    PrinterTester.getInstance().setDoubleWidth(doubleWidth, doubleWidth);
                if (doubleHeight)
                    PrinterTester.getInstance().setDoubleHeight(doubleHeight, doubleHeight);
                PrinterTester.getInstance().setInvert(invert);
                // Sustituir los caracteres especiales
                String replacedText = printerDriver.QuitarCaracteresImpresora("Aqui va el texto a impimir");

                // Verificar si el texto reemplazado no es nulo ni está vacío
                if (replacedText != null && replacedText.isEmpty() == false) {
                    PrinterTester.getInstance().printStr(replacedText, null);
                }
                // Default stepEt "150" gives step(150); start() then begins the print of
                // everything set up above.
                PrinterTester.getInstance().step(Integer.parseInt(stepEt));
                PrinterTester.getInstance().start();
            }

        }).start();
    }
}
