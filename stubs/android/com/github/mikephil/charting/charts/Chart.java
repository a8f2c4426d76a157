// Stand-in for the chart library MPAndroidChart (not served by any registry here): only the members the app's charts
// call: a view that draws its data plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T mData;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        setData(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getDataSet().getEntries().isEmpty()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText("Sem dados", 16, getHeight() / 2f, mPaint);
            return;
        }
        drawData(canvas, mData);
    }

    protected abstract void drawData(Canvas canvas, T data);
}
