/*
 * Shows a full-screen dimmed popup that lets the user pick one of two settlement options and
 * reports the choice through a Listener. The constructor inflates the layout and binds the views,
 * so setData can fill in the two item counts right after construction. Tapping either row checks
 * its box and unchecks the other. The confirm button maps that selection to 0 or 1, then dismisses
 * the popup.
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
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SaShopCartListModel;

import java.util.List;

public class PaymentPromptPopupWindow extends PopupWindow {

    private Listener listener;
    private TextView oneTv;
    private TextView twoTv;

    public PaymentPromptPopupWindow(Context context) {
        super(context);
        initPop(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each label shows the total number of items across all models in its list. For example,
     * models holding 3 and 2 items give "5件", and an empty list gives "0件".
     */
    public void setData(List<SaShopCartListModel> list1, List<SaShopCartListModel> list2){
        int p1 = 0;
        int p2 = 0;
        for (SaShopCartListModel model : list1){
            p1 += model.getItems().size();
        }
        for (SaShopCartListModel model : list2){
            p2 += model.getItems().size();
        }
        oneTv.setText(p1 + "件");
        twoTv.setText(p2 + "件");
    }

    private void initPop(Context context) {
        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_payment_prompt, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        // Focusable, so the popup takes key and touch focus. Outside touches are not used to
        // dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(inflate);
        this.update();
        initView(inflate);
    }

    private void initView(View view) {
        Button cancle = view.findViewById(R.id.id_btn_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button confirm = view.findViewById(R.id.id_btn_goto);
        oneTv = view.findViewById(R.id.tv_numb_one);
        twoTv = view.findViewById(R.id.tv_numb_two);
        final RelativeLayout rl1 = view.findViewById(R.id.rl_check_out);
        final CheckBox cbxOut = view.findViewById(R.id.checkBox_out);
        final RelativeLayout rl2 = view.findViewById(R.id.rl_check_in);
        final CheckBox cbxIn = view.findViewById(R.id.checkBox_in);
        // The two rows act as a radio group: tapping one checks its box and clears the other.
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbxOut.setChecked(true);
                cbxIn.setChecked(false);
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbxOut.setChecked(false);
                cbxIn.setChecked(true);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkBox_out maps to 0 and checkBox_in maps to 1. If no box is checked or no
                // listener is set, nothing is reported, but the popup still closes.
                if (listener != null) {
                    if (cbxOut.isChecked()){
                        listener.onSettlement(0);
                    }else if (cbxIn.isChecked()){
                        listener.onSettlement(1);
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * Acts as a toggle: a second call while the popup is showing dismisses it instead of showing
     * it again.
     */
    public void showPopupWindow(View parent) {
        if (this.isShowing()){
            dismiss();
        }else{
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public interface Listener{
        void onSettlement(int t);
    }
}
