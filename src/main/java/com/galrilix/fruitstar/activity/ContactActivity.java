/*
 * Shows the customer-service number and places a call to it through CallUtil when the button is
 * tapped.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrilix.core.util.CallUtil;
import com.galrilix.fruitstar.AppSettings;
import com.galrilix.fruitstar.R;

/**
 * 联系我们: the customer-service hotline, with a button that opens the dialer.
 */
public class ContactActivity extends FBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initTitleBar("联系我们");
        ((TextView) findViewById(R.id.txt_phone)).setText(AppSettings.CUSTOMER_SERVICE_PHONE_KEY);
        findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialer is given the same constant the text view shows, so the number
                // displayed and the number called cannot differ.
                CallUtil.toCall(ContactActivity.this, AppSettings.CUSTOMER_SERVICE_PHONE_KEY);
            }
        });
    }
}
