/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis settings: range, text, grid, labels. */
public class AxisBase extends ComponentBase {
    /**
     * The minimum starts at 0 here, whereas the library fits an unset minimum to the data.
     */
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private int textColor = 0xFF000000;
    private float textSize = 10f;
    private boolean drawGridLines = true;
    private int gridColor = 0xFFCCCCCC;
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean forceLabels;

    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMinimum() { return axisMinimum; }

    /** 0 (the default) means "use the largest value". */
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public float getAxisMaximum() { return axisMaximum; }

    public void setTextColor(int color) { textColor = color; }
    public void setTextSize(float size) { textSize = size; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public void setGridColor(int color) { gridColor = color; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setLabelCount(int count) { setLabelCount(count, false); }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() { return labelCount; }
}
