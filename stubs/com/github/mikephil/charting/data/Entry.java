/* Stand-in for the MPAndroidChart chart library (not served here). */
package com.github.mikephil.charting.data;

/** One (x, y) point. */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
}
