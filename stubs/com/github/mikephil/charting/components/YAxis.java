/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.components;

/** Vertical axis of a line chart. */
public class YAxis extends AxisBase {
}
