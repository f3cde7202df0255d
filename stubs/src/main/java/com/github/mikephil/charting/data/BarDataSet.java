/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, bar data set): only the members this app calls; not the real library. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
