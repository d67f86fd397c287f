// A small stand-in for the MPAndroidChart class Entry, written for this project because the library is not served here, holding only what Component_CardChartView calls.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
