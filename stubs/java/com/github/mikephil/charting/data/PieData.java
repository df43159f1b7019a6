// Stand-in for MPAndroidChart's PieData: one data set of slices.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData() {
        super();
    }

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public void setDataSet(PieDataSet dataSet) {
        mDataSets.clear();
        mDataSets.add(dataSet);
    }

    public PieDataSet getDataSet() {
        // Null when empty in this stub, unlike MPAndroidChart, which reads index 0 and throws.
        return mDataSets.isEmpty() ? null : mDataSets.get(0);
    }
}
