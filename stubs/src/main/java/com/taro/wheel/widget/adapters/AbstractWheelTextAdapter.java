/* Stand-in for the taro android-wheel fork (com.taro.wheel.widget.adapters, text item base): only the members this app calls; not the real library. */
package com.taro.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Subclasses give getItemsCount() and getItemText(int); each item is a centred TextView. */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(0xFF585858);
        textView.setSingleLine(true);
        textView.setText(getItemText(index));
        return textView;
    }
}
