package com.galrilix.core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.core.R;

/**
 * Bottom popup of core_popup_wheel_selector: a title over three wheels; 取消 and 确定 go to onClick.
 */
abstract class WheelSelectorPopupWindow extends PopupWindow implements View.OnClickListener {

    WheelSelectorPopupWindow(Context context, String title) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.core_popup_wheel_selector, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        ((TextView) rootView.findViewById(R.id.core_tv_title)).setText(title);
        rootView.findViewById(R.id.core_tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.core_tv_ok).setOnClickListener(this);
    }
}
