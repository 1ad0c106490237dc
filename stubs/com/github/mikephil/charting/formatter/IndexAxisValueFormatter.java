/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/** Label at the rounded index of the value; "" outside the list. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] labels;

    public IndexAxisValueFormatter(Collection<String> labels) {
        this.labels = labels == null ? new String[0] : labels.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        // Here a value such as 1.6 picks labels[2], whereas the library returns an empty string.
        int index = Math.round(value);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
