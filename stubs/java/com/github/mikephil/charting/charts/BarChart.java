// Stand-in for MPAndroidChart's BarChart: draws one bar per entry at its x position, as high as
// its value, in its data set's colours.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is stored but never read, so no bar shadow is drawn, unlike MPAndroidChart, which
     * draws a grey shadow behind each bar when it is set.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        drawAxisLines(canvas);
        float minX = minX() - 0.5f;
        float maxX = maxX() + 0.5f;
        float minY = minY();
        float maxY = maxY();
        float left = contentLeft();
        float width = contentRight() - left;
        float top = contentTop() + dp(14f);
        float bottom = plotBottom();
        float unit = width / (maxX - minX);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + (e.getX() - minX) * unit;
                float y = bottom - (e.getY() - minY) / (maxY - minY) * (bottom - top);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(cx - unit * 0.35f, y, cx + unit * 0.35f, bottom, mRenderPaint);
                if (set.isDrawValuesEnabled()) {
                    mValuePaint.setColor(set.getValueTextColor());
                    mValuePaint.setTextSize(dp(9f));
                    canvas.drawText(mData.formatValue(e.getY(), e, 0), cx, y - dp(3f), mValuePaint);
                }
                drawXLabel(canvas, e.getX(), cx);
            }
        }
    }
}
