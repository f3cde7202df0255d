/*
 * Shows a bottom-sheet picker with a WheelView of caller-supplied strings over a dimmed full
 * screen. A wheel listener saves the latest selected index in position. Confirming passes it to
 * OnSelectorPoint and dismisses, while cancel or a tap above the panel only dismisses. The
 * listener must be set with setOnSelectorPosition before the user confirms.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.widget.WheelView;

import java.util.ArrayList;

public class MemberTypePopupWindow extends PopupWindow {

    public OnSelectorPoint mOnSelectorPoint;
    private Context mContext;
    private View view;
    /**
     * Starts at 1 and changes only when the wheel reports a selection, so confirming without
     * scrolling reports 1.
     */
    private int position = 1;


    /**
     * No context goes to super, so the no-argument PopupWindow constructor runs; mContext is used
     * only for inflating and loading the animation.
     */
    public MemberTypePopupWindow(Context context, ArrayList<String> data) {
        this.mContext = context;
        view = View.inflate(mContext, R.layout.popupwindow_persion_type, null);
        final LinearLayout datePickerLayout = (LinearLayout) view.findViewById(R.id.id_ll_pop);
        // Started right away on the panel, before the window is shown.
        datePickerLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_bottom_in));

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#32000000")));
        setFocusable(true);
        // Outside touches are allowed, but the window fills the screen; closing on a tap above the
        // panel is done by the touch listener below.
        setOutsideTouchable(true);
        setContentView(view);
        update();

        //加载数据
        WheelView wv_select = (WheelView) view.findViewById(R.id.id_persion_type);
        wv_select.setOffset(2);
        wv_select.setItems(data);
        Button cancle = (Button) view.findViewById(R.id.id_cancle);
        Button over = (Button) view.findViewById(R.id.id_over);

        initListener(wv_select, cancle, over);

        // The root only sees touches its children did not handle. On release it compares the touch
        // y with the panel's top, both relative to the root: with the top at 900 px, a release at
        // y=400 dismisses and one at y=950 does not. Returning true consumes every touch, so
        // nothing beneath gets it.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = datePickerLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Must be set before confirm is tapped; the confirm handler calls it without a check.
     */
    public void setOnSelectorPosition(OnSelectorPoint mOnSelectorPoint) {
        this.mOnSelectorPoint = mOnSelectorPoint;
    }

    public interface OnSelectorPoint {
        void setOnSelectorPosition(int position);
    }

    /**
     * Shows without checking isShowing, so the caller must not call it on a window that is already
     * open.
     */
    public void show(View view) {
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void initListener(WheelView wv_select, Button cancle, Button over) {
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the index before dismissing, so the receiver runs while the window is
                // still showing.
                mOnSelectorPoint.setOnSelectorPosition(position);
                dismiss();
            }
        });

        wv_select.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Only the index is kept; the item text is dropped, so the caller maps it back to
                // its own data list.
                position = selectedIndex;
            }
        });
    }
}
