/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, y axis): only the members this app calls; not the real library. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;

    /** Extra room above the largest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
