/*
 * Shows a bottom popup with a single wheel over a SelectWheelAdapter. A Builder supplies the
 * context, adapter and listener. The constructor hides the second and third wheels of the shared
 * layout, and onClick maps the current wheel index back to a code/name model.
 */
package com.galrilix.core.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galrilix.core.R;
import com.galrilix.model.CodeNameModel;
import com.taro.wheel.widget.WheelView;

/**
 * Bottom popup with one wheel over a SelectWheelAdapter; 确定 reports the chosen code and name.
 */
public class WheelViewPopupWindow extends WheelSelectorPopupWindow {

    private WheelView wheelView;
    private SelectWheelAdapter adapter;
    private OnItemPickedListener listener;

    private WheelViewPopupWindow(Builder builder) {
        // The title is passed as null, so the title view gets no text.
        super(builder.context, null);
        this.adapter = builder.adapter;
        this.listener = builder.listener;
        View rootView = getContentView();
        rootView.findViewById(R.id.core_wheel_two).setVisibility(View.GONE);
        rootView.findViewById(R.id.core_wheel_three).setVisibility(View.GONE);
        wheelView = (WheelView) rootView.findViewById(R.id.core_wheel_one);
        // Five rows of the wheel are visible at a time.
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
    }

    public void show(Activity activity) {
        // The popup is anchored to the activity's decor view and sits at the bottom with no
        // offset.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the OK view reports a result, and only when a listener exists and the adapter has
        // at least one item, because getItemModel on an empty list would fail; cancel and any
        // other click only dismiss.
        if (v.getId() == R.id.core_tv_ok && listener != null && adapter.getItemsCount() > 0) {
            CodeNameModel model = adapter.getItemModel(wheelView.getCurrentItem());
            listener.onItemPickCompleted(model.getCode(), model.getName());
        }
        dismiss();
    }

    public interface OnItemPickedListener {
        void onItemPickCompleted(String code, String text);
    }

    public static class Builder {
        private Context context;
        private OnItemPickedListener listener;
        private SelectWheelAdapter adapter;

        public Builder(Context context, OnItemPickedListener listener, SelectWheelAdapter adapter) {
            this.context = context;
            this.listener = listener;
            this.adapter = adapter;
        }

        /**
         * Each build call makes a new popup over the same adapter and listener.
         */
        public WheelViewPopupWindow build() {
            return new WheelViewPopupWindow(this);
        }
    }
}
