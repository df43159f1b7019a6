// Stand-in for MPAndroidChart's BarLineChartBase: a chart with x and y axes; its subclasses draw
// bars or lines against them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is never drawn here, unlike MPAndroidChart, which shows it by default.
     */
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDrawGridBackground;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private int mMaxVisibleCount = 100;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * This flag and the drag, scale, pinch-zoom and max-visible-count settings below are stored
     * but never read, unlike MPAndroidChart, where they change touch handling and what is drawn.
     */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    protected float minX() {
        float min = Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getX());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    protected float maxX() {
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                max = Math.max(max, e.getX());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    protected float minY() {
        if (mAxisLeft.hasCustomMinimum()) {
            return mAxisLeft.getAxisMinimum();
        }
        float min = 0f;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            min = Math.min(min, set.getYMin());
        }
        return min;
    }

    protected float maxY() {
        float max = mData.getYMax();
        return max <= minY() ? minY() + 1f : max;
    }

    /** Bottom of the plot area, above the x labels when they are shown. */
    protected float plotBottom() {
        return contentBottom() - (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? dp(mXAxis.getTextSize() + 6f) : 0f);
    }

    protected void drawXLabel(Canvas canvas, float value, float x) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisPaint.setTextAlign(Paint.Align.CENTER);
        mAxisPaint.setTextSize(dp(mXAxis.getTextSize()));
        mAxisPaint.setColor(mXAxis.getTextColor());
        canvas.drawText(mXAxis.getFormattedLabel(value), x, contentBottom() - dp(2f), mAxisPaint);
    }

    protected void drawAxisLines(Canvas canvas) {
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled()) {
            canvas.drawLine(contentLeft(), plotBottom(), contentRight(), plotBottom(), mAxisPaint);
        }
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(contentLeft(), contentTop(), contentLeft(), plotBottom(), mAxisPaint);
        }
    }
}
