// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
