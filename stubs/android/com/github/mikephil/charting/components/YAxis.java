// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call.
package com.github.mikephil.charting.components;

public class YAxis {

    private float mAxisMinimum = Float.NaN;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /** NaN when not set: the chart starts at its smallest value or 0. */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }
}
