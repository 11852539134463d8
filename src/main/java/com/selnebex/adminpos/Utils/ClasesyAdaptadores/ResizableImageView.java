/*
 * ImageView whose onMeasure sizes the view to the drawable's aspect ratio. It keeps the size
 * offered by the measure spec on one axis and derives the other axis from the image's intrinsic
 * width and height.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView que ajusta sus medidas a la proporción de la imagen que contiene.
 */


public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context) {
        super(context);
    }


    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d == null) {
            super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int dh = d.getIntrinsicHeight();
        int dw = d.getIntrinsicWidth();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both ratios are width over height, and a zero height gives 0 instead of dividing by
        // zero, so a zero-height spec makes vAr 0 and the first branch is taken.
        float dAr = dh > 0 ? ((float) dw / (float) dh) : 0;
        float vAr = height > 0 ? ((float) width / (float) height) : 0;
        // Example: a 400x200 image (dAr 2.0) in a 300x300 spec (vAr 1.0) keeps width 300 and gets
        // height 200*300/400 = 150. A 200x400 image (dAr 0.5) keeps height 300 and gets width
        // 200*300/400 = 150. Integer division truncates.
        if (dAr >= vAr) {
            height = dw != 0 ? dh * width / dw : height;
        } else {
            width = dh != 0 ? dw * height / dh : width;
        }

        setMeasuredDimension(width, height);
    }
}
