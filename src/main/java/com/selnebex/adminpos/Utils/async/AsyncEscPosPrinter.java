/*
 * Holds one print job: it inherits the printer geometry from the ESC/POS library's size class,
 * keeps the connection, and collects the texts in insertion order.
 */
package com.selnebex.adminpos.Utils.async;

import com.dantsu.escposprinter.EscPosPrinterSize;
import com.dantsu.escposprinter.connection.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * One print job for AsyncEscPosPrint: the printer connection, its geometry (dpi, paper width in
 * mm, characters per line) and the formatted texts to print, each printed and cut in turn.
 * PrinterDriver builds it in getAsyncEscPosPrinter and also hands it to
 * PrinterTextParserImg to size the logo.
 */
public class AsyncEscPosPrinter extends EscPosPrinterSize {
    private final DeviceConnection printerConnection;
    private final List<String> textsToPrint = new ArrayList<>();

    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        this.printerConnection = printerConnection;
    }

    public DeviceConnection getPrinterConnection() {
        return printerConnection;
    }

    public AsyncEscPosPrinter addTextToPrint(String textToPrint) {
        // Returns this so calls can be chained; the same text added twice is printed twice.
        textsToPrint.add(textToPrint);
        return this;
    }

    public String[] getTextsToPrint() {
        // Builds a fresh array on each call, so changing the array does not alter the queued
        // texts.
        return textsToPrint.toArray(new String[0]);
    }
}
