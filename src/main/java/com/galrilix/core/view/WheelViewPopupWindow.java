package com.galrilix.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galrilix.core.R;
import com.galrilix.model.CodeNameModel;
import com.taro.wheel.widget.WheelView;

/**
 * Bottom popup with one wheel over a SelectWheelAdapter; 确定 reports the chosen code and name.
 */
public class WheelViewPopupWindow extends PopupWindow implements View.OnClickListener {

    private WheelView wheelView;
    private SelectWheelAdapter adapter;
    private OnItemPickedListener listener;

    private WheelViewPopupWindow(Builder builder) {
        super(builder.context);
        this.adapter = builder.adapter;
        this.listener = builder.listener;
        View rootView = LayoutInflater.from(builder.context).inflate(R.layout.core_popup_wheel_selector, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        rootView.findViewById(R.id.core_tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.core_tv_ok).setOnClickListener(this);
        rootView.findViewById(R.id.core_wheel_two).setVisibility(View.GONE);
        rootView.findViewById(R.id.core_wheel_three).setVisibility(View.GONE);
        wheelView = (WheelView) rootView.findViewById(R.id.core_wheel_one);
        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(adapter);
    }

    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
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

        public WheelViewPopupWindow build() {
            return new WheelViewPopupWindow(this);
        }
    }
}
