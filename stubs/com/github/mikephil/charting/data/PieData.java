/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.data;

/** Data of a pie chart: a single data set. */
public class PieData {
    private final PieDataSet dataSet;
    /**
     * Only stored here, because slice values are never drawn.
     */
    private float valueTextSize = 13f;

    public PieData(PieDataSet set) { dataSet = set; }
    public PieDataSet getDataSet() { return dataSet; }
    public void setValueTextSize(float size) { valueTextSize = size; }
}
