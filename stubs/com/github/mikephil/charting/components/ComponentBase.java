/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.components;

/** Common base of chart parts that can be switched on or off. */
public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
