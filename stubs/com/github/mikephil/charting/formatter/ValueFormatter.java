/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.formatter;

/** Turns an axis value into its label text. */
public abstract class ValueFormatter {
    /**
     * Abstract here, while the library's version returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
