/*
 * Shows a full-screen dimmed popup whose bottom sheet lists the given coupons through
 * CouponPopAdapter. A row tap rewrites the selection flags directly on the caller's list objects,
 * reports the index through OnCallBack and dismisses. The close text only dismisses.
 * showPopupWindow works as a toggle.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.CouponPopAdapter;
import com.galrilix.model.SaCouponModel;

import java.util.List;

/**
 * Bottom sheet for choosing a platform or shop coupon. The chosen coupon becomes the only
 * selected one of the list, its index goes to OnCallBack and the sheet closes.
 */
public class ProductCouponPopupWindow extends PopupWindow {
    private Context context;
    /**
     * This is the same list handed to the adapter and changed on click, so the caller sees the new
     * flags by the time the callback runs.
     */
    private List<SaCouponModel> couponList;
    private OnCallBack onCallBack;

    public ProductCouponPopupWindow(Context context, List<SaCouponModel> couponList, OnCallBack onCallBack) {
        super(context);
        this.context = context;
        this.couponList = couponList;
        this.onCallBack = onCallBack;
        initPop();
    }

    private void initPop() {
        View view = View.inflate(context, R.layout.popupwindow_product_coupon, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.id_ll_pop);
        layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_bottom_in));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        // Outside taps do not close the popup; closing is left to the close text or to a coupon
        // choice.
        setOutsideTouchable(false);
        setContentView(view);
        update();

        TextView closeTv = (TextView) view.findViewById(R.id.id_tv_close);
        ListView listView = (ListView) view.findViewById(R.id.id_lv);
        CouponPopAdapter adapter = new CouponPopAdapter(context);
        listView.setAdapter(adapter);
        adapter.setItems(couponList);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Example: with three coupons, a tap at position 1 sets the flags to false, true,
                // false before the callback runs.
                for (int i = 0; i < couponList.size(); i++) {
                    couponList.get(i).setSelected(i == position);
                }
                // onCallBack is called without a null check, so the constructor must receive a
                // non-null one.
                onCallBack.callBack(position);
                dismiss();
            }
        });
    }

    public void showPopupWindow(View parent) {
        // Called while already showing, it closes the popup instead of showing it again.
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public interface OnCallBack {
        void callBack(int index);
    }
}
