// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: a slice per entry, with its label and value beside the pie.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getValue();
        }
        float lado = Math.min(getWidth() / 2f, getHeight()) - 16, angulo = -90;
        RectF oval = new RectF(16, 16, 16 + lado, 16 + lado);
        for (int i = 0; i < entries.size(); i++) {
            float arco = total > 0 ? entries.get(i).getValue() / total * 360 : 0;
            mPaint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, angulo, arco, true, mPaint);
            canvas.drawRect(lado + 40, 24 + i * 40, lado + 64, 48 + i * 40, mPaint);
            canvas.drawText(entries.get(i).getLabel() + " " + entries.get(i).getValue(), lado + 72, 46 + i * 40, mPaint);
            angulo += arco;
        }
    }
}
