/*
 * Shows a full-screen confirmation dialog with OK and cancel buttons, and the caller sets its
 * message through setContentTv. Each button notifies the optional Listener first and then
 * dismisses the window, so the listener runs while the popup is still showing. The content view
 * and click handlers are wired once, in the constructor. showPopupWindow toggles between showing
 * the window centered and dismissing it.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

public class AddressNotifyPopupwindow extends PopupWindow {
    private Context context;
    /**
     * Optional; while it is null, both buttons only dismiss the window.
     */
    private Listener listener;
    private TextView contentTv;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    public AddressNotifyPopupwindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }
    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_address_notify, null);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        // Outside touches do not dismiss the window, so it closes through its buttons or, because
        // it is focusable, the back key.
        setOutsideTouchable(false);
        setContentView(view);
        update();
        // 初始化界面
        contentTv = (TextView) view.findViewById(R.id.id_tv_content);
        TextView cancelTv = (TextView) view.findViewById(R.id.id_tv_cancel);
        TextView okTv = (TextView) view.findViewById(R.id.id_tv_ok);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.okClick();
                }
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.cancelClick();
                }
                dismiss();
            }
        });


    }
    /**
     * This is a toggle: a call made while the window is showing dismisses it instead of showing it
     * again, so two calls in a row leave the window hidden.
     */
    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Relies on initPop having found contentTv, which the constructor guarantees. The text can
     * also be changed while the window is showing.
     */
    public void setContentTv(String str) {
        contentTv.setText(str);
    }

    public interface Listener{
        void okClick();
        void cancelClick();
    }

}
