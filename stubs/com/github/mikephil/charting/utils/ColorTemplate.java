/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.utils;

/** Ready-made colour lists. */
public final class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {
        0xFF42A5F5, 0xFFEF5350, 0xFF66BB6A, 0xFFFFCA28, 0xFFAB47BC
    };

    private ColorTemplate() { }
}
