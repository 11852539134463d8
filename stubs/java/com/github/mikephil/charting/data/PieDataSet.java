// Stand-in for the MPAndroidChart library's pie data set (com.github.mikephil.charting.data.PieDataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float sliceSpace) {
        // Stored unclamped here; MPAndroidChart limits it to 0–20 dp.
        this.sliceSpace = sliceSpace;
    }
}
