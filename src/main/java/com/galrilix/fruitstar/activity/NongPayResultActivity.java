/*
 * Hands a bank payment result on to the rest of the app. Each time the screen resumes, it reads
 * the 'from_bankabc_param' extra; if that is non-empty, it posts the value on the default EventBus
 * under ABC_BANK_PAY_RESULT and closes. If the extra is empty or missing, the screen stays open.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;

import org.greenrobot.eventbus.EventBus;

public class NongPayResultActivity extends FBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nong_pay_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the check is in onResume rather than onCreate, it repeats every time the
        // activity returns to the foreground.
        Intent intent = getIntent();
        String bankPayParamString = intent.getStringExtra("from_bankabc_param");
        if(!TextUtils.isEmpty(bankPayParamString)){
            EventBus.getDefault().post(new MessageEvent("ABC_BANK_PAY_RESULT",bankPayParamString));
            finish();
        }
    }
}
