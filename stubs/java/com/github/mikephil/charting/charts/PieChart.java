// Stand-in for the MPAndroidChart library's pie chart (com.github.mikephil.charting.charts.PieChart): a View
// holding its PieData and drawing the slices, the centre hole and, beside them, each slice's
// label and value (no labels are drawn on the slices themselves).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart {
    private PieData data;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Centre hole, in percent of the radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries()) {
            total += Math.max(0, e.getValue());
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float legendWidth = w * 0.35f;
        float radius = Math.max(0, Math.min(w - legendWidth, h) / 2f - 8 * density);
        float cx = getPaddingLeft() + (w - legendWidth) / 2f;
        float cy = getPaddingTop() + h / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = -90f;
        int i = 0;
        for (PieEntry e : set.getEntries()) {
            float sweep = total <= 0 ? 0 : 360f * Math.max(0, e.getValue()) / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
            i++;
        }
        if (transparentCircleRadiusPercent > holeRadiusPercent) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
        }
        if (holeRadiusPercent > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }
        // Legend: a colour square and "label value" per slice.
        paint.setTextSize(12 * density);
        // This legend always fills the right 35% of the view and ignores getLegend() settings,
        // whereas the library places its Legend below the chart by default.
        float lx = getPaddingLeft() + w - legendWidth;
        float ly = cy - set.getEntryCount() * 9 * density;
        i = 0;
        for (PieEntry e : set.getEntries()) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(lx, ly, lx + 10 * density, ly + 10 * density, paint);
            paint.setColor(Color.BLACK);
            // The formatter always gets the slice's percent of the total, so 30 of 120 gives 25,
            // where the library passes the raw value unless percent values are turned on.
            String value = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(total <= 0 ? 0 : 100f * e.getValue() / total)
                    : String.valueOf(e.getValue());
            String text = e.getLabel() != null ? e.getLabel() + "  " + value : value;
            canvas.drawText(text, lx + 14 * density, ly + 10 * density, paint);
            ly += 18 * density;
            i++;
        }
    }
}
