// Stand-in for the MPAndroidChart library's vertical axis settings (com.github.mikephil.charting.components.YAxis).
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private float spaceTopPercent = 10f;
    private float axisMinimum = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        this.spaceTopPercent = percent;
    }

    public float getSpaceTop() {
        return spaceTopPercent;
    }

    public void setAxisMinimum(float min) {
        // Only stored here; MPAndroidChart also marks the minimum as custom, overriding automatic
        // scaling.
        this.axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
