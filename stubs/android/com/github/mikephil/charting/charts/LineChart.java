// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: the entries as a line over the whole width, from the smallest to the largest x, and from the smallest y
// (or 0) to the largest.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in always shows every entry, so there is no view to move. */
    public void moveViewToX(float x) {
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        List<Entry> entries = data.getDataSet().getEntries();
        float maxY = 0, minY = 0, minX = entries.get(0).getX(), maxX = entries.get(entries.size() - 1).getX();
        for (Entry e : entries) {
            maxY = Math.max(maxY, e.getY());
            minY = Math.min(minY, e.getY());
        }
        float w = getWidth() - 32, h = getHeight() - 32;
        mPaint.setColor(data.getDataSet().getColor(0));
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);
        float px = 0, py = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = 16 + (maxX > minX ? (entries.get(i).getX() - minX) / (maxX - minX) * w : w / 2);
            float y = 16 + h - (maxY > minY ? (entries.get(i).getY() - minY) / (maxY - minY) * h : 0);
            if (i > 0) {
                canvas.drawLine(px, py, x, y, mPaint);
            }
            canvas.drawCircle(x, y, 5, mPaint);
            px = x;
            py = y;
        }
        mPaint.setStyle(Paint.Style.FILL);
    }
}
