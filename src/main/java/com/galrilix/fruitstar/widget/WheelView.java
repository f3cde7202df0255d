/*
 * Stacks one fixed-height TextView per item in a vertical LinearLayout, with offset blank rows at
 * each end. The view sizes itself to show 2*offset+1 rows, so the selected row sits in the middle.
 * setItems rebuilds the rows and resets the selection. When the finger lifts, onTouchEvent starts
 * scrollerTask, which polls every 50 ms until scrolling stops, then snaps to the nearest row,
 * recolours the rows and reports a changed selection. setOffset must come before setItems, because
 * the padding rows and refreshItemView's index shift both read offset.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical text wheel: shows offset rows above and below the selected one, snaps to a row when
 * scrolling stops and reports the row's index in the item list with its text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    /**
     * Blank rows above and below the items; with 1, the wheel shows three rows.
     */
    private int offset = 1;
    /** The row the wheel opens on: MemberTypePopupWindow reports row 1 until the wheel is turned. */
    private static final int FIRST_SELECTED = 1;
    private int itemHeight;
    private int selectedIndex = 0;
    private int initialY;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            // Still moving since the last check, so store the position and poll again; the snap
            // waits for a fling to settle.
            if (initialY != newY) {
                initialY = newY;
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row and caps at the last item. With itemHeight 120 px, a
            // scrollY of 170 gives round(1.42) = row 1, and the wheel scrolls to 120.
            int index = Math.min(Math.round((float) newY / itemHeight), items.size() - 1);
            smoothScrollTo(0, index * itemHeight);
            // Reports only a changed index, so snapping back onto the current row fires no
            // callback.
            if (index != selectedIndex) {
                selectedIndex = index;
                refreshItemView();
                if (onWheelViewListener != null) {
                    onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
                }
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        // Opens on row 1, or on row 0 when the list holds a single item.
        selectedIndex = Math.min(FIRST_SELECTED, items.size() - 1);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        refreshItemView();
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(item);
        return tv;
    }

    private void refreshItemView() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i shows item i - offset, so the selected item's row is selectedIndex + offset,
            // and the blank padding rows are never highlighted.
            tv.setTextColor(i == selectedIndex + offset ? Color.parseColor("#333333") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scrolls to the selected row only when the frame changed, as on the first layout.
        if (changed) {
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            initialY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
