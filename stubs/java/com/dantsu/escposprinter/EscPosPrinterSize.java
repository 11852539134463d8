// Stand-in for the ESC/POS thermal printer library's printer geometry
// (com.dantsu.escposprinter.EscPosPrinterSize): resolution in dots per inch, printable width in
// millimetres and characters per line. The app never names this class; it is the common parent of
// EscPosPrinter and the app's AsyncEscPosPrinter, which PrinterTextParserImg needs to size a logo.
package com.dantsu.escposprinter;

/**
 * Holds the printer geometry and converts millimetres to dots at printerDpi, rounding the
 * printable width down to whole bytes: 48 mm at 203 dpi gives 383.6, which rounds to 384 dots.
 */
public class EscPosPrinterSize {
    public static final float INCH_TO_MM = 25.4f;

    protected final int printerDpi;
    protected final float printerWidthMM;
    protected final int printerNbrCharactersPerLine;
    /** Printable width in dots, rounded down to whole bytes (8 dots) as raster images need. */
    protected final int printerWidthPx;

    protected EscPosPrinterSize(int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
        int px = Math.round(printerWidthMM * printerDpi / INCH_TO_MM);
        this.printerWidthPx = Math.max(8, px - px % 8);
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    public float getPrinterWidthMM() {
        return printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    public int getPrinterWidthPx() {
        return printerWidthPx;
    }

    /** Millimetres to printer dots at this printer's resolution. */
    public int mmToPx(float mm) {
        return Math.round(mm * printerDpi / INCH_TO_MM);
    }
}
