/*
 * Turns an Android Bitmap into one byte array that can be written to a printer socket as it is.
 * decodeBitmap scales the image if needed, reads all pixels in one call, packs them eight per byte
 * through isBlack, and wraps the result in alignment commands. The class keeps no state, so
 * separate calls never affect each other.
 */
package Clases;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to printer bytes for the Bluetooth QR ticket of QRFragment: the image becomes one ESC/POS
 * raster command (GS v 0), one bit per pixel, black where the pixel is dark and opaque. Images
 * wider than a 58 mm printer's 384 dots are scaled down to that width so no row wraps. The
 * command is preceded by ESC a 1 so the image comes out centred, and followed by ESC a 0.
 */
public class Utils {
    /** Printable dots of the narrowest (58 mm) ticket printer. */
    private static final int MAX_WIDTH_DOTS = 384;

    public static byte[] decodeBitmap(Bitmap bmp) {
        Bitmap source = bmp;
        if (source.getWidth() > MAX_WIDTH_DOTS) {
            // The height keeps the aspect ratio: a 768x500 image becomes 384x250. Math.max keeps
            // at least one row for very flat images.
            int h = Math.max(1, Math.round(source.getHeight() * (float) MAX_WIDTH_DOTS / source.getWidth()));
            source = Bitmap.createScaledBitmap(source, MAX_WIDTH_DOTS, h, true);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Each row is padded to whole bytes. A width of 100 gives 13 bytes, and the last 4 bits of
        // each row stay white.
        int widthBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream out = new ByteArrayOutputStream(widthBytes * height + 16);
        out.write(0x1B);
        out.write(0x61);
        out.write(1); // ESC a 1: centre
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0); // GS v 0, normal density
        // The width in bytes and the height are written low byte first. A height of 300 writes
        // 0x2C and then 0x01.
        out.write(widthBytes & 0xFF);
        out.write((widthBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < widthBytes; xb++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isBlack(pixels[y * width + x])) {
                        // The leftmost pixel is the most significant bit: bit 0 sets 0x80 and bit
                        // 7 sets 0x01.
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
        out.write(0x1B);
        out.write(0x61);
        out.write(0); // ESC a 0: back to left
        return out.toByteArray();
    }

    private static boolean isBlack(int pixel) {
        int alpha = (pixel >>> 24) & 0xFF;
        int r = (pixel >> 16) & 0xFF;
        int g = (pixel >> 8) & 0xFF;
        int b = pixel & 0xFF;
        // Weighted luminance below mid-grey counts as black. A pixel with alpha under 128 stays
        // white whatever its colour, so pure black at alpha 0 prints nothing.
        return alpha >= 128 && (r * 299 + g * 587 + b * 114) / 1000 < 128;
    }
}
