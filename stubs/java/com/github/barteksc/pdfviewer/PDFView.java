// Stand-in for the android-pdf-viewer library's PDF view (com.github.barteksc.pdfviewer.PDFView):
// a plain View with no PDF renderer. fromFile(...).load() keeps the file and the view draws its
// name, so a screen that shows a PDF can be opened and looked at.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File loadedFile;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16f * context.getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file passed to the last load(), or null. */
    public File getLoadedFile() {
        return loadedFile;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadedFile != null) {
            String text = "PDF: " + loadedFile.getName() + (loadedFile.exists() ? "" : " (no existe)");
            canvas.drawText(text, getPaddingLeft() + 16f, getPaddingTop() + paint.getTextSize() * 2, paint);
        }
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * enableSwipe, swipeHorizontal, enableDoubletap and enableAntialiasing ignore their
         * argument in this stub; in the library they set how pages scroll, zoom and render.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public void load() {
            loadedFile = file;
            invalidate();
        }
    }
}
