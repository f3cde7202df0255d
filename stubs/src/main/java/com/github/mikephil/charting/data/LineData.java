/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, line chart data): only the members this app calls; not the real library. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
