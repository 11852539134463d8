// Stand-in for the MPAndroidChart library's value formatter (com.github.mikephil.charting.formatter.ValueFormatter):
// the text shown for a value.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * Abstract here; MPAndroidChart returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
