/*
 * Shows a full-screen dimmed popup with cancel and go-to buttons. Cancel always dismisses. Go-to
 * hands the window itself to the listener, which decides whether and when to close it; the window
 * closes itself only when no listener is set. showPopupWindow toggles between showing it centred
 * over the parent and dismissing it.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galrilix.fruitstar.R;

/**
 * Shown when a special offer is sold out: the user may switch to the product at its normal price
 * (OnListener.callBack) or close the notice.
 */
public class ProductGoodSoldOverPopupWindow extends PopupWindow {

    private Context context;
    /**
     * Optional; it is read at click time, so it can be set any time before the tap.
     */
    private OnListener listener;

    public ProductGoodSoldOverPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_product_sold_over, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        update();
        Button cancelBtn = (Button) view.findViewById(R.id.id_btn_cancle);
        Button gotoBtn = (Button) view.findViewById(R.id.id_btn_goto);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        gotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss happens here when a listener exists, so the listener must call
                // dismiss on the passed window if the window should close.
                if (listener != null) {
                    listener.callBack(ProductGoodSoldOverPopupWindow.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public interface OnListener {
        /**
         * Receives the popup so the handler can dismiss it after doing its own work.
         */
        void callBack(ProductGoodSoldOverPopupWindow window);
    }
}
