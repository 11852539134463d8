// Stand-in for the MPAndroidChart library's percent formatter (com.github.mikephil.charting.formatter.PercentFormatter).
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        // No thousands separator here, unlike MPAndroidChart's format.
        return String.format(Locale.US, "%.1f %%", value);
    }
}
