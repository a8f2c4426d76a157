// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: a bar per entry, from the left axis' minimum up.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        List<BarEntry> entries = data.getDataSet().getEntries();
        float min = Float.isNaN(mAxisLeft.getAxisMinimum()) ? 0 : mAxisLeft.getAxisMinimum();
        float max = min;
        for (BarEntry e : entries) {
            max = Math.max(max, e.getY());
        }
        float largura = (getWidth() - 32f) / entries.size(), h = getHeight() - 32;
        for (int i = 0; i < entries.size(); i++) {
            float topo = max > min ? (entries.get(i).getY() - min) / (max - min) * h : 0;
            mPaint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(16 + i * largura + 4, 16 + h - topo, 16 + (i + 1) * largura - 4, 16 + h, mPaint);
        }
    }
}
