/*
 * Shows whether a payment succeeded, based on the boolean 'isSuccess' extra, which counts as false
 * when missing. onCreate passes its own intent through onNewIntent before initView, so the flag is
 * set before initView reads it to choose the title, icon and text. okClick posts a 'pay_result'
 * event on the default EventBus and closes the screen.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付结果
 */
public class PaymentStatusActivity extends FBaseActivity {
    private static final String TAG = PaymentStatusActivity.class.getSimpleName();
    private ImageView statusImg;
    private TextView statusTv;
    private Button okBtn;
    /**
     * A boxed Boolean that is null until onNewIntent runs; initView unboxes it, so calling
     * initView first would throw a NullPointerException.
     */
    private Boolean isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_status);
        onNewIntent(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        isSuccess = intent.getBooleanExtra("isSuccess", false);
    }

    private void initView() {
        statusImg = (ImageView) findViewById(R.id.img_status);
        statusTv = (TextView) findViewById(R.id.tv_status);
        okBtn = (Button) findViewById(R.id.btn_ok);
        if (isSuccess) {
            initTitleBar("支付成功");
            statusImg.setImageResource(R.drawable.order_icon_paysuccessful);
            statusTv.setText("支付成功");
        } else {
            initTitleBar("支付失败");
            statusImg.setImageResource(R.drawable.order_icon_payfailure);
            statusTv.setText("支付失败");
        }
    }

    /**
     * Takes a View so it matches a click-handler signature; the posted event carries an empty
     * payload.
     */
    public void okClick(View view) {
        EventBus.getDefault().post(new MessageEvent("pay_result",""));
        finish();
    }
}
