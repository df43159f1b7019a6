/*
 * Line chart for heart-rate data with the same bare setup as the distance chart: description, grid
 * background, legend and all axes are off, while drag, scale and pinch zoom stay on. Every
 * constructor ends in the three-argument one, which calls initChart once. setUpData only sets the
 * LineData. The X animation here lasts 2500 ms.
 */
package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

/**
 * 折线图
 */
public class HeartRateChartView extends LineChart {
public HeartRateChartView(Context context) {
    this(context,null);
}

    public HeartRateChartView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setUpData(LineData data) {

        setData(data);
    }


    public HeartRateChartView(Context context, AttributeSet attrs, int defRes) {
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
        animateX(2500);
    }
}
