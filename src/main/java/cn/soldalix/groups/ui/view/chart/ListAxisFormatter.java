/*
 * Turns an axis position into text by using the whole-number part of the position as an index into
 * a list of labels given at construction.
 */
package cn.soldalix.groups.ui.view.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class ListAxisFormatter implements IAxisValueFormatter {

    private List<String> labels;

    public ListAxisFormatter(List<String> labels) {
        this.labels = labels;
    }

    /**
     * 重写时设置每个Xlable的显示方式
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // With three labels, value 2.0 gives the third label and 3.0 gives "".
        return (int) value >= 0 && (int) value < labels.size() ? labels.get((int) value) : "";
    }
}
