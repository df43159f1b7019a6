// Stand-in for MPAndroidChart's RadarChart: draws the web of spokes and rings and each data set as
// a polygon whose corners lie on the spokes at their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

public class RadarChart extends Chart<RadarData> {
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);
    private float mWebLineWidth = 2.5f;
    private float mInnerWebLineWidth = 1.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private int mWebAlpha = 150;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        mInnerWebLineWidth = width;
    }

    public void setWebColor(int color) {
        mWebColor = color;
    }

    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int count = 0;
        for (RadarDataSet set : mData.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
        }
        if (count == 0) {
            return;
        }
        float cx = (contentLeft() + contentRight()) / 2f;
        float cy = (contentTop() + contentBottom()) / 2f;
        float radius = Math.min(contentRight() - contentLeft(), contentBottom() - contentTop()) / 2f * 0.75f;
        float min = mYAxis.hasCustomMinimum() ? mYAxis.getAxisMinimum() : 0f;
        // Only the data's largest value, or at least min plus one, sets the outer ring here; a
        // custom axis maximum is never read, unlike MPAndroidChart, whose y axis range honours
        // setAxisMaximum.
        float max = Math.max(mData.getYMax(), min + 1f);
        float slice = 360f / count;
        Paint web = new Paint(Paint.ANTI_ALIAS_FLAG);
        web.setStyle(Paint.Style.STROKE);
        web.setColor(mWebColor);
        web.setAlpha(mWebAlpha);
        web.setStrokeWidth(dp(mWebLineWidth));
        for (int i = 0; i < count; i++) {
            // Spokes always start straight up and never turn in this stub, while MPAndroidChart's
            // RadarChart starts them at its rotation angle, which the user can change by touch.
            double a = Math.toRadians(slice * i - 90f);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), web);
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                mValuePaint.setColor(mXAxis.getTextColor());
                mValuePaint.setTextSize(dp(mXAxis.getTextSize()));
                if (mXAxis.getTypeface() != null) {
                    mValuePaint.setTypeface(mXAxis.getTypeface());
                }
                canvas.drawText(mXAxis.getFormattedLabel(i), cx + (float) (radius * 1.15f * Math.cos(a)),
                        cy + (float) (radius * 1.15f * Math.sin(a)), mValuePaint);
            }
        }
        web.setColor(mWebColorInner);
        web.setAlpha(mWebAlpha);
        web.setStrokeWidth(dp(mInnerWebLineWidth));
        int rings = Math.max(1, Math.min(mYAxis.getLabelCount(), 10));
        for (int r = 1; r <= rings; r++) {
            Path ring = polygon(cx, cy, radius * r / rings, count, slice, null, 0f, 1f);
            canvas.drawPath(ring, web);
        }
        for (RadarDataSet set : mData.getDataSets()) {
            Path shape = polygon(cx, cy, radius, count, slice, set, min, max);
            if (set.isDrawFilledEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(shape, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor(0));
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(shape, mRenderPaint);
        }
    }

    private static Path polygon(float cx, float cy, float radius, int count, float slice, RadarDataSet set,
            float min, float max) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float r = radius;
            if (set != null) {
                RadarEntry e = i < set.getEntryCount() ? set.getEntryForIndex(i) : null;
                r = e == null ? 0f : radius * (e.getValue() - min) / (max - min);
            }
            double a = Math.toRadians(slice * i - 90f);
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
