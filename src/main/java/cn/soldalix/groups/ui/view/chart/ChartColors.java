/*
 * Supplies a shared palette of ten fixed colors that the chart views apply to bars, pie slices and
 * the radar outline and fill. The list is built on the first call to getColors and is kept in a
 * static field after that.
 */
package cn.soldalix.groups.ui.view.chart;

import android.graphics.Color;

import java.util.ArrayList;

public class ChartColors {
    static ArrayList<Integer> colors;


    public static ArrayList<Integer> getColors() {
        if (colors == null) {
            colors = new ArrayList<>(10);
            colors.add(Color.parseColor("#e690d1"));
            colors.add(Color.parseColor("#32c5e9"));
            colors.add(Color.parseColor("#ffdb5c"));
            colors.add(Color.parseColor("#fb7293"));
            colors.add(Color.parseColor("#67e0e3"));
            colors.add(Color.parseColor("#e7bcf3"));
            colors.add(Color.parseColor("#ff9f7f"));
            colors.add(Color.parseColor("#9fe6b8"));
            colors.add(Color.parseColor("#e062ae"));
            colors.add(Color.parseColor("#37a2da"));
        }

        return colors;
    }
}
