/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** A pie chart: one slice per entry, sized by its share of the total. */
public class PieChart extends View {
    private static final float MARGIN = 16f;

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private float transparentCircleRadius = 55f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextRadiusPercent = 100f;
    private float centerTextSize = 12f;
    private Typeface centerTextTypeface;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) { this(context, null); }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() { return data; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setTransparentCircleRadius(float radius) { transparentCircleRadius = radius; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }

    /** Hole radius in percent of the pie radius (capped at 100). */
    public void setHoleRadius(float percent) { holeRadius = percent; }

    /** No animation here: just redraws. */
    public void animateXY(int millisX, int millisY) { invalidate(); }

    public void setCenterText(CharSequence text) { centerText = text; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public void setCenterTextRadiusPercent(float percent) { centerTextRadiusPercent = percent; }
    public void setCenterTextSize(float size) { centerTextSize = size; }
    public void setCenterTextTypeface(Typeface typeface) { centerTextTypeface = typeface; }
    public void setDrawCenterText(boolean draw) { drawCenterText = draw; }
    public void setDrawEntryLabels(boolean draw) { drawEntryLabels = draw; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    /**
     * Unlike the library, this stub takes no touch input (no rotation and no slice selection) and
     * draws no legend or description.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        // With no data this stub draws nothing, while the library shows its no-data text.
        if (set == null) {
            return;
        }
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.max(0f, e.getValue());
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - MARGIN);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        int[] colors = set.getColors();
        float start = -90f;
        for (int i = 0; total > 0f && i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = Math.max(0f, e.getValue()) / total * 360f;
            paint.setColor(colors.length == 0 ? Color.GRAY : colors[i % colors.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (drawEntryLabels && e.getLabel() != null) {
                double mid = Math.toRadians(start + sweep / 2f);
                paint.setColor(entryLabelColor);
                paint.setTextSize(entryLabelTextSize);
                canvas.drawText(e.getLabel(), cx + (float) Math.cos(mid) * r * 0.75f,
                        cy + (float) Math.sin(mid) * r * 0.75f, paint);
            }
            start += sweep;
        }
        // The transparent ring is never drawn, and centerTextRadiusPercent is ignored, unlike in
        // the library.
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * Math.min(holeRadius, 100f) / 100f, paint);
        }
        if (drawCenterText && centerText != null && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize);
            paint.setTypeface(centerTextTypeface);
            canvas.drawText(centerText.toString(), cx, cy, paint);
            paint.setTypeface(null);
        }
    }
}
