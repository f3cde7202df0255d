/*
 * Shows a full-screen dimmed notice that explains how freight is charged on order confirmation,
 * with one button that closes it. The constructor inflates the layout, sets up the window and
 * binds the views in one pass, so setContentText and setFreightDetailedTv work on any constructed
 * instance. showPopupWindow toggles it, centered over the given parent.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

public class FreightPromptOrderConfirmPopupWindow extends PopupWindow {

    private Context context;
    private TextView contentTv,freightDetailedTv;

    public FreightPromptOrderConfirmPopupWindow(Context _context){
        super(_context);
        this.context = _context;
        initPop();
    }

    /**
     * 初始化菜单布局
     */
    private void initPop(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's own layout size is ignored; the window size is
        // set explicitly below.
        View view = inflater.inflate(R.layout.popupwindow_freight_prompt_order_confirm, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB colour with alpha 0x66, a translucent black that covers the whole screen because
        // both window dimensions match the parent.
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.update();
        initView(view);
    }
    private void initView(View inflater) {
        contentTv = (TextView) inflater.findViewById(R.id.id_tv_content);
        Button konw = (Button) inflater.findViewById(R.id.id_btn_konw);
        freightDetailedTv = (TextView) inflater.findViewById(R.id.id_tv_freight_detailed);
        String sRed="当天6:00到次日6:00";
        // Only the time range sits inside the font tag, so Html.fromHtml colours just that part
        // red and leaves the rest in the default style.
        String str = "<font color='#f23030'>" + sRed + "</font>的订单，同一个收货地址的订单，根据购买商品的数量总箱数，累加计算运费";
        contentTv.setText(Html.fromHtml(str));
        konw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Setting a plain String replaces the HTML default text above, so the red span is lost.
     */
    public void setContentText(String text){
        contentTv.setText(text);
    }

    public void setFreightDetailedTv(String text) {
       freightDetailedTv.setText(text);
    }

    /**
     * Toggles: a second call while showing closes it instead of reopening it.
     */
    public void showPopupWindow(View parent){
        if(this.isShowing())
            this.dismiss();
        else
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
