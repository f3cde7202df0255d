/*
 * Shows one freight charge: the amount paid, the discount, the refund, the delivery address and
 * the orders it covers. onCreate binds the views and reads freightId, then initData uses the
 * "gotoType" extra to choose a request. "orderInfo" fetches by receipt id and pay time in
 * read-only mode. "freightList" (editable) and "notify" (read-only) fetch by freight id. Both
 * requests end in ProcessData, which closes the progress dialog, keeps the pay and refund amounts
 * and fills the views through setData. An "apply_refund_freight" event reruns initData, so the
 * screen reloads while the activity stays registered.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.FreightInfoAdapter;
import com.galrilix.model.SaFreightDetailModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFreightInfoAcyivity extends FBaseActivity implements View.OnClickListener {

    private static final String TAG = MyFreightInfoAcyivity.class.getSimpleName();
    private TextView actualMoneyTv;
    private TextView discountMoneyTv;
    private TextView refundMoneyTv;
    private TextView addressTv;
    private SimulateListView listView;
    private FreightInfoAdapter adapter;
    private int freightId;
    /**
     * ProcessData overwrites these two amounts after each successful fetch whose model is not
     * null.
     */
    private double actualPayMoney;
    private double refundMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_freight_info_acyivity);
        initView();
        initData();
        // Registration happens after the first request has started. onDestroy undoes it, so
        // EventBus stops delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("运费详情");
        actualMoneyTv = (TextView) findViewById(R.id.id_tv_actual_payment);
        discountMoneyTv = (TextView) findViewById(R.id.id_tv_discount_money);
        refundMoneyTv = (TextView) findViewById(R.id.id_tv_refund_money);
        addressTv = (TextView) findViewById(R.id.id_tv_address);
        listView = (SimulateListView)findViewById(R.id.id_lv);
        adapter = new FreightInfoAdapter(context);
        listView.setAdapter(adapter);
        // Defaults to 0 when the extra is missing, and only getOperationData sends it.
        freightId = getIntent().getIntExtra("freightId",0);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    private void initData() {
        // The callbacks of every request dismiss this dialog. If gotoType matches none of the
        // three values, no request is made and nothing in this class dismisses it.
        dialogUtil.showProgressDialog();
        String gototype = getIntent().getStringExtra("gotoType");
        // The adapter's edit mode is set before the request starts, so it is already in place when
        // setData hands over the orders.
        if ("orderInfo".equals(gototype)) {//不可编辑状态  静默支付
            adapter.setCanOperation(false);
            getSilenceData();
        } else if ("freightList".equals(gototype)) {//可编辑状态
            adapter.setCanOperation(true);
            getOperationData();
        } else if ("notify".equals(gototype)) {
            adapter.setCanOperation(false);//不可编辑状态
            getOperationData();
        }
    }

    private void getOperationData() {
        actionClient.getFreightAction().findDetailById(freightId, new ActionCallbackListener<SaFreightDetailModel>() {
            @Override
            public void onSuccess(SaFreightDetailModel saFreightDetailModel) {
                ProcessData(saFreightDetailModel);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // On failure only the dialog is closed and the server's message is shown. Views
                // filled by an earlier fetch keep their contents.
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This is the shared success path for both requests. A null model still closes the dialog but
     * leaves the cached amounts and the views unchanged.
     */
    private void ProcessData(SaFreightDetailModel saFreightDetailModel) {
        dialogUtil.dismissProgressDialog();
        if (saFreightDetailModel != null) {
            actualPayMoney = saFreightDetailModel.getPayMoney();
            refundMoney = saFreightDetailModel.getRefundMoney();
        }
        setData(saFreightDetailModel);
    }

    private void getSilenceData() {
        // Defaults to 0 when the extra is missing.
        int receiptId = getIntent().getIntExtra("receiptId",0);
        String payTime=getIntent().getStringExtra("payTime");
        // A missing payTime extra is sent as an empty string, never as null.
        if (payTime==null){
            payTime="";
        }
        actionClient.getFreightAction().findDetailByReceiptIdAndTime(receiptId, payTime, new ActionCallbackListener<SaFreightDetailModel>() {
            @Override
            public void onSuccess(SaFreightDetailModel saFreightDetailModel) {
                ProcessData(saFreightDetailModel);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setData(SaFreightDetailModel saFreightDetailModel) {
        if (saFreightDetailModel != null) {
            // The paid amount is shown as a bare formatted number. The discount and refund lines
            // get a label and a ￥ prefix.
            actualMoneyTv.setText(NumberUtil.formatMoney(saFreightDetailModel.getPayMoney()));
            discountMoneyTv.setText("优惠金额：￥" + NumberUtil.formatMoney(saFreightDetailModel.getDiscountFreight()));
            refundMoneyTv.setText("退款金额：￥" + NumberUtil.formatMoney(saFreightDetailModel.getRefundMoney()));
            addressTv.setText(saFreightDetailModel.getReceiptFullAddress());
            adapter.setItems(saFreightDetailModel.getOrders());
        }
    }



    /**
     * Runs on the main thread because it touches views. A matching event reruns initData, which
     * fetches again with the same gotoType and shows the progress dialog again. The event name
     * is the one RefundFreightActivity posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent messageEvent) {
        // Any other event name is ignored, so unrelated posts do not trigger a reload.
        if (messageEvent.event.equals("apply_refund_freight")) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
