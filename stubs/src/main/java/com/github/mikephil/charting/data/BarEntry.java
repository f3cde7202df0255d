/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, bar data point): only the members this app calls; not the real library. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
