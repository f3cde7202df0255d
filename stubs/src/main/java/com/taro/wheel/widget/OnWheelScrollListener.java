/* Stand-in for the taro android-wheel fork (com.taro.wheel.widget, scroll callbacks): only the members this app calls; not the real library. */
package com.taro.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
