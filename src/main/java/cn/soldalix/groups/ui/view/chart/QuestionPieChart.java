/*
 * Pie chart view that shows each answered option of a question as a slice sized by its join count.
 * initChart sets the no-data text and draws a full disc with no hole. setDatas rebuilds the slices
 * on every call.
 */
package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class QuestionPieChart extends PieChart implements QuestionChart {

    public QuestionPieChart(Context context) {
        super(context);
        initChart();
    }

    public QuestionPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public QuestionPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart();
    }

    private void initChart() {
        setNoDataText(getContext().getString(R.string.data_is_empty));
        Description description = new Description();
        description.setText("");
        setDescription(description);
        getLegend().setEnabled(false);

        setHoleRadius(0f);
        setTransparentCircleRadius(0f);
    }

    @Override
    public void setDatas(List<QuestionInfo.QuestionOption> options) {

        List<PieEntry> entries = new ArrayList<>(options.size());
        for (QuestionInfo.QuestionOption option : options) {
            // Options with no joins are left out, so an option with a count of 0 gets neither a
            // slice nor a label.
            if(option.getJoinCount() != 0) {
                entries.add(new PieEntry(option.getJoinCount(), option.getContent()));
            }
        }
        // When no option has joins, or the list is empty, the data is cleared so the chart shows
        // the no-data text set in initChart.
        if(entries.size() == 0) {
            setData(null);
            notifyDataSetChanged();
            invalidate();
            return;
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        PieData data = new PieData();
        data.setDrawValues(true);
        // Slices take the palette colors in order.
        dataSet.setColors(ChartColors.getColors());

        data.setDataSet(dataSet);

        setData(data);
        invalidate();
    }
}
