/*
 * Bar chart view that shows how many people joined each option of a question. Each constructor
 * runs initChart for fixed styling and placeholder data. setDatas then replaces that data with one
 * bar per option, and a ListAxisFormatter maps each bar's x index to the option's text.
 */
package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class QuestionBarChart extends BarChart implements QuestionChart {

    public QuestionBarChart(Context context) {
        super(context);
        initChart();
    }

    public QuestionBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public QuestionBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    private void initChart() {
        getDescription().setEnabled(false);
        // In the chart library, values are drawn above the bars only while fewer than 60 entries
        // are visible.
        setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        setPinchZoom(false);
        setDrawBarShadow(false);
        setDragEnabled(false);
        setDrawGridBackground(false);
        setScaleEnabled(false);

        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        YAxis left = getAxisLeft();
        left.setDrawGridLines(false);

        animateY(1500);
        getLegend().setEnabled(false);

        // Until setDatas is called, the chart shows four placeholder bars at x 0 to 3, with
        // heights 0, 10, 20 and 30.
        List<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            yVals1.add(new BarEntry(i, i * 10));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        BarData data = new BarData(set1);
        setData(data);

        XAxis xl = getXAxis();
        // A granularity of 1 keeps x labels on whole indices, so each label lines up with a single
        // bar and with its entry in the formatter list.
        xl.setGranularity(1.0f);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    @Override
    public void setDatas(List<QuestionInfo.QuestionOption> options) {

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // index is both the bar's x position and the position of its text in xVals, so the two
        // lists must grow together.
        int index = 0;
        for (QuestionInfo.QuestionOption option : options) {
            xVals.add(StringUtils.nullToEmpty(option.getContent()));
            yVals.add(new BarEntry(index, option.getJoinCount()));
            ++index;
        }

        //设置样式
        XAxis xl = getXAxis();
        xl.setValueFormatter(new ListAxisFormatter(xVals));

        BarDataSet barDataSet = new BarDataSet(yVals, "");
        barDataSet.setColors(ChartColors.getColors());

        BarData d = new BarData(barDataSet);
        setData(d);
        invalidate();
    }
}
