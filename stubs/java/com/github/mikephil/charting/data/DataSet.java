// Stand-in for the MPAndroidChart library's data set (com.github.mikephil.charting.data.DataSet): the entries,
// their label, colours (used in turn, entry i gets colour i modulo the count) and value text
// settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T> {
    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private final List<T> entries;
    private final String label;
    private int[] colors = {DEFAULT_COLOR};
    private float valueTextSize = 17f;
    private ValueFormatter valueFormatter;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int... colors) {
        this.colors = colors == null || colors.length == 0 ? new int[]{DEFAULT_COLOR} : colors.clone();
    }

    public int getColor(int index) {
        // Negative indices wrap here, unlike MPAndroidChart's index % size, which throws for them.
        return colors[Math.floorMod(index, colors.length)];
    }

    /** Size of the value texts in dp; 0 hides them. */
    public void setValueTextSize(float size) {
        // Kept in dp here; MPAndroidChart stores it converted to pixels.
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
