/*
 * Builds a full-screen dimmed popup whose inner sheet slides in from the bottom and shows the
 * product title and the amount still available. The user sets a quantity with minus and plus
 * buttons or by typing. The constructor does all view setup, so setIntentMode must follow
 * construction because it relabels confirmBtn, which initView creates. On confirm the number is
 * checked against the range 1 to getCanPreOrderCount: an out-of-range value shows a toast and
 * keeps the sheet open. Otherwise the product id, the count and the mode flag go to the listener
 * and the sheet closes.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SpPreOrderDetailRtModel;

/**
 * Bottom sheet for the quantity of a pre-order (or, in intention mode, of an intention order). The
 * confirmed pre-order product id and count go to Listener.
 */
public class PreOrderShoppingCartPopupWindow extends PopupWindow {

    private Context context;
    private View rootView;
    private SpPreOrderDetailRtModel model;
    private EditText numEdt;
    private Button confirmBtn;
    /**
     * Passed unchanged as the third callback argument; only setIntentMode turns it on.
     */
    private boolean isIntention = false;
    private Listener listener;

    public interface Listener {
        void OnConfirmBtnClicked(int id, int count, boolean isIntention);
    }

    public PreOrderShoppingCartPopupWindow(Context context, View rootView, SpPreOrderDetailRtModel model) {
        this.context = context;
        this.rootView = rootView;
        this.model = model;
        initView();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 意向订单模式
     */
    public void setIntentMode() {
        isIntention = true;
        confirmBtn.setText("提交意向");
    }

    public void show() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * An empty or blank field counts as 0, which the confirm handler then rejects.
     */
    private int getNum() {
        String str = numEdt.getText().toString().trim();
        return TextUtils.isEmpty(str) ? 0 : Integer.valueOf(str);
    }

    private void initView() {
        View view = View.inflate(context, R.layout.popupwindow_pre_order_cart, null);
        LinearLayout popLayout = (LinearLayout) view.findViewById(R.id.id_ll_pop);
        // The animation runs on the inner sheet, not the window, so only the content slides in.
        popLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_bottom_in));
        // Filling the screen lets the background drawable dim everything behind the sheet.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4D000000")));
        setFocusable(true);
        setOutsideTouchable(true);
        // Resizes the window when the soft keyboard opens, so the quantity field stays reachable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(view);

        // Bulk products get one unit word and all others another. The same suffix is reused by the
        // availability label and by the over-limit toast.
        final String unit = model.getPackageType() == PackageTypeEnum.散装 ? "公斤" : "箱";
        ((TextView) view.findViewById(R.id.txt_product_name)).setText(model.getTitle());
        ((TextView) view.findViewById(R.id.txt_can_preorder_count)).setText("可预购" + model.getCanPreOrderCount() + unit);
        numEdt = (EditText) view.findViewById(R.id.edt_num);
        // Starts at 1, the smallest amount the confirm check accepts.
        numEdt.setText("1");
        confirmBtn = (Button) view.findViewById(R.id.btn_confirm);

        view.findViewById(R.id.btn_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button never steps below 1, though the field can still be typed to 0
                // or cleared.
                if (getNum() > 1) {
                    numEdt.setText(String.valueOf(getNum() - 1));
                }
            }
        });
        view.findViewById(R.id.btn_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button stops at the pre-order limit: with a limit of 3, pressing plus
                // at 3 leaves the field at 3.
                if (getNum() < model.getCanPreOrderCount()) {
                    numEdt.setText(String.valueOf(getNum() + 1));
                }
            }
        });
        ((ImageButton) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with a limit of 5: typing 7 shows the over-limit toast and the sheet
                // stays open. Typing 4 sends (id, 4, isIntention) to the listener and closes the
                // sheet.
                int num = getNum();
                if (num <= 0) {
                    T.showShort(context, "请重新输入购买数量");
                } else if (num > model.getCanPreOrderCount()) {
                    T.showShort(context, "最多可预购" + model.getCanPreOrderCount() + unit);
                } else {
                    if (listener != null) {
                        listener.OnConfirmBtnClicked(model.getId(), num, isIntention);
                    }
                    // Dismisses even when no listener is set, so a valid confirm always closes the
                    // sheet.
                    dismiss();
                }
            }
        });
    }
}
