// Stand-in for MPAndroidChart's Legend: the data set labels of a chart (not drawn here).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
