// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call, and the formatter that the charts read to name their entries.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis {

    private IndexAxisValueFormatter mValueFormatter;

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Null when not set: the entries are not named. */
    public IndexAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
