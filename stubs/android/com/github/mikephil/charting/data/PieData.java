// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
