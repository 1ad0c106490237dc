/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.data;

/** Data of a line chart: a single data set. */
public class LineData {
    /**
     * Holds a single set, where the library's LineData keeps a list of sets.
     */
    private final LineDataSet dataSet;

    public LineData(LineDataSet set) { dataSet = set; }
    public LineDataSet getDataSet() { return dataSet; }

    /** Passed on to the data set. */
    public void setDrawValues(boolean draw) {
        if (dataSet != null) {
            dataSet.setDrawValues(draw);
        }
    }
}
