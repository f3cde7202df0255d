/*
 * Runs the forgot-transaction-password flow. On open it asks the server to send an auth code to
 * the user's phone, and each completed code entry is then checked with the server. A correct code
 * is stored, the input is locked, and the next button is unlocked; that button passes the code to
 * SettingPayActivity for the reset. Resending the code disables the send link for a sixty-second
 * countdown kept by a CountDownTimer field. The screen registers with EventBus in onCreate,
 * unregisters in onDestroy, and closes itself when SettingPayActivity posts its finish event.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.widget.VerificationCodeInput;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingForgetPayPwdActivity extends FBaseActivity {
    /**
     * Resend cooldown in seconds; it is multiplied by 1000 to give the timer's total duration in
     * milliseconds.
     */
    private static final int RETRY_INTERVAL = 60;
    private TextView sendCodeTv;
    /**
     * Set only after the server accepts a code, and it gates the next button; the code field holds
     * the accepted value.
     */
    private boolean hasInputCode = false;
    private String code;
    private VerificationCodeInput codeInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_forget_pay_pwd);
        initView();
        // Type 0 sends the first code on open without starting the countdown, so the send link
        // stays enabled.
        sendCode(0);
        // Registered here and unregistered in onDestroy, so the finish event from the password
        // screen can close this one.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("忘记交易密码");
        codeInputView = findViewById(R.id.edt_code);
        sendCodeTv = findViewById(R.id.tv_send_code);
        sendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(1);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only once checkCode has confirmed a code; the accepted code is passed
                // as the extra that makes SettingPayActivity reset the password instead of setting
                // it.
                if (hasInputCode) {
                    SettingPayActivity.show(SettingForgetPayPwdActivity.this, code);
                } else {
                    T.showShort(context, "请输入正确验证码");
                }
            }
        });

        codeInputView.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(final String content) {
                // Fires when the widget reports the entry complete; the server, not the client,
                // decides whether the code is right.
                checkCode(content);

            }
        });
    }

    private void checkCode(final String content) {
        actionClient.getFBitAction().validMyPhoneAuthCode(content, new ActionCallbackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A match saves the code and disables the input so it cannot change after
                // validation; a mismatch clears the boxes for another try. A request failure only
                // shows the message and leaves the input as it was.
                if (data) {
                    code = content;
                    codeInputView.setEnabled(false);
                    hasInputCode = true;
                    T.showShort(context, "验证码正确，请下一步设置新密码");
                } else {
                    codeInputView.clearText();
                    T.showShort(context, "验证码输入错误,请重新输入");
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                T.showShort(context, message);
            }
        });
    }

    // type 0 sends the code silently on open; any other type also starts the resend countdown
    private void sendCode(final int type) {
        // The progress dialog is dismissed in both callbacks, success and failure.
        dialogUtil.showProgressDialog();
        actionClient.getFBitAction().sendAuthCodeToMyPhone(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                dialogUtil.dismissProgressDialog();
                T.showShort(context, "发送验证码成功，请查收");
                // The countdown starts only after the server confirms the send, so a failed send
                // leaves the link usable.
                if (type != 0) {
                    senCodeSur();
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialogUtil.dismissProgressDialog();
                T.showShort(context, message);
            }
        });
    }

    private void senCodeSur() {
        sendCodeTv.setEnabled(false);
        sendCodeTv.setTextColor(Color.parseColor("#cccccc"));
        timer.start();
    }


    /**
     * Counts down 60000 ms in 1000 ms steps. Each tick shows whole seconds left, so 59400 ms
     * remaining shows 59. onFinish re-enables the link and restores its color and text.
     */
    CountDownTimer timer = new CountDownTimer(RETRY_INTERVAL * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            String string = getResources().getString(R.string.btn_timer_send_code, millisUntilFinished / 1000);
            sendCodeTv.setText(string);
        }

        @Override
        public void onFinish() {
            sendCodeTv.setEnabled(true);
            sendCodeTv.setTextColor(Color.parseColor("#FF6633"));
            sendCodeTv.setText("收不到验证码？重新发送");
        }
    };

    public static void show(Context context) {
        Intent intent = new Intent(context, SettingForgetPayPwdActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {

        switch (event.event) {
            case "setting_pay_finish":
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the text view after the activity is gone.
        timer.cancel();
        EventBus.getDefault().unregister(this);
    }
}
