// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet dataSet) {
        super(dataSet);
    }
}
