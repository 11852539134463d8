// Stand-in for the ESC/POS thermal printer library's command set
// (com.dantsu.escposprinter.EscPosPrinterCommands): the ESC/POS byte sequences this app's tickets
// need (initialise, code page, alignment, bold, underline, character size, reverse, line feed,
// cut) and monochrome raster images (GS v 0) built from a Bitmap or a zxing BitMatrix.
package com.dantsu.escposprinter;

import android.graphics.Bitmap;

import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers that return ESC/POS byte arrays and build 1-bit rasters (GS v 0) from a Bitmap or
 * a zxing BitMatrix. The library's class instead wraps a DeviceConnection and writes each command
 * to it through instance methods.
 */
public class EscPosPrinterCommands {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /** ESC @ : resets the printer's modes. */
    public static final byte[] RESET_PRINTER = {0x1B, 0x40};
    /** ESC t 16 : code page WPC1252, the charset the text is encoded in. */
    public static final byte[] SELECT_CODE_PAGE_WPC1252 = {0x1B, 0x74, 16};
    public static final String TEXT_CHARSET = "windows-1252";
    /** LF : prints the buffer and feeds one line. */
    public static final byte[] LF = {0x0A};
    /** GS V 1 : partial cut. */
    public static final byte[] CUT_PAPER = {0x1D, 0x56, 0x01};
    /** Rows per GS v 0 command, so small printer buffers are not overrun by one huge image. */
    private static final int RASTER_ROWS_PER_COMMAND = 128;

    /** ESC a n */
    public static byte[] align(int align) {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /** ESC E n */
    public static byte[] bold(boolean on) {
        return new byte[]{0x1B, 0x45, (byte) (on ? 1 : 0)};
    }

    /** ESC - n */
    public static byte[] underline(boolean on) {
        return new byte[]{0x1B, 0x2D, (byte) (on ? 1 : 0)};
    }

    /** GS ! n : high nibble = width multiplier - 1, low nibble = height multiplier - 1. */
    public static byte[] characterSize(int widthMultiplier, int heightMultiplier) {
        int w = Math.max(1, Math.min(8, widthMultiplier)) - 1;
        int h = Math.max(1, Math.min(8, heightMultiplier)) - 1;
        return new byte[]{0x1D, 0x21, (byte) ((w << 4) | h)};
    }

    /** GS B n : white on black. */
    public static byte[] reverse(boolean on) {
        return new byte[]{0x1D, 0x42, (byte) (on ? 1 : 0)};
    }

    /** A 1-bit image: widthBytes * 8 dots wide, height rows, bit 7 of each byte is the leftmost dot, 1 = black. */
    public static final class Raster {
        public final int widthBytes;
        public final int height;
        public final byte[] data;

        public Raster(int widthBytes, int height, byte[] data) {
            this.widthBytes = widthBytes;
            this.height = height;
            this.data = data;
        }
    }

    /** Draws a bitmap as black dots (dark, opaque pixels), scaled down to maxWidthPx if wider. */
    public static Raster rasterFromBitmap(Bitmap bitmap, int maxWidthPx) {
        Bitmap source = bitmap;
        if (source.getWidth() > maxWidthPx) {
            int h = Math.max(1, Math.round(source.getHeight() * (float) maxWidthPx / source.getWidth()));
            source = Bitmap.createScaledBitmap(source, maxWidthPx, h, true);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int a = (p >>> 24) & 0xFF;
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                int luminance = (r * 299 + g * 587 + b * 114) / 1000;
                if (a >= 128 && luminance < 128) {
                    data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return new Raster(widthBytes, height, data);
    }

    /** Draws a zxing matrix (a QR code) as black dots. */
    public static Raster rasterFromBitMatrix(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return new Raster(widthBytes, height, data);
    }

    /** One GS v 0 command holding the whole raster. */
    public static byte[] rasterCommand(Raster raster) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(raster.data.length + 8);
        writeRasterCommand(out, raster.widthBytes, raster.height, raster.data, 0);
        return out.toByteArray();
    }

    /** Reads back a single GS v 0 command written by rasterCommand. */
    public static Raster parseRasterCommand(byte[] command) throws EscPosParserException {
        if (command.length < 8 || command[0] != 0x1D || command[1] != 0x76 || command[2] != 0x30) {
            throw new EscPosParserException("La imagen no es un mapa de bits ESC/POS");
        }
        int widthBytes = (command[4] & 0xFF) | ((command[5] & 0xFF) << 8);
        int height = (command[6] & 0xFF) | ((command[7] & 0xFF) << 8);
        if (widthBytes == 0 || height == 0 || command.length - 8 != widthBytes * height) {
            throw new EscPosParserException("Tamaño de imagen incorrecto");
        }
        byte[] data = new byte[widthBytes * height];
        System.arraycopy(command, 8, data, 0, data.length);
        return new Raster(widthBytes, height, data);
    }

    /**
     * The raster positioned on a line printerWidthPx dots wide: centred or right-aligned images are
     * padded with white to the full line width, then the rows go out in several GS v 0 commands.
     */
    public static byte[] alignedRasterCommands(Raster raster, int printerWidthPx, int align) {
        int lineBytes = printerWidthPx / 8;
        int widthBytes = raster.widthBytes;
        byte[] data = raster.data;
        if (widthBytes > lineBytes) {
            // Cut to the printable width rather than let the printer wrap the rows.
            byte[] cut = new byte[lineBytes * raster.height];
            for (int y = 0; y < raster.height; y++) {
                System.arraycopy(data, y * widthBytes, cut, y * lineBytes, lineBytes);
            }
            data = cut;
            widthBytes = lineBytes;
        }
        int offset = 0;
        if (align == ALIGN_CENTER) {
            offset = (lineBytes - widthBytes) / 2;
        } else if (align == ALIGN_RIGHT) {
            offset = lineBytes - widthBytes;
        }
        if (offset > 0) {
            // Padded to the full line, so the printer's own justification (ESC a) can't move it.
            int newWidth = lineBytes;
            byte[] padded = new byte[newWidth * raster.height];
            for (int y = 0; y < raster.height; y++) {
                System.arraycopy(data, y * widthBytes, padded, y * newWidth + offset, widthBytes);
            }
            data = padded;
            widthBytes = newWidth;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 64);
        for (int row = 0; row < raster.height; row += RASTER_ROWS_PER_COMMAND) {
            int rows = Math.min(RASTER_ROWS_PER_COMMAND, raster.height - row);
            byte[] chunk = new byte[widthBytes * rows];
            System.arraycopy(data, row * widthBytes, chunk, 0, chunk.length);
            writeRasterCommand(out, widthBytes, rows, chunk, 0);
        }
        return out.toByteArray();
    }

    /** GS v 0 m xL xH yL yH d1...dk */
    private static void writeRasterCommand(ByteArrayOutputStream out, int widthBytes, int height, byte[] data, int mode) {
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(mode);
        out.write(widthBytes & 0xFF);
        out.write((widthBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        out.write(data, 0, widthBytes * height);
    }

    public static String bytesToHexadecimalString(byte[] bytes) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(digits[(b >> 4) & 0x0F]).append(digits[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexadecimalStringToBytes(String hex) throws EscPosParserException {
        String clean = hex.replaceAll("\\s", "");
        if (clean.length() % 2 != 0) {
            throw new EscPosParserException("Imagen hexadecimal con longitud impar");
        }
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(clean.charAt(2 * i), 16);
            int lo = Character.digit(clean.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new EscPosParserException("Imagen hexadecimal con caracteres no válidos");
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
