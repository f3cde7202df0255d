/*
 * Shows the details of a weight-difference refund for one order item, without any editing. On
 * create it binds its views and then fetches the refund by the orderItemId extra. The callback
 * fills the product block, the refund header and the difference amount. The sale type then decides
 * the visible block: ProductSaleTypeEnum.按kg卖 shows the three weight rows, and
 * ProductSaleTypeEnum.按箱卖 shows the refund note instead.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaRefundWeightDiffDetailModel;

public class RefundDifferenceActivity extends FBaseActivity {

    private ImageView productImg;

    private TextView titleTv,guigeTv,productPriceTv,productCountTv;
    private TextView oldWeightTv,nowWeightTv,refundWeightTv,refundMoneyTv;

    private TextView idTv,timeTv,moneyTv;

    /**
     * These rows are made visible only for ProductSaleTypeEnum.按kg卖.
     */
    private RelativeLayout oldweightRl,nowweightRl,refundWeightRl;
    /**
     * This note block is made visible only for ProductSaleTypeEnum.按箱卖.
     */
    private LinearLayout refundMsgLl;
    private TextView refundMsgTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_difference);
        initView();
        // Views must be bound before the request, because the callback writes into them.
        getData();

    }

    private void initView() {
        initTitleBar("非标退款");
        productImg = (ImageView) findViewById(R.id.img_product_thumbnail);
        titleTv = (TextView) findViewById(R.id.txt_product_name);
        guigeTv = (TextView) findViewById(R.id.txt_product_packageweight);
        productPriceTv = (TextView) findViewById(R.id.txt_product_price);
        productCountTv = (TextView) findViewById(R.id.txt_product_count);

        oldWeightTv = (TextView) findViewById(R.id.id_tv_weight_old);
        nowWeightTv = (TextView) findViewById(R.id.id_tv_weight_now);
        refundWeightTv = (TextView) findViewById(R.id.id_tv_refund_weight);
        refundMoneyTv = (TextView) findViewById(R.id.id_tv_refund_money);

        idTv = (TextView) findViewById(R.id.id_tv_id);
        timeTv = (TextView) findViewById(R.id.id_tv_time);
        moneyTv = (TextView) findViewById(R.id.id_tv_money);

        oldweightRl = (RelativeLayout) findViewById(R.id.id_rl_weight_old);
        nowweightRl = (RelativeLayout) findViewById(R.id.id_rl_weight_now);
        refundWeightRl = (RelativeLayout) findViewById(R.id.id_rl_refund_weight);

        refundMsgLl = (LinearLayout) findViewById(R.id.id_ll_refund_msg);
        refundMsgTv = (TextView) findViewById(R.id.id_tv_refund_msg);
    }

    private void getData() {

        // When the extra is absent, item 0 is queried.
        actionClient.getOrderAction().findWeightDiffRefund(getIntent().getIntExtra("orderItemId",0),
                new ActionCallbackListener<SaRefundWeightDiffDetailModel>() {

            @Override
            public void onSuccess(SaRefundWeightDiffDetailModel data) {
                // A null result leaves the layout as inflated.
                if(data!=null){
                    SaOrderListItemModel productModel = data.getOrderItem();
                    LoadImgUtil.loadListImg(productModel.getImgUrl(),productImg);
                    // Package weight and price go through formatMoney, while the difference money
                    // and the weights below are concatenated exactly as returned.
                    guigeTv.setText(NumberUtil.formatMoney(productModel.getPackageWeight())+"公斤/箱");
                    titleTv.setText(productModel.getTitle());
                    productPriceTv.setText(NumberUtil.formatMoney(productModel.getPackagePrice())+"/箱");
                    productCountTv.setText(String.valueOf(productModel.getCount()));

                    idTv.setText("退款编号："+data.getRefundCode());
                    timeTv.setText("退款时间："+data.getRefundTime());
                    // The same difference amount fills both the header total and the refund-money
                    // row.
                    moneyTv.setText("￥"+data.getDiffMoney());
                    refundMoneyTv.setText("￥"+data.getDiffMoney());

                    // Any other sale type changes no visibility, so the layout's own defaults
                    // stay.
                    if(ProductSaleTypeEnum.按kg卖.equals(data.getSaleType())){
                        oldweightRl.setVisibility(View.VISIBLE);
                        nowweightRl.setVisibility(View.VISIBLE);
                        refundWeightRl.setVisibility(View.VISIBLE);

                        refundMsgLl.setVisibility(View.GONE);

                        // Each weight gets the kilogram suffix appended to the raw value.
                        oldWeightTv.setText(data.getYingFaWeight()+"公斤");
                        nowWeightTv.setText(data.getShiFaWeight()+"公斤");
                        refundWeightTv.setText(data.getDiffWeight()+"公斤");
                    }else if(ProductSaleTypeEnum.按箱卖.equals(data.getSaleType())){
                        oldweightRl.setVisibility(View.GONE);
                        nowweightRl.setVisibility(View.GONE);
                        refundWeightRl.setVisibility(View.GONE);

                        refundMsgLl.setVisibility(View.VISIBLE);
                        refundMsgTv.setText(data.getRefundBak());
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }
}
