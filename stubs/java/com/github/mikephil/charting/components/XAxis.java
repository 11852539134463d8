// Stand-in for the MPAndroidChart library's horizontal axis settings (com.github.mikephil.charting.components.XAxis).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private boolean granularityEnabled;
    private XAxisPosition position = XAxisPosition.TOP;
    private ValueFormatter valueFormatter;

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Gives null when none was set, unlike MPAndroidChart, which supplies a default formatter.
     */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
