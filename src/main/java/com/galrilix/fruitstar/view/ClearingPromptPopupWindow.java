/*
 * Asks the user which of two groups of cart items to settle, shows how many items each group
 * holds, and reports the choice through Listener.onSettlement. setData fills the two counts by
 * summing the item lists of each shop model. Tapping either row checks its own box and unchecks
 * the other, so those taps leave one box checked. The go button passes 0 for the out group or 1
 * for the in group and then dismisses. The cancel button only dismisses.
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

public class ClearingPromptPopupWindow extends PopupWindow {
    private Listener listener;
    private TextView oneTv;
    private TextView twoTv;

    public ClearingPromptPopupWindow(Context context) {
        super(context);
        initPop(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Counts items, not shop models. For example, two out models holding 3 and 2 items show "5件",
     * and an empty list shows "0件". Both lists and every model's item list must be non-null. The
     * text views are found during construction, so this can be called any time after the
     * constructor.
     */
    public void setData(List<SaShopCartListModel> outList, List<SaShopCartListModel> inList) {
        int outNumb = 0;
        for (SaShopCartListModel model : outList) {
            outNumb += model.getItems().size();
        }
        int inNumb = 0;
        for (SaShopCartListModel model : inList) {
            inNumb += model.getItems().size();
        }
        oneTv.setText(outNumb + "件");
        twoTv.setText(inNumb + "件");
    }

    private void initPop(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_clearing_prompt, null);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        update();
        initView(view);
    }

    private void initView(View view) {
        Button cancleBtn = (Button) view.findViewById(R.id.id_btn_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button gotoBtn = (Button) view.findViewById(R.id.id_btn_goto);
        oneTv = (TextView) view.findViewById(R.id.tv_numb_one);
        twoTv = (TextView) view.findViewById(R.id.tv_numb_two);
        RelativeLayout rlOut = (RelativeLayout) view.findViewById(R.id.rl_check_out);
        CheckBox cbxOut = (CheckBox) view.findViewById(R.id.checkBox_out);
        RelativeLayout rlIn = (RelativeLayout) view.findViewById(R.id.rl_check_in);
        CheckBox cbxIn = (CheckBox) view.findViewById(R.id.checkBox_in);
        // The row, not only the checkbox, is the tap target, and it forces the pair into a
        // one-of-two choice.
        rlOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbxOut.setChecked(true);
                cbxIn.setChecked(false);
            }
        });
        rlIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbxOut.setChecked(false);
                cbxIn.setChecked(true);
            }
        });
        // cbxOut is tested first, so it wins if both boxes are checked. If neither box is checked,
        // onSettlement is not called, but the window is still dismissed.
        gotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (cbxOut.isChecked()) {
                        listener.onSettlement(0);
                    } else if (cbxIn.isChecked()) {
                        listener.onSettlement(1);
                    }
                }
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

    public interface Listener {
        /**
         * 去结算
         *
         * @param type
         */
        void onSettlement(int type);
    }
}
