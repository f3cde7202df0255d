/* Stand-in for the taro android-wheel fork (com.taro.wheel.widget.adapters, number items): only the members this app calls; not the real library. */
package com.taro.wheel.widget.adapters;

import android.content.Context;

/** Items min..max; index 0 is min. The text is the number (through format if given) plus the label. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        return (format == null ? Integer.toString(value) : String.format(format, value)) + label;
    }
}
