package com.galrilix.core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Core's bottom popups: the layout as content, the full width, closed by a touch outside; their
 * buttons go to onClick.
 */
abstract class BottomPopupWindow extends PopupWindow implements View.OnClickListener {

    BottomPopupWindow(Context context, int layout) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(layout, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
