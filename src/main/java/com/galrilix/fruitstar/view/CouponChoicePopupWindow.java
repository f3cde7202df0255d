/*
 * Lists freight coupons in a bottom-anchored popup and tells OnCallBack which row the user tapped.
 * Coupons reach a CouponChoiceAdapter, built in initView, through setCouponLists. After the caller
 * changes an item's state, refresh makes the list redraw. Tapping an already-selected coupon does
 * nothing, and only the close text dismisses the window.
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
import com.galrilix.fruitstar.adapter.CouponChoiceAdapter;
import com.galrilix.model.SaFreightCouponModel;

import java.util.List;

public class CouponChoicePopupWindow extends PopupWindow {
    private Context context;
    private OnCallBack onCallBack;
    private CouponChoiceAdapter adapter;

    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }

    public CouponChoicePopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }
    /**
     * Call this after changing the models' selected state so the rows are redrawn from the
     * adapter's data.
     */
    public void refresh(){
      adapter.notifyDataSetInvalidated();
    }
    public void setCouponLists(List<SaFreightCouponModel> lists){
        adapter.setItems(lists);
    }

    private void initPop() {
        View view = View.inflate(context, R.layout.popupwindow_coupon_choice, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.id_ll_pop);
        // The slide-in animation is started here, during construction, on the inner layout rather
        // than when showPopupWindow runs.
        layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_bottom_in));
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
        TextView cancleTv = (TextView) view.findViewById(R.id.id_tv_close);
        ListView listView = (ListView) view.findViewById(R.id.id_lv);
        adapter = new CouponChoiceAdapter(context);
        listView.setAdapter(adapter);
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                // The item is read from the adapter, so position indexes into the list passed to
                // setCouponLists.
                SaFreightCouponModel model = (SaFreightCouponModel) adapterView.getAdapter().getItem(position);
                // Only an unselected coupon fires the callback, and the popup stays open, so the
                // caller can update the selection and call refresh. onCallBack must be set before
                // the first tap because it is called without a null check.
                if (!model.isSelected()) {
                    onCallBack.callBack(position);
                }
            }
        });
    }


    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            // Anchored at the bottom of the parent, unlike the centered dialogs.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public interface OnCallBack {
        void callBack(int pos);
    }
}
