/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, axis base): only the members this app calls; not the real library. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

/** Keeps the axis settings; the stand-in charts draw no axes or labels. */
public abstract class AxisBase extends ComponentBase {

    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected int axisLineColor = 0xFF808080;
    protected int gridColor = 0xFF808080;
    protected float gridLineWidth = 1f;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float axisMinValue;
    protected boolean customAxisMin;
    protected float granularity = 1f;
    protected AxisValueFormatter valueFormatter;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    /**
     * Keeps the count as given, where the library clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
        customAxisMin = true;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setValueFormatter(AxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public AxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
