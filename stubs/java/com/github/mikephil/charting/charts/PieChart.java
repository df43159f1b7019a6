// Stand-in for MPAndroidChart's PieChart: draws each entry as a slice sized by its share of the
// total, in its data set's colours, with an optional hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private CharSequence mCenterText = "";
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mUsePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /**
     * Stored but never read, so no translucent ring is drawn around the hole, unlike
     * MPAndroidChart.
     */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        if (set == null) {
            return;
        }
        float total = 0f;
        for (PieEntry e : set.getValues()) {
            total += Math.abs(e.getValue());
        }
        float cx = (contentLeft() + contentRight()) / 2f;
        float cy = (contentTop() + contentBottom()) / 2f;
        float radius = Math.min(contentRight() - contentLeft(), contentBottom() - contentTop()) / 2f * 0.9f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        mValuePaint.setTextSize(dp(set.getValueTextSize() > 0 ? Math.min(set.getValueTextSize(), 13f) : 13f));
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = total == 0f ? 0f : Math.abs(e.getValue()) / total * 360f;
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mRenderPaint);
            if (set.isDrawValuesEnabled() && sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float r = radius * (mHoleRadiusPercent > 0f ? (1f + mHoleRadiusPercent / 100f) / 2f : 0.6f);
                float value = mUsePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                mValuePaint.setColor(set.getValueTextColor());
                canvas.drawText(mData.formatValue(value, e, 0), cx + (float) (r * Math.cos(mid)),
                        cy + (float) (r * Math.sin(mid)), mValuePaint);
            }
            angle += sweep;
        }
        if (mHoleRadiusPercent > 0f) {
            mRenderPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mRenderPaint);
        }
        if (mCenterText.length() > 0) {
            mValuePaint.setColor(Color.BLACK);
            String[] lines = mCenterText.toString().split("\n");
            float lineHeight = mValuePaint.getTextSize() * 1.2f;
            float y = cy - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mValuePaint);
                y += lineHeight;
            }
        }
    }
}
