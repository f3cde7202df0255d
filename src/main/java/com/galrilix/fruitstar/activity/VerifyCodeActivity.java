/*
 * Verifies the stored phone number by code before the user may change it. The last-login phone is
 * shown masked, a code is sent to it, and a correct code opens EditMobileActivity with that code.
 * The send button is disabled on each request; a failed send or the end of the countdown enables
 * it again. The countdown is built in initView, started only after a send succeeds, and cancelled
 * and cleared in onDestroy.
 */
package com.galrilix.fruitstar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.R;

public class VerifyCodeActivity extends FBaseActivity implements View.OnClickListener {

    /**
     * In seconds; multiplied by 1000 for the timer, so resending stays locked for 60 s after a
     * successful send.
     */
    private static final int RETRY_INTERVAL = 60; //重新获取认证码的剩余时间

    EditText fieldValueEdt;
    Button sendCodeBtn;
    TextView phoneTxt;
    Button confirmBtn;

    private String phone;

    //重新获取认证码的倒计时对象
    private CountDownTimer mCountDownTimer;

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, VerifyCodeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);

        initView();
        initListener();
    }

    private void initView() {
        initTitleBar("修改手机号");

        fieldValueEdt = (EditText) findViewById(R.id.edt_field_value);
        sendCodeBtn = (Button) findViewById(R.id.btn_send_code);
        phoneTxt = (TextView) findViewById(R.id.txt_phone);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);

        // The phone comes from the saved LAST_LOGIN_USER value, not from user input, and the same
        // value goes to both the send and verify calls.
        phone = (String) SPUtil.get(context, "LAST_LOGIN_USER", "");

        phoneTxt.setText(StringUtil.hideMobilePh(phone));

        //获取认证码的剩余时间倒计时器
        mCountDownTimer = new CountDownTimer(RETRY_INTERVAL * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks about once per second; e.g. with 42500 ms left the integer division shows
                // 42.
                String text = millisUntilFinished / 1000 + "秒后重新获取";
                sendCodeBtn.setText(text);
            }

            @Override
            public void onFinish() {
                sendCodeBtn.setEnabled(true);
                sendCodeBtn.setText("获取验证码");
            }
        };
    }

    private void initListener() {
        confirmBtn.setOnClickListener(this);
        sendCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                onSendCode();
                break;
            case R.id.btn_confirm:
                onConfirm();
                break;
        }
    }

    //获取验证码
    private void onSendCode() {
        KeyBoardUtil.hideSoftKeybord(this);

        // Disabled before the request so repeated taps cannot send twice while one is pending;
        // only onFailure or the timer's onFinish enable it again.
        sendCodeBtn.setEnabled(false);

        actionClient.getUserAction().sendPhoneCode(phone, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(context, R.string.toast_code_has_sent, Toast.LENGTH_SHORT).show();
                //启动重新获取认证码的倒计时器
                if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                sendCodeBtn.setEnabled(true);
            }
        });

    }

    //验证验证码
    private void onConfirm() {
        final String value = fieldValueEdt.getText().toString();
        // Empty input is rejected locally, with no network call and no progress dialog.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        dialogUtil.showProgressDialog();

        actionClient.getUserAction().verPhoneCode(phone, value, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                dialogUtil.dismissProgressDialog();
                // The verified code is passed to EditMobileActivity, and this screen finishes so
                // Back does not return to it.
                EditMobileActivity.show(VerifyCodeActivity.this, value);
                VerifyCodeActivity.this.finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dialogUtil.dismissProgressDialog();
                // Every failure shows the same fixed text instead of the server's errorMessage.
                Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would update the button after the activity is gone; setting
        // the field to null makes a late onSuccess skip start().
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
