// Stand-in for the ESC/POS thermal printer library's printer
// (com.dantsu.escposprinter.EscPosPrinter): turns the app's formatted ticket text into ESC/POS
// bytes and sends them over a DeviceConnection.
//
// Formatted text, one printed line per '\n':
//   [L] [C] [R] at the start of a line   left / centre / right alignment (ESC a); default left
//   <b>…</b>                             bold (ESC E)
//   <u>…</u>                             underline (ESC - )
//   <font size='…' color='…'>…</font>    size normal|wide|tall|big|big-2…big-6 (GS !),
//                                        color black|bg-black|white|bg-white (GS B reverse);
//                                        may span several lines, as the kitchen tickets do
//   <img>HEX</img>                       a raster image made by PrinterTextParserImg
//   <qrcode size='MM'>text</qrcode>      a QR code MM millimetres wide (default 20), drawn by zxing
// Anything else, including a '<' that starts no known tag, prints as text, code page WPC1252.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns tagged ticket text into one ESC/POS byte stream and queues it on the connection for a
 * single send(). A Formatter walks the lines in one pass and carries bold and underline depths and
 * a font stack across lines. It also tracks what the printer is already set to, so style commands
 * go out only when a value changes. Unlike the library, this stub knows only b, u, font, img and
 * qrcode: a <barcode> tag prints as plain text, and a type='double' on <u> is ignored, so
 * underline is always single.
 */
public class EscPosPrinter extends EscPosPrinterSize {
    private static final Pattern TAG = Pattern.compile(
            "<(/?)(b|u|font|img|qrcode)((?:\\s+[a-zA-Z-]+\\s*=\\s*(?:'[^']*'|\"[^\"]*\"|[^\\s>'\"]+))*)\\s*>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s>'\"]+))");
    private static final float DEFAULT_QR_SIZE_MM = 20f;

    private DeviceConnection printer;

    public EscPosPrinter(DeviceConnection printer, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine)
            throws EscPosConnectionException {
        super(printerDpi, printerWidthMM, printerNbrCharactersPerLine);
        if (printer != null && !printer.isConnected()) {
            printer.connect();
        }
        this.printer = printer;
    }

    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException, EscPosParserException {
        return print(text, false);
    }

    public EscPosPrinter printFormattedTextAndCut(String text) throws EscPosConnectionException, EscPosParserException {
        return print(text, true);
    }

    public void disconnectPrinter() {
        if (printer != null) {
            printer.disconnect();
            printer = null;
        }
    }

    private EscPosPrinter print(String text, boolean cut) throws EscPosConnectionException, EscPosParserException {
        if (printer == null || !printer.isConnected()) {
            throw new EscPosConnectionException("La impresora no está conectada");
        }
        byte[] body = parseFormattedText(text);
        printer.write(EscPosPrinterCommands.RESET_PRINTER);
        printer.write(EscPosPrinterCommands.SELECT_CODE_PAGE_WPC1252);
        printer.write(body);
        if (cut) {
            printer.write(EscPosPrinterCommands.CUT_PAPER);
        }
        printer.send();
        return this;
    }

    /** The ESC/POS bytes for formatted text, assuming the printer was just reset. */
    public byte[] parseFormattedText(String text) throws EscPosParserException {
        return new Formatter().format(text == null ? "" : text);
    }

    private static final class FontStyle {
        final int width;
        final int height;
        final boolean reverse;

        FontStyle(int width, int height, boolean reverse) {
            this.width = width;
            this.height = height;
            this.reverse = reverse;
        }
    }

    /** Walks the text once; the style stack carries over from line to line. */
    private final class Formatter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final Charset charset = Charset.forName(EscPosPrinterCommands.TEXT_CHARSET);
        private final Deque<FontStyle> fonts = new ArrayDeque<>();
        private int boldDepth = 0;
        private int underlineDepth = 0;
        // What the printer is set to right now (after ESC @).
        private boolean sentBold = false;
        private boolean sentUnderline = false;
        private int sentWidth = 1;
        private int sentHeight = 1;
        private boolean sentReverse = false;
        private int sentAlign = -1;
        // Line state.
        private int align;
        private boolean textOnLine;
        private boolean graphicLast;
        private final StringBuilder pendingText = new StringBuilder();

        Formatter() {
            fonts.push(new FontStyle(1, 1, false));
        }

        byte[] format(String text) throws EscPosParserException {
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                boolean last = i == lines.length - 1;
                formatLine(line, !(last && line.isEmpty()));
            }
            return out.toByteArray();
        }

        private void formatLine(String line, boolean endWithFeed) throws EscPosParserException {
            align = EscPosPrinterCommands.ALIGN_LEFT;
            if (line.length() >= 3 && line.charAt(0) == '[' && line.charAt(2) == ']') {
                char a = Character.toUpperCase(line.charAt(1));
                if (a == 'L' || a == 'C' || a == 'R') {
                    align = a == 'C' ? EscPosPrinterCommands.ALIGN_CENTER
                            : a == 'R' ? EscPosPrinterCommands.ALIGN_RIGHT : EscPosPrinterCommands.ALIGN_LEFT;
                    line = line.substring(3);
                }
            }
            // Column markers further along the line are not laid out; they are just dropped.
            line = line.replace("[L]", "").replace("[C]", "").replace("[R]", "");
            if (align != sentAlign) {
                write(EscPosPrinterCommands.align(align));
                sentAlign = align;
            }
            textOnLine = false;
            graphicLast = false;
            pendingText.setLength(0);

            Matcher tag = TAG.matcher(line);
            int pos = 0;
            while (pos < line.length()) {
                char c = line.charAt(pos);
                if (c == '<') {
                    tag.region(pos, line.length());
                    if (tag.lookingAt()) {
                        pos = handleTag(line, tag);
                        continue;
                    }
                }
                pendingText.append(c);
                pos++;
            }
            flushText();
            if (endWithFeed && !graphicLast) {
                write(EscPosPrinterCommands.LF);
            }
        }

        /** Applies one tag; returns where reading goes on. */
        private int handleTag(String line, Matcher tag) throws EscPosParserException {
            boolean closing = !tag.group(1).isEmpty();
            String name = tag.group(2).toLowerCase(Locale.ROOT);
            Map<String, String> attrs = attributes(tag.group(3));
            int end = tag.end();
            switch (name) {
                case "b":
                    flushText();
                    boldDepth = closing ? Math.max(0, boldDepth - 1) : boldDepth + 1;
                    return end;
                case "u":
                    flushText();
                    underlineDepth = closing ? Math.max(0, underlineDepth - 1) : underlineDepth + 1;
                    return end;
                case "font":
                    flushText();
                    if (closing) {
                        if (fonts.size() > 1) {
                            fonts.pop();
                        }
                    } else {
                        fonts.push(fontStyle(attrs, fonts.peek()));
                    }
                    return end;
                case "img":
                case "qrcode": {
                    if (closing) {
                        return end; // a stray closing tag
                    }
                    String closeTag = "</" + name + ">";
                    int close = line.toLowerCase(Locale.ROOT).indexOf(closeTag, end);
                    String content = close < 0 ? line.substring(end) : line.substring(end, close);
                    int next = close < 0 ? line.length() : close + closeTag.length();
                    flushText();
                    if (name.equals("img")) {
                        printImage(content);
                    } else {
                        printQrCode(content.trim(), attrs.get("size"));
                    }
                    return next;
                }
                default:
                    return end;
            }
        }

        private void flushText() {
            if (pendingText.length() == 0) {
                return;
            }
            String text = pendingText.toString();
            pendingText.setLength(0);
            if (graphicLast && text.trim().isEmpty()) {
                return; // spaces after an image on its own line
            }
            applyStyle();
            write(text.getBytes(charset));
            textOnLine = true;
            graphicLast = false;
        }

        private void applyStyle() {
            boolean bold = boldDepth > 0;
            boolean underline = underlineDepth > 0;
            FontStyle font = fonts.peek();
            if (bold != sentBold) {
                write(EscPosPrinterCommands.bold(bold));
                sentBold = bold;
            }
            if (underline != sentUnderline) {
                write(EscPosPrinterCommands.underline(underline));
                sentUnderline = underline;
            }
            if (font.width != sentWidth || font.height != sentHeight) {
                write(EscPosPrinterCommands.characterSize(font.width, font.height));
                sentWidth = font.width;
                sentHeight = font.height;
            }
            if (font.reverse != sentReverse) {
                write(EscPosPrinterCommands.reverse(font.reverse));
                sentReverse = font.reverse;
            }
        }

        private void startGraphic() {
            if (textOnLine) {
                write(EscPosPrinterCommands.LF);
                textOnLine = false;
            }
        }

        private void printImage(String hex) throws EscPosParserException {
            byte[] command = EscPosPrinterCommands.hexadecimalStringToBytes(hex);
            EscPosPrinterCommands.Raster raster = EscPosPrinterCommands.parseRasterCommand(command);
            startGraphic();
            write(EscPosPrinterCommands.alignedRasterCommands(raster, printerWidthPx, align));
            graphicLast = true;
        }

        private void printQrCode(String data, String sizeAttr) throws EscPosParserException {
            if (data.isEmpty()) {
                return;
            }
            float sizeMm = DEFAULT_QR_SIZE_MM;
            if (sizeAttr != null) {
                try {
                    sizeMm = Float.parseFloat(sizeAttr.trim());
                } catch (NumberFormatException e) {
                    throw new EscPosParserException("Tamaño de código QR no válido: " + sizeAttr);
                }
            }
            int px = Math.max(21, Math.min(printerWidthPx, mmToPx(sizeMm)));
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix;
            try {
                matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, px, px, hints);
            } catch (WriterException | IllegalArgumentException e) {
                throw new EscPosParserException("No se pudo generar el código QR", e);
            }
            startGraphic();
            write(EscPosPrinterCommands.alignedRasterCommands(
                    EscPosPrinterCommands.rasterFromBitMatrix(matrix), printerWidthPx, align));
            graphicLast = true;
        }

        private void write(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new HashMap<>();
        if (text == null) {
            return attrs;
        }
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            attrs.put(m.group(1).toLowerCase(Locale.ROOT), value.trim().toLowerCase(Locale.ROOT));
        }
        return attrs;
    }

    /** A <font> inherits what it does not set from the enclosing one. */
    private static FontStyle fontStyle(Map<String, String> attrs, FontStyle parent) {
        int width = parent.width;
        int height = parent.height;
        boolean reverse = parent.reverse;
        String size = attrs.get("size");
        if (size != null) {
            switch (size) {
                case "normal":
                    width = 1;
                    height = 1;
                    break;
                case "wide":
                    width = 2;
                    height = 1;
                    break;
                case "tall":
                    width = 1;
                    height = 2;
                    break;
                case "big":
                    width = 2;
                    height = 2;
                    break;
                default:
                    if (size.startsWith("big-")) {
                        try {
                            int n = Integer.parseInt(size.substring(4));
                            width = height = Math.max(1, Math.min(8, n + 1));
                        } catch (NumberFormatException ignored) {
                        }
                    }
            }
        }
        String color = attrs.get("color");
        if (color != null) {
            if (color.equals("bg-black") || color.equals("white")) {
                reverse = true;
            } else if (color.equals("black") || color.equals("bg-white")) {
                reverse = false;
            }
        }
        return new FontStyle(width, height, reverse);
    }
}
