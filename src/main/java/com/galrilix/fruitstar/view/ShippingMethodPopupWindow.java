/*
 * Bottom popup for choosing between self pickup and home delivery for an order. It starts from the
 * receipt type passed in and keeps the current choice in currentReceiptType. After every click it
 * shows that choice on the two check boxes. Cancel and confirm both dismiss the window and then
 * report to the OnDismiss callback, and confirm passes the chosen type. show places the window at
 * the bottom of the root view given to the constructor.
 */
package com.galrilix.fruitstar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrilix.fruitstar.R;
import com.galrilix.model.OrderReceiptTypeEnum;

/**
 * @desc 配送方式选择弹框
 */
public class ShippingMethodPopupWindow extends PopupWindow implements View.OnClickListener {

    private Button cancelBtn, submitBtn;
    private RelativeLayout shippingBySelfRLayout, shippingByOthersRLayout;//自提、送货
    private CheckBox shippingBySelfChk, shippingByOthersChk;

    private Context context;  //上下文

    private View rootView;  //父布局Layout

    /**
     * Must not be null: switchShippingType switches on it, and a switch on a null enum throws a
     * NullPointerException.
     */
    private OrderReceiptTypeEnum currentReceiptType; //当前点击的配送方式

    /**
     * Required: onClick calls it with no null check for cancel and submit.
     */
    private OnDismiss onDismiss; //消失操作

    /**
     * @paln 构造方法
     */
    public ShippingMethodPopupWindow(Context context, View root, OrderReceiptTypeEnum curType, OnDismiss dismiss) {
        this.context = context;
        this.rootView = root;
        this.currentReceiptType = curType;
        this.onDismiss = dismiss;

        // initView must run first, because initListener attaches to the views it looks up.
        initView();
        initListener();
    }

    /**
     * @paln 初始化UI
     */
    @SuppressLint("InflateParams")
    private void initView() {
        View view = View.inflate(context, R.layout.popupwindow_shipping_method, null);

        shippingBySelfRLayout = (RelativeLayout) view.findViewById(R.id.rlayout_shipping_by_self);//自提
        shippingByOthersRLayout = (RelativeLayout) view.findViewById(R.id.rlayout_shipping_by_others);//送货
        shippingBySelfChk = (CheckBox) view.findViewById(R.id.chk_shipping_by_self);//自提
        shippingByOthersChk = (CheckBox) view.findViewById(R.id.chk_shipping_by_others);//送货

        cancelBtn = (Button) view.findViewById(R.id.btn_cancel);//取消
        submitBtn = (Button) view.findViewById(R.id.btn_submit);//确认

        //根据ReceiptType选择配送方式
        switchShippingType();

        //控件布局
        LinearLayout popPayLayout = (LinearLayout) view.findViewById(R.id.llayout_shipping_method_popup);
        //添加动画
        popPayLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_bottom_in));

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4D000000")));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
    }

    /**
     * @paln 初始化监听
     */
    private void initListener() {
        shippingBySelfChk.setOnClickListener(this);
        shippingByOthersChk.setOnClickListener(this);

        shippingBySelfRLayout.setOnClickListener(this);
        shippingByOthersRLayout.setOnClickListener(this);

        cancelBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    /**
     * A CheckBox toggles itself before this runs, so switchShippingType at the end sets both boxes
     * back to match currentReceiptType. For example, tapping the already checked pickup box
     * unchecks it, and this step checks it again. The step also runs after cancel and submit, on
     * the views of the dismissed window.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel://取消
                this.dismiss();
                onDismiss.onCancel();
                break;
            case R.id.btn_submit://提交
                this.dismiss();
                onDismiss.onSubmit(currentReceiptType);
                break;
            case R.id.chk_shipping_by_self://选中自提
            case R.id.rlayout_shipping_by_self:
                // Tapping the row and tapping its box have the same effect.
                this.currentReceiptType = OrderReceiptTypeEnum.自提;
                break;
            case R.id.chk_shipping_by_others://选中送货
            case R.id.rlayout_shipping_by_others:
                this.currentReceiptType = OrderReceiptTypeEnum.送货上门;
                break;
        }
        switchShippingType();
    }

    //根据ReceiptType选择配送方式
    private void switchShippingType() {
        // For the two known types exactly one box ends up checked; any other value leaves both
        // boxes as they were.
        switch (currentReceiptType) {
            case 自提:
                shippingBySelfChk.setChecked(true);
                shippingByOthersChk.setChecked(false);
                break;
            case 送货上门:
                shippingBySelfChk.setChecked(false);
                shippingByOthersChk.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * @paln 点击消失监听
     */
    public interface OnDismiss {
        void onSubmit(OrderReceiptTypeEnum currentReceiptType);

        void onCancel();
    }

    /**
     * @paln 显示在底部
     */
    public void show() {
        // Nothing is shown until this is called, and it anchors to the root view given to the
        // constructor.
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
