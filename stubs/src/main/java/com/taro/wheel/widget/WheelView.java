/* Stand-in for the taro android-wheel fork (com.taro.wheel.widget, wheel picker view): only the members this app calls; not the real library. */
package com.taro.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taro.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the visible items around the current one (centre row). A vertical drag moves the current
 * item one step per item height (dragging up goes to later items): scrolling-started fires at the
 * first step, scrolling-finished when the finger lifts.
 * Out-of-range indexes wrap when cyclic and are clamped otherwise.
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private final int itemHeight;
    private float downY;
    private boolean scrolling;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        currentItem = index;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Colours of the shades over the top and bottom rows, from the edge towards the centre. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /** A drawable resource drawn over the centre row. */
    public void setWheelForeground(int resource) {
        foreground = getContext().getDrawable(resource);
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItems * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int width = getWidth();
        int top = (getHeight() - itemHeight) / 2;
        for (int i = -(visibleItems / 2); i <= visibleItems / 2 && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View item = viewAdapter.getItem(index, null, null);
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, top + i * itemHeight);
            item.draw(canvas);
            canvas.restore();
        }
        if (topShadow != null) {
            topShadow.setBounds(0, 0, width, top);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, top + itemHeight, width, getHeight());
            bottomShadow.draw(canvas);
        }
        if (foreground != null) {
            foreground.setBounds(0, top, width, top + itemHeight);
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag moves the wheel in whole item steps with no fling or smooth animation,
                // unlike the library's wheel, which scrolls smoothly and keeps going after a
                // fling.
                int steps = (int) ((downY - event.getY()) / itemHeight);
                if (steps != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        for (OnWheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingStarted(this);
                        }
                    }
                    downY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        // Finished fires as soon as the finger lifts, while the library reports it
                        // only after the scroll and its settling on an item have ended.
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
