/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, bar chart data): only the members this app calls; not the real library. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    /** In x units: 1 is the distance between neighbouring x values. */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
