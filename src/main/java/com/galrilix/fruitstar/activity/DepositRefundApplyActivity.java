/*
 * Lets a buyer ask for a deposit refund on one order item, identified by the orderItemId intent
 * extra. On creation it sends two independent requests through the order action: one fills the
 * order summary, the other fills the refund reason and amounts. The submit button sends the order
 * item id with the entered phone number and remark, and the screen closes once the server accepts
 * it. Views are looked up before any request is made, because every callback writes into them.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.ClearEditText;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaRefundOrderInfoModel;
import com.galrilix.model.SaRefundPreOrderMoneyModel;

public class DepositRefundApplyActivity extends FBaseActivity {
    private static final String TAG = DepositRefundApplyActivity.class.getSimpleName();

    /**
     * Read from the launching intent. It is 0 if the extra is absent, and that value is still sent
     * with every request.
     */
    private int orderItemId;

    private TextView productNameTxt;
    private TextView orderPriceTxt;
    private TextView depositMoneyTxt;
    private TextView orderCodeTxt;
    private TextView tradeTimeTxt;

    private TextView refundReasonTxt;
    private TextView damageMoneyTxt;
    private TextView compensationMoneyTxt;
    private TextView actualMoneyTxt;
    private LinearLayout damageMoneyLLayout;
    private LinearLayout compensationMoneyLLayout;

    private ClearEditText buyerPhoneEdt;
    private ClearEditText refundRemarkEdt;

    private Button refundApplyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deposit_refund_apply);

        orderItemId = getIntent().getIntExtra("orderItemId",0);

        // initView must run before getData, because the callbacks dereference the view fields it
        // assigns.
        initView();
        initListener();
        getData();
    }

    /**
     * The two requests are independent and their callbacks may arrive in either order. Each
     * callback fills only its own set of views.
     */
    private void getData() {
        getOrderItemInfo();
        getRefundInfo();
    }

    private void getRefundInfo() {
        actionClient.getOrderAction().getRefundPreOrderMoney(orderItemId,new ActionCallbackListener<SaRefundPreOrderMoneyModel>() {
            @Override
            public void onSuccess(SaRefundPreOrderMoneyModel data) {
                // A null result leaves the views as laid out and shows no message.
                if(data!=null){
                    // rtReason decides which side the refund is charged to. True shows the
                    // buyer-caused reason with the damage amount; false shows the seller-caused
                    // reason with the compensation amount. Only one of the two amount rows is
                    // visible at a time.
                    if(data.isRtReason()){
                        refundReasonTxt.setText("因买家原因退款");
                        damageMoneyTxt.setText("￥"+ NumberUtil.formatMoney(data.getRtReparation()));
                        damageMoneyLLayout.setVisibility(View.VISIBLE);
                        compensationMoneyLLayout.setVisibility(View.GONE);
                    }else {
                        refundReasonTxt.setText("因卖家原因退款");
                        compensationMoneyTxt.setText("￥"+ NumberUtil.formatMoney(data.getWsReparation()));
                        damageMoneyLLayout.setVisibility(View.GONE);
                        compensationMoneyLLayout.setVisibility(View.VISIBLE);
                    }

                    // The final refund amount is shown in both cases, formatted by NumberUtil with
                    // a leading yuan sign.
                    actualMoneyTxt.setText("￥"+NumberUtil.formatMoney(data.getRefundMoney()));
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // A failure only shows the server message; no retry is made and the fields stay
                // empty.
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getOrderItemInfo() {
        actionClient.getOrderAction().findOrder4Create(orderItemId,new ActionCallbackListener<SaRefundOrderInfoModel>() {
            @Override
            public void onSuccess(SaRefundOrderInfoModel data) {
                if(data!=null){
                    productNameTxt.setText(data.getProductTitle());
                    orderPriceTxt.setText("￥"+NumberUtil.formatMoney(data.getOrderTotalMoney()));
                    depositMoneyTxt.setText("￥"+NumberUtil.formatMoney(data.getPreOrderMoney()));
                    orderCodeTxt.setText(data.getOrderCode());
                    tradeTimeTxt.setText(data.getOrderTime());
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initListener() {
        refundApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitPreOrderRefund();
            }
        });
    }

    /**
     * The phone number and remark are sent exactly as typed, including empty strings. Checking
     * them is left to the server, whose message is shown on failure.
     */
    private void commitPreOrderRefund() {
        String buyerPhone = buyerPhoneEdt.getText().toString();
        String refundRemark = refundRemarkEdt.getText().toString();
        actionClient.getOrderAction().commitPreOrderRefund(orderItemId, buyerPhone, refundRemark, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(context,"提交成功",Toast.LENGTH_SHORT).show();
                // Finishing on success returns to the previous screen. On failure the screen stays
                // open, so the user can edit the fields and submit again.
                finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        initTitleBar("申请退定金");

        productNameTxt = (TextView) findViewById(R.id.txt_product_name);
        orderPriceTxt = (TextView) findViewById(R.id.txt_order_price);
        depositMoneyTxt = (TextView) findViewById(R.id.txt_deposit_money);
        orderCodeTxt = (TextView) findViewById(R.id.txt_order_code);
        tradeTimeTxt = (TextView) findViewById(R.id.txt_trade_time);
        refundReasonTxt = (TextView) findViewById(R.id.txt_refund_reason);
        damageMoneyTxt = (TextView) findViewById(R.id.txt_damage_money);
        compensationMoneyTxt = (TextView) findViewById(R.id.txt_compensation_money);
        actualMoneyTxt = (TextView) findViewById(R.id.txt_actual_money);
        damageMoneyLLayout = (LinearLayout) findViewById(R.id.llayout_damage_money);
        compensationMoneyLLayout = (LinearLayout) findViewById(R.id.llayout_compensation_money);

        buyerPhoneEdt = (ClearEditText) findViewById(R.id.edt_buyer_phone);
        refundRemarkEdt = (ClearEditText) findViewById(R.id.edt_refund_remark);

        refundApplyBtn = (Button) findViewById(R.id.btn_refund_apply);
    }
}
