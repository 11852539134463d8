// Stand-in for the MPAndroidChart library's bar chart (com.github.mikephil.charting.charts.BarChart): a View
// holding its BarData and axes and drawing the bars with their x labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Drops the data: nothing is drawn until new data is set. */
    public void clear() {
        this.data = null;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Grid lines, axis lines and axisRight are never drawn, and only the left axis minimum and
     * space-top shape the scale, unlike the library, which draws both y axes with grid lines by
     * default.
     */
    @Override
    protected void drawData(Canvas canvas) {
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        BarDataSet set = data.getDataSet();
        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - 24 * density;
        if (right <= left || bottom <= top) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = 0;
        for (BarEntry e : set.getEntries()) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
        }
        float yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? 0 : axisLeft.getAxisMinimum();
        float yMax = maxY + (maxY - yMin) * axisLeft.getSpaceTop() / 100f;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float slots = maxX - minX + 1;
        float slotWidth = (right - left) / slots;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextSize(Math.max(8, set.getValueTextSize()) * density);
        paint.setTextAlign(Paint.Align.CENTER);
        int i = 0;
        for (BarEntry e : set.getEntries()) {
            float cx = left + (e.getX() - minX + 0.5f) * slotWidth;
            float half = slotWidth * data.getBarWidth() / 2f;
            if (drawBarShadow) {
                paint.setColor(set.getBarShadowColor());
                canvas.drawRect(cx - half, top, cx + half, bottom, paint);
            }
            float barTop = bottom - (bottom - top) * (e.getY() - yMin) / (yMax - yMin);
            paint.setColor(set.getColor(i));
            canvas.drawRect(cx - half, barTop, cx + half, bottom, paint);
            paint.setColor(Color.BLACK);
            if (set.getValueTextSize() > 0) {
                canvas.drawText(String.valueOf(e.getY()), cx, barTop - 2 * density, paint);
            }
            if (xAxis.getValueFormatter() != null) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), cx, bottom + 14 * density, paint);
            }
            i++;
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
