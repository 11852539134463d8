package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Random;

public class GenerateImageByDes {

    // Genera un color “PASTEL” (S:0.3–0.5, V:0.7–0.85) y 100% opaco
    public static int generateColorFromString(String description) {
        if (description == null) description = "";
        // Hash sencillo y estable
        long seed = 1125899906842597L;
        for (int i = 0; i < description.length(); i++) {
            seed = 31 * seed + description.charAt(i);
        }
        Random rnd = new Random(seed);
        float h = rnd.nextInt(360);                  // 0‒359
        float s = 0.3f + rnd.nextFloat() * 0.2f;     // 0.3–0.5 → más desaturado
        float v = 0.7f + rnd.nextFloat() * 0.15f;    // 0.7–0.85 → más claro
        // Convertimos a RGB
        return Color.HSVToColor(new float[]{ h, s, v });
    }

    // Crea el bitmap placeholder con el color dado y pinta la descripción con autoajuste de tamaño.
    public static Bitmap createPlaceholderImage(String descripcion, int backgroundColor, Context context) {
        if (descripcion == null) descripcion = "";

        // The bitmap is 125×160 dp, which is 250×320 px at density 2.0. The max(…, 1) below keeps
        // createBitmap from failing on a zero size.
        int widthPx = dpToPx(125, context);
        int heightPx = dpToPx(160, context);
        widthPx = Math.max(widthPx, 1);
        heightPx = Math.max(heightPx, 1);

        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Fondo del rectángulo
        Paint paintFondo = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFondo.setStyle(Paint.Style.FILL);
        paintFondo.setColor(backgroundColor);
        canvas.drawRect(0, 0, widthPx, heightPx, paintFondo);

        // Paint de texto
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);

        // Padding interno y espacios utiles (si no queda espacio, se usa la medida completa)
        int paddingPx = Math.max(8, Math.min(widthPx, heightPx) / 12);
        int usableWidth = widthPx - 2 * paddingPx;
        if (usableWidth <= 0) usableWidth = widthPx;
        int usableHeight = heightPx - 2 * paddingPx;
        if (usableHeight <= 0) usableHeight = heightPx;

        // Tamaño inicial de fuente en función de la altura
        float textSize = Math.max(12f, heightPx * 0.07f);
        textPaint.setTextSize(textSize);

        // Construimos StaticLayout con autoajuste
        StaticLayout layout = buildStaticLayout(descripcion, textPaint, usableWidth);
        int maxIterations = 8; // evita bucles eternos
        // Shrinks 10% per pass, at most 8 passes: 22.4 goes 20.16, 18.14 … 10.72, then 9.65 is
        // clamped to 10 and the loop stops.
        while (layout.getHeight() > usableHeight && maxIterations-- > 0) {
            textSize *= 0.9f; // reduce 10%
            // The break skips setTextSize, so the paint keeps the previous size until it is set
            // again before the ellipsized layout. Trimming is measured at that larger size, so the
            // result still fits.
            if (textSize < 10f) { textSize = 10f; break; }
            textPaint.setTextSize(textSize);
            layout = buildStaticLayout(descripcion, textPaint, usableWidth);
        }

        // Ultimo recurso: si aún no cabe, truncar y “…”
        if (layout.getHeight() > usableHeight) {
            String trimmed = ellipsizeToFit(descripcion, textPaint, usableWidth, usableHeight);
            textPaint.setTextSize(textSize); // asegurar tamaño actual
            layout = buildStaticLayout(trimmed, textPaint, usableWidth);
        }

        // Centrar verticalmente
        int textBlockH = layout.getHeight();
        float dx = paddingPx;
        // Centers the text block inside the padded area.
        float dy = paddingPx + (usableHeight - textBlockH) / 2f;

        canvas.save();
        canvas.translate(dx, dy);
        layout.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    private static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    private static StaticLayout buildStaticLayout(String text, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(0f, 1.0f) // Line spacing add/mult
                .setIncludePad(false)
                .build();
    }

    /**
     * Binary search for the longest prefix whose trimmed text plus "..." fits maxHeight, assuming
     * a longer prefix never lays out shorter. If not even "..." fits, the full text is returned.
     */
    private static String ellipsizeToFit(String text, TextPaint paint, int width, int maxHeight) {
        // Búsqueda binaria por caracteres
        int lo = 0, hi = text.length();
        String best = text;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            String candidate = text.substring(0, mid).trim() + "...";
            StaticLayout l = buildStaticLayout(candidate, paint, width);
            if (l.getHeight() <= maxHeight) {
                best = candidate;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return best;
    }
}
