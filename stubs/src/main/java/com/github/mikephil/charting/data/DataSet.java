/* Stand-in for MPAndroidChart 3.0.0-beta1 (com.github.mikephil.charting, data set base): only the members this app calls; not the real library. */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> values;
    private final String label;
    private int color = 0xFF8CEAFF;
    private boolean drawValues = true;
    private float valueTextSize = 17f;

    public DataSet(List<T> values, String label) {
        this.values = values;
        this.label = label;
    }

    public int getEntryCount() {
        return values.size();
    }

    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /**
     * Keeps the size as given, while the library's data set converts it from dp to pixels.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
