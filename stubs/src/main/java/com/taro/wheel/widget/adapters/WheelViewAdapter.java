/* Stand-in for the taro android-wheel fork (com.taro.wheel.widget.adapters, wheel item source): only the members this app calls; not the real library. */
package com.taro.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of one item; the wheel draws it, sized to the wheel's width and item height. */
    View getItem(int index, View convertView, ViewGroup parent);
}
