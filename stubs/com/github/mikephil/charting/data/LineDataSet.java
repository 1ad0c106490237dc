/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Entries of one line plus how to draw them. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private boolean drawValues = true;
    private float lineWidth = 1f;
    private List<Integer> circleColors = new ArrayList<>();
    private int color = 0xFF4A90E2;
    /**
     * Fill and highlight colour are only stored here, since the stub LineChart draws neither,
     * unlike the library.
     */
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int highLightColor = 0xFFFFBB73;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public void setDrawValues(boolean draw) { drawValues = draw; }
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }

    public void setCircleColors(List<Integer> colors) {
        circleColors = colors == null ? new ArrayList<>() : colors;
    }

    public List<Integer> getCircleColors() { return circleColors; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setHighLightColor(int color) { highLightColor = color; }
}
