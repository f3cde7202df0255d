/*
 * Displays a list of coupons in a centered full-screen popup backed by a CouponHomePopAdapter.
 * setData passes the models to that adapter. Tapping the id_ll_coupon layout dismisses the window,
 * and the list reports no selection back to the caller. showPopupWindow toggles between showing
 * and dismissing.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.CouponHomePopAdapter;
import com.galrilix.model.SaCouponModel;

import java.util.List;

public class CouponPopupWindow extends PopupWindow {
    private Context context;
    private CouponHomePopAdapter mAdapter;
    private ListView mListView;

    public CouponPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_coupon, null);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(view);
        update();
        // The adapter is created here, so setData can be called any time after construction, even
        // before the window is shown.
        initView(view);
    }

    private void initView(View view) {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.id_ll_coupon);
        mListView = (ListView) view.findViewById(R.id.listView);
        mAdapter = new CouponHomePopAdapter(context);
        mListView.setAdapter(mAdapter);
        // Apart from the back key, a click on this layout is the only way to dismiss the window,
        // since outside touches are disabled.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    /**
     * Hands the models to the adapter. Whether the list redraws right away depends on
     * CouponHomePopAdapter.setItems.
     */
    public void setData(List<SaCouponModel> models) {
        mAdapter.setItems(models);
    }
    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}
