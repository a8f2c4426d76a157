// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: the entries of a chart and their colours (the label is not drawn).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class DataSet<T extends Entry> {

    private final List<T> mEntries;
    private int[] mColors = {Color.rgb(21, 101, 192)};

    public DataSet(List<T> entries, String label) {
        mEntries = entries;
    }

    public List<T> getEntries() {
        return mEntries;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors[index % mColors.length];
    }
}
