package com.galrilix.core.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrilix.core.R;

/**
 * Bottom popup of core_popup_wheel_selector: a title over three wheels; 取消 and 确定 go to onClick.
 */
abstract class WheelSelectorPopupWindow extends BottomPopupWindow {

    WheelSelectorPopupWindow(Context context, String title) {
        super(context, R.layout.core_popup_wheel_selector);
        View rootView = getContentView();

        ((TextView) rootView.findViewById(R.id.core_tv_title)).setText(title);
        rootView.findViewById(R.id.core_tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.core_tv_ok).setOnClickListener(this);
    }
}
