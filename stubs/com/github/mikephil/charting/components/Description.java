/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.components;

/** Chart description label; only its enabled flag is kept. */
public class Description extends ComponentBase {
}
