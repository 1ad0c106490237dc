/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/** A line chart: one polyline through the entries of its data set. */
public class LineChart extends View {
    /** Fixed margin (px) on each side of the content area. */
    private static final float MARGIN = 16f;
    private static final float CIRCLE_RADIUS = 4f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean scaleEnabled = true;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private ChartGesture lastGesture = ChartGesture.NONE;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new Gestures());
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setNoDataText(String text) { noDataText = text; }

    /** No animation here: just redraws. */
    public void animateX(int millis) { invalidate(); }

    /** Highlight of the entry whose x pixel is nearest to x; null without entries. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        List<Entry> entries = entries();
        int i = nearestIndex(x);
        if (i < 0) {
            return null;
        }
        float[] px = pixels(entries);
        return new Highlight(entries.get(i).getX(), entries.get(i).getY(), px[2 * i], px[2 * i + 1]);
    }

    /** Index of the entry whose x pixel is nearest to x, or -1 without entries. */
    private int nearestIndex(float x) {
        List<Entry> entries = entries();
        if (entries == null) {
            return -1;
        }
        float[] px = pixels(entries);
        int best = 0;
        for (int i = 1; i < entries.size(); i++) {
            if (Math.abs(px[2 * i] - x) < Math.abs(px[2 * best] - x)) {
                best = i;
            }
        }
        return best;
    }

    /** Entries of the data set, or null when there are none. */
    private List<Entry> entries() {
        LineDataSet set = data == null ? null : data.getDataSet();
        return set == null || set.getEntries().isEmpty() ? null : set.getEntries();
    }

    /** Pixel positions of the entries as x0, y0, x1, y1, ... */
    private float[] pixels(List<Entry> entries) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
        }
        // The x range always comes from the data, and a y maximum of 0 or less falls back to the
        // largest y. The library instead fits the y range to the data with spacing, and it keeps a
        // maximum that was set explicitly, even 0.
        float yMin = axisLeft.getAxisMinimum();
        float yMax = axisLeft.getAxisMaximum() > 0f ? axisLeft.getAxisMaximum() : maxY;
        float xRange = maxX - minX > 0f ? maxX - minX : 1f;
        float yRange = yMax - yMin > 0f ? yMax - yMin : 1f;
        float width = Math.max(0f, getWidth() - 2 * MARGIN);
        float height = Math.max(0f, getHeight() - 2 * MARGIN);
        float[] px = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            px[2 * i] = MARGIN + (e.getX() - minX) / xRange * width;
            px[2 * i + 1] = MARGIN + height - (e.getY() - yMin) / yRange * height;
        }
        return px;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the polyline and its circles. Unlike the library, it draws no axes, grid
        // lines, labels, point values, fill, legend, description or highlight.
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(32f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.getDataSet();
        float[] px = pixels(entries);
        Path path = new Path();
        path.moveTo(px[0], px[1]);
        for (int i = 2; i < px.length; i += 2) {
            path.lineTo(px[i], px[i + 1]);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        List<Integer> colors = set.getCircleColors();
        for (int i = 0; i < entries.size(); i++) {
            paint.setColor(colors.isEmpty() ? set.getColor() : colors.get(i % colors.size()));
            canvas.drawCircle(px[2 * i], px[2 * i + 1], CIRCLE_RADIUS, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, lastGesture);
            }
        }
        // Only taps, long presses, double taps and flings are reported. Unlike the library, drags
        // and pinches neither move nor zoom the chart, so onChartScale and onChartTranslate are
        // never called and scaleEnabled has no effect.
        detector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    /** Turns detected gestures into chart callbacks. */
    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            lastGesture = ChartGesture.SINGLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartSingleTapped(e);
            }
            if (selectionListener != null) {
                Highlight h = getHighlightByTouchPoint(e.getX(), e.getY());
                if (h == null) {
                    selectionListener.onNothingSelected();
                } else {
                    selectionListener.onValueSelected(entries().get(nearestIndex(e.getX())), h);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            lastGesture = ChartGesture.LONG_PRESS;
            if (gestureListener != null) {
                gestureListener.onChartLongPressed(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lastGesture = ChartGesture.DOUBLE_TAP;
            if (gestureListener != null) {
                gestureListener.onChartDoubleTapped(e);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            lastGesture = ChartGesture.FLING;
            if (gestureListener != null) {
                gestureListener.onChartFling(e1, e2, vx, vy);
            }
            return true;
        }
    }
}
