/*
 * Shows a full-screen, dimmed popup that asks the user to complete their member information and
 * promises a freight voucher. The constructor inflates the layout, sets the window properties and
 * wires every button and touch handler. showPopupWindow then toggles the popup, showing it if
 * hidden and dismissing it if shown. The go-to button hands the popup to OnListener, which decides
 * what happens next. setListener must be called before that button is tapped, because the listener
 * is used without a null check.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

/**
 * Description:个人信息完善通知弹窗
 *
 */
public class PersionInfoNotifyPopupWindow extends PopupWindow {
    /**
     * Used only to get the inflater while the popup is built.
     */
    private Context context;
    private OnListener listener;
    /**
     * 设置回调
     *
     * @param listener
     */
    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public PersionInfoNotifyPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    private void initPop() {
        final View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_person_info_notify, null);

        // 设置背景颜色
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A partly transparent black background dims the screen behind the dialog across the
        // full-size window.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        // Focus lets the popup receive touches and key events; outside touches are also allowed to
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);

        // 更新UI
        update();

        // The dialog body; a tap on it dismisses the popup.
        final LinearLayout popLayout = (LinearLayout) view.findViewById(R.id.id_ll_pop);

        Button cancelButton = (Button) view.findViewById(R.id.id_btn_cancle);
        Button gotoButton = (Button) view.findViewById(R.id.id_btn_goto);
        TextView contentTv = (TextView) view.findViewById(R.id.id_tv_content);
        // Html.fromHtml turns the inline tags into styled text, so the voucher part shows bold and
        // red.
        contentTv.setText(Html.fromHtml("完善会员信息，即可获得<strong><font color='#f23030'>一张价值10-30元不等的运费抵用券</font></strong>哦~"));
        //跳出页面
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //跳转到个人信息完善页面
        gotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the popup itself so the receiver can dismiss it; `this` inside the
                // anonymous class would refer to the click listener instead.
                listener.callBack(getpop());
            }
        });
        //关闭PoppupWindows
        popLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // On release, a touch above or below the dialog body dismisses the popup. For example,
        // with the body spanning y 400 to 900, a release at 200 dismisses and one at 600 does not.
        // Returning true consumes every event on the root view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = popLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > popLayout.getBottom()) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Acts as a toggle: a second call while the popup is showing hides it.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * 回调接口
     */
    public interface OnListener {
        void callBack(PersionInfoNotifyPopupWindow pop);
    }

    /**
     * Gives the anonymous listeners a reference to the enclosing popup.
     */
    private PersionInfoNotifyPopupWindow getpop() {
        return this;
    }
}
