/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.listener;

/** Holds the kinds of touch gesture a chart reports. */
public class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
