/*
 * Offers a full refund and a price-difference refund for one order item, and both choices forward
 * the item id received in the intent. The full-refund choice opens an apply screen or a status
 * screen depending on the "type" extra. The activity listens on the default EventBus from onCreate
 * until onDestroy and closes itself when an "apply_refund" event is posted.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RefundActivity extends FBaseActivity {
    private LinearLayout allRefundLl;
    private LinearLayout differenceRefundLl;
    private int orderItemId;
    private String type;
    private TextView statusTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initView();
        initListener();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("退款");
        allRefundLl = (LinearLayout) findViewById(R.id.id_ll_refund_all);
        differenceRefundLl = (LinearLayout) findViewById(R.id.id_ll_refund_difference);
        statusTv = (TextView) findViewById(R.id.id_tv_status);
        // Defaults to 0 when the extra is absent, and that 0 is then forwarded to the next screen.
        orderItemId = getIntent().getIntExtra("orderItemId", 0);
        type = getIntent().getStringExtra("type");
        String desc = getIntent().getStringExtra("desc");
        // The status line keeps its layout state unless a non-empty description was passed.
        if (!TextUtils.isEmpty(desc)) {
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(desc);
        }
    }

    private void initListener() {
        allRefundLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Only the exact string "btn" leads to the apply screen; any other value opens the
                // status screen.
                if (type.equals("btn")) {
                    intent = new Intent(RefundActivity.this, RefundApplyActivity.class);
                } else {
                    intent = new Intent(RefundActivity.this, RefundStatusActivity.class);
                }
                intent.putExtra("orderItemId", orderItemId);
                startActivity(intent);
            }
        });

        differenceRefundLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RefundActivity.this, RefundDifferenceActivity.class);
                intent.putExtra("orderItemId", orderItemId);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        // Delivered on the main thread, so finish can be called directly; events with any other
        // name are ignored.
        if (event.event.equals("apply_refund")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
