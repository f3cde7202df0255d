/*
 * Forwards every scroll position change to one listener, set with setListener, which replaces any
 * earlier one.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener listener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Called after the ScrollView's own handling; with no listener set, scrolling is not
        // reported.
        if (listener != null) {
            listener.onScrollChange(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChange(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
