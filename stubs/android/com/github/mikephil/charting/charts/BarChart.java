// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: a bar per entry, from the left axis' minimum up, named below by the x axis' formatter when it has one.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Of the axes, only the left minimum and the x formatter affect drawing; the right axis is kept
 * but never drawn, unlike MPAndroidChart, which draws it by default.
 */
public class BarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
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
        float legenda = mXAxis.getValueFormatter() == null ? 0 : mPaint.getTextSize() + 8;
        float largura = (getWidth() - 32f) / entries.size(), h = getHeight() - 32 - legenda;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float topo = max > min ? (entries.get(i).getY() - min) / (max - min) * h : 0;
            mPaint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(16 + i * largura + 4, 16 + h - topo, 16 + (i + 1) * largura - 4, 16 + h, mPaint);
            if (legenda > 0) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(entries.get(i).getX()), 16 + (i + 0.5f) * largura, 16 + h + legenda, mPaint);
            }
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }
}
