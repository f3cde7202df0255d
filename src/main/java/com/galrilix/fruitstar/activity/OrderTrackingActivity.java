/*
 * Shows the delivery tracking of one order, whose code arrives in the 'orderCode' extra. initView
 * must run before initData, because the request callback writes into the header text views and the
 * adapter that initView creates. On success the header always shows the delivery channel and
 * number, and the trace list is filled only when traces are present. On failure a toast shows the
 * message.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OrderTrackingAdapter;
import com.galrilix.model.SaOrderDeliverModel;

/**
 * 订单跟踪
 */
public class OrderTrackingActivity extends FBaseActivity {
    private String orderCode;
    private ListView listView;
    private OrderTrackingAdapter adapter;
    private TextView companyNameTv;
    private TextView codeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking);
        orderCode = getIntent().getStringExtra("orderCode");
        initView();
        initData();

    }

    private void initData() {
        actionClient.getLogisticsAction().findOrderTraces(orderCode, new ActionCallbackListener<SaOrderDeliverModel>() {
            @Override
            public void onSuccess(SaOrderDeliverModel data) {
                companyNameTv.setText(data.getDeliverChannel());
                codeTv.setText(data.getDeliverNumber());
                // When traces are null or empty, the adapter keeps whatever it already holds
                // (nothing, on first load) and only the header is filled.
                if(data.getTraces() == null || data.getTraces().size() == 0){
                    return;
                }
                adapter.setItems(data.getTraces());
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        initTitleBar("订单跟踪");
        listView = (ListView) findViewById(R.id.listview);
        adapter = new OrderTrackingAdapter(this);
        // The header is inflated with the list as parent but not attached, so its layout params
        // suit the list; the company and number views are kept for the callback.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_logistics, listView, false);
        companyNameTv = (TextView) headerView.findViewById(R.id.tv_company_name);
        codeTv = (TextView) headerView.findViewById(R.id.tv_code);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }
}
