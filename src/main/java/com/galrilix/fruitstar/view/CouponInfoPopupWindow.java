/*
 * Shows the details of the single freight coupon passed to the constructor: its amount, usage
 * notes, validity term and a status indicator. The model is read once while the view is built, so
 * later changes to it are not displayed. The status switch chooses a text label for an unused,
 * unexpired coupon and a distinct image for a used or an expired one. Only the close layout
 * dismisses the window.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SaFreightCouponModel;

public class CouponInfoPopupWindow extends PopupWindow {
    private Context context;
    private SaFreightCouponModel model;

    public CouponInfoPopupWindow(Context context, SaFreightCouponModel model) {
        super(context);
        this.context = context;
        this.model = model;
        initPop();
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_coupon_info, null);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        update();

        // 初始化界面
        LinearLayout llClose = (LinearLayout) view.findViewById(R.id.id_ll_close);
        ImageView statusImg = (ImageView) view.findViewById(R.id.id_img_status);
        TextView statusTv = (TextView) view.findViewById(R.id.id_tv_status);
        TextView moneyTv = (TextView) view.findViewById(R.id.id_tv_coupon_money);
        TextView infoTv = (TextView) view.findViewById(R.id.id_tv_know);
        TextView termTv = (TextView) view.findViewById(R.id.id_tv_coupon_time);
        // Rendered with String.valueOf, so the amount appears in whatever form that gives for
        // getMoney's type, with no currency formatting.
        moneyTv.setText(String.valueOf(model.getMoney()));
        // Java string concatenation turns a null description into the text "null" after the
        // prefix.
        infoTv.setText("使用须知：" + model.getDescription());
        termTv.setText("有效期：" + model.getValidTerm());
        // Switching on an enum throws NullPointerException when getStatus returns null, so the
        // model must carry a status. A status outside these three cases leaves both views as the
        // layout defines them.
        switch (model.getStatus()) {
            // Unused and still valid: the text label shows and the image hides.
            case 未使用未过期:
                statusTv.setVisibility(View.VISIBLE);
                statusImg.setVisibility(View.GONE);
                break;
            case 已使用:
                statusTv.setVisibility(View.GONE);
                statusImg.setVisibility(View.VISIBLE);
                statusImg.setImageResource(R.drawable.icon_yhq_ysy);
                break;
            case 未使用已过期:
                statusTv.setVisibility(View.GONE);
                statusImg.setVisibility(View.VISIBLE);
                statusImg.setImageResource(R.drawable.icon_yhq_ygq);
                break;
        }
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
