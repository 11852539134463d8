// Stand-in for the ESC/POS thermal printer library's image tag helper
// (com.dantsu.escposprinter.textparser.PrinterTextParserImg): turns a Bitmap into the hexadecimal
// text that goes between <img> and </img> in formatted ticket text. The hex is one ESC/POS raster
// command (GS v 0), scaled down to the printer's width; EscPosPrinter reads it back and positions
// it according to the line's [L]/[C]/[R].
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;

import com.dantsu.escposprinter.EscPosPrinterCommands;
import com.dantsu.escposprinter.EscPosPrinterSize;

public class PrinterTextParserImg {

    public static String bitmapToHexadecimalString(EscPosPrinterSize printerSize, Bitmap bitmap) {
        EscPosPrinterCommands.Raster raster = EscPosPrinterCommands.rasterFromBitmap(bitmap, printerSize.getPrinterWidthPx());
        return EscPosPrinterCommands.bytesToHexadecimalString(EscPosPrinterCommands.rasterCommand(raster));
    }
}
