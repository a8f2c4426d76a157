// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: the data set a chart draws.
package com.github.mikephil.charting.data;

public class ChartData<T extends DataSet<? extends Entry>> {

    private final T mDataSet;

    public ChartData(T dataSet) {
        mDataSet = dataSet;
    }

    public T getDataSet() {
        return mDataSet;
    }
}
