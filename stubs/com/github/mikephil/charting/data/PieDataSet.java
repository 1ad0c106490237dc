/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Slices of a pie chart plus how to draw them. */
public class PieDataSet {

    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    /**
     * Starts empty, so the stub PieChart paints every slice gray, whereas the library starts with
     * one default colour.
     */
    private int[] colors = new int[0];
    /**
     * These value-line settings and positions are only stored, because no values or lines are
     * drawn here.
     */
    private float line1Offset = 75f;
    private float line1Length = 0.3f;
    private float line2Length = 0.4f;
    private int valueLineColor = 0xFF000000;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public void setColors(int... colors) { this.colors = colors == null ? new int[0] : colors.clone(); }
    public int[] getColors() { return colors; }
    public void setValueLinePart1OffsetPercentage(float percent) { line1Offset = percent; }
    public void setValueLinePart1Length(float length) { line1Length = length; }
    public void setValueLinePart2Length(float length) { line2Length = length; }
    public void setValueLineColor(int color) { valueLineColor = color; }
    public void setXValuePosition(ValuePosition position) { xValuePosition = position; }
    public ValuePosition getXValuePosition() { return xValuePosition; }
    public void setYValuePosition(ValuePosition position) { yValuePosition = position; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
}
