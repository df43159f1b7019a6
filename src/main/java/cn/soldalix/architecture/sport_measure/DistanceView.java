/*
 * Line chart for distance data, set up so that only the plotted line shows: description, grid
 * background, legend, both Y axes and the X axis are disabled, while drag, scale and pinch zoom
 * stay on. The shorter constructors chain to the three-argument one, so initChart runs once per
 * instance, and setUpData just hands the LineData to the chart.
 */
package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * 折线图
 */
public class DistanceView extends LineChart {
/**
 * Passes null attributes and style 0 down the chain, so even code-built views reach initChart.
 */
public DistanceView(Context context) {
    this(context,null);
}

    public DistanceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setUpData(LineData data) {

        setData(data);
    }

    public DistanceView(Context context, AttributeSet attrs, int defRes) {
        super(context, attrs, defRes);
        initChart();
    }

    private void initChart() {
        getDescription().setEnabled(false);
        setDrawGridBackground(false);
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);
        setPinchZoom(true);
        setExtraOffsets(10, 0, 10, 0);

        getLegend().setEnabled(false);

        getAxisLeft().setEnabled(false);


        getAxisRight().setEnabled(false);

        getXAxis().setEnabled(false);
        animateX(3000);
    }
}
