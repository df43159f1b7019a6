// Stand-in for MPAndroidChart's LineChart: draws each data set as a line through its entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No circles or value texts are drawn at the entries, unlike MPAndroidChart, which draws both
     * by default.
     */
    @Override
    protected void drawData(Canvas canvas) {
        drawAxisLines(canvas);
        float minX = minX();
        float maxX = maxX() == minX ? minX + 1f : maxX();
        float minY = minY();
        float maxY = maxY();
        float left = contentLeft();
        float width = contentRight() - left;
        float top = contentTop();
        float bottom = plotBottom();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - minX) / (maxX - minX) * width;
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setColor(set.getColor(0));
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mRenderPaint);
        }
    }
}
