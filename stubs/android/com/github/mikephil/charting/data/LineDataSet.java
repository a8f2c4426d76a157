// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
