/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.components;

/** Chart legend; only its enabled flag is kept. */
public class Legend extends ComponentBase {
}
