/*
 * Radar chart view that draws one spoke per question option, with the outline's distance along
 * each spoke given by that option's join count. initChart loads a typeface from the app assets,
 * styles the web and axes, and attaches a marker. setDatas builds a single filled data set from
 * the options and names the spokes through a ListAxisFormatter. A highlighted point shows its
 * value in a RadarMarkerView, because value text is turned off.
 */
package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.Utility;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuestionRadarChart extends RadarChart implements QuestionChart {

    /**
     * Light typeface loaded in initChart and used for axis labels and value text.
     */
    protected Typeface typeface;

    public QuestionRadarChart(Context context) {
        super(context);
        initChart();
    }

    public QuestionRadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public QuestionRadarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    private void initChart() {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");
        getDescription().setEnabled(false);
        setWebLineWidth(1f);
        setWebColor(Color.LTGRAY);
        setWebLineWidthInner(1f);
        setWebColorInner(Color.LTGRAY);
        setWebAlpha(100);

        getLegend().setEnabled(false);

        animateXY(1400, 1400, Easing.EaseInOutQuad);

        //设置样式
        XAxis xAxis = getXAxis();
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(9f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setTextColor(Color.BLACK);

        YAxis yAxis = getYAxis();
        yAxis.setTypeface(typeface);
        yAxis.setTextSize(9f);
        // The radial axis starts at zero, so a count of 0 sits at the centre.
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawLabels(false);

        MarkerView mv = new RadarMarkerView(getContext(), R.layout.radar_markerview);
        mv.setChartView(this);
        setMarker(mv);

    }

    @Override
    public void setDatas(List<QuestionInfo.QuestionOption> options) {

        // When Utility.isEmpty reports the list empty, the method returns and the chart keeps its
        // previous data.
        if(Utility.isEmpty(options)) {
            return;
        }

        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<RadarEntry> yVals = new ArrayList<>();

        for (QuestionInfo.QuestionOption option : options) {
            // Entries carry no x value; the library places them by list order, so entry i and
            // label i in xVals share the i-th spoke.
            yVals.add(new RadarEntry(option.getJoinCount()));
            xVals.add(option.getContent());
        }

        //设置样式
        XAxis xl = getXAxis();
        xl.setValueFormatter(new ListAxisFormatter(xVals));

        YAxis yAxis = getYAxis();
        // One label step per option, not forced, so the library may round the step to neater
        // values; the labels stay hidden anyway because label drawing is off.
        yAxis.setLabelCount(options.size(), false);

        RadarDataSet set1 = new RadarDataSet(yVals, "");
        // The line and the fill both use the first palette color, and a fill alpha of 180 out of
        // 255 lets the web show through.
        set1.setColor(ChartColors.getColors().get(0).intValue());
        set1.setFillColor(ChartColors.getColors().get(0).intValue());
        //是否显示颜色填充区域
        set1.setDrawFilled(true);
        set1.setFillAlpha(180);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(false);

        RadarData data = new RadarData(set1);
        data.setValueTextSize(8f);
        // Value text is off, so the size, color and typeface below only take effect if values are
        // turned on later.
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(typeface);

        // set data
        setData(data);
    }

    /**
     * Custom RadarMarkerView that displays an indicator which acts as a marker view on the selected entry.
     */
    public class RadarMarkerView extends MarkerView {

        private final TextView contentView;

        /**
         * "##0" prints whole numbers only: 12.6 becomes "13" and 7.0 becomes "7".
         */
        private final DecimalFormat valueFormat = new DecimalFormat("##0");

        /**
         * Constructor. Sets up the MarkerView with a custom layout resource.
         *
         * @param context
         * @param layoutResource the layout resource to use for the MarkerView
         */
        public RadarMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);

            contentView = (TextView) findViewById(R.id.tvContent);
            contentView.setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf"));
        }

        /**
         * Every time the MarkerView is redrawn, this method is called to refresh its UI contents.
         * The TextView shows the value of the selected Entry.
         *
         * @param e
         * @param highlight
         */
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            contentView.setText(valueFormat.format(e.getY()));

            // super runs after setText so that the marker is laid out with the new text.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Centres the marker horizontally on the point and puts its bottom 10 pixels above it;
            // an 80 by 40 view gets the offset (-40, -50).
            return new MPPointF(-(getWidth() / 2), -getHeight() - 10);
        }
    }

}
