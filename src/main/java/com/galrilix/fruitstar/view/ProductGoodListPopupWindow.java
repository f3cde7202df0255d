/*
 * Builds a full-screen dimmed popup from a fixed layout whose single acknowledge button dismisses
 * it; nothing is passed back to the caller. showPopupWindow centres it over the given parent, or
 * dismisses it if it is already showing, so two calls in a row toggle it.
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
 * Dimmed notice explaining the special-offer ("有好货") marks of a product.
 */
public class ProductGoodListPopupWindow extends PopupWindow {

    private Context context;

    public ProductGoodListPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_product_good_list, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        // Outside touches do not close it, so the button, or showPopupWindow's toggle, closes it.
        setOutsideTouchable(false);
        setContentView(view);
        update();
        Button konw = (Button) view.findViewById(R.id.id_btn_konw);
        konw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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
}
