/*
 * Lets a user reset a forgotten password in three steps: request an SMS code, enter it, and submit
 * a new password. Tapping send checks the phone number's length and shows a captcha popup. When
 * the captcha succeeds, toSendCode runs a check request, then posts SEND_CODE to myHandler, which
 * calls sendCode. A successful send starts a 60-second countdown on the send button. The send
 * button stays disabled from toSendCode until a request fails or the countdown finishes; toLogin
 * submits the reset and, on success, replaces this screen with LoginActivity.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.view.CaptchaPopupWindow;

public class ForgetPasswordActivity extends FBaseActivity {

    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    private EditText accountEdt;
    private EditText phoneCodeEdt;
    private EditText passwordEdt;
    private Button sendCodeBtn;
    private Button submitBtn;
    private ImageButton showPasswordBtn;



    private CaptchaPopupWindow mCaptchaPopupWindow;


    /**
     * Message code that myHandler maps to sendCode; it is the only value the handler acts on.
     */
    private static final int SEND_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish cannot update the send button after the
        // activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        initTitleBar("找回密码");

        // The popup must exist before initListener runs, because initListener registers its
        // success listener on it; onCreate keeps that order.
        mCaptchaPopupWindow = new CaptchaPopupWindow(this);
        showPasswordBtn = (ImageButton) findViewById(R.id.btn_show_password);
        accountEdt = (EditText) findViewById(R.id.edt_account);
        phoneCodeEdt= (EditText) findViewById(R.id.edt_phone_code);
        passwordEdt = (EditText) findViewById(R.id.edt_password);
        sendCodeBtn = (Button) findViewById(R.id.btn_send_code);
        submitBtn = (Button) findViewById(R.id.btn_submit);
    }

    private void initListener(){
        mCaptchaPopupWindow.setListener(new CaptchaPopupWindow.OnListener() {
            @Override
            public void success() {
                // A passed captcha leads straight into the number check and code send, then the
                // popup is closed.
                toSendCode();
                mCaptchaPopupWindow.dismiss();
            }
        });
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account=accountEdt.getText().toString();
                // Only emptiness and an exact length of 11 characters are checked here, so a
                // 10-character entry is rejected without any request.
                if(TextUtils.isEmpty(account) || account.length()!=11){
                    Toast.makeText(ForgetPasswordActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
                    return;
                }
                KeyBoardUtil.hideSoftKeybord(ForgetPasswordActivity.this);
                // Resetting before each show gives every send attempt a fresh captcha rather than
                // one already solved.
                mCaptchaPopupWindow.resetCaptcha();
                mCaptchaPopupWindow.showPopupWindow(getWindow().getDecorView());
            }
        });
        showPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact equality with the visible-password variation matches only what the else
                // branch sets, so taps alternate between the two states; the masked state needs
                // TYPE_CLASS_TEXT combined with the variation.
                if(passwordEdt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    showPasswordBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_input_hide));
                    passwordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                else{
                    showPasswordBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_input_show));
                    passwordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Moves the caret back to the end of the text after the input type changes.
                CharSequence text = passwordEdt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
    }

    private void sendCode(){
        String account=accountEdt.getText().toString();
        actionClient.getUserAction().sendPhoneCode(account, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The button stays disabled after a successful send; only the timer's onFinish
                // re-enables it.
                Toast.makeText(context, R.string.toast_code_has_sent, Toast.LENGTH_SHORT).show();
                timer.start();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                sendCodeBtn.setEnabled(true);
            }
        });
    }

    public void toSendCode(){
        String account=accountEdt.getText().toString();
        // Disabled here so repeat taps cannot start more requests while the check and send are in
        // flight.
        sendCodeBtn.setEnabled(false);
        actionClient.getUserAction().isExitMobilePh(account, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Goes through the handler, so sendCode runs on the thread whose looper created
                // myHandler rather than inside the check callback.
                myHandler.sendEmptyMessage(SEND_CODE);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                sendCodeBtn.setEnabled(true);
            }
        });
    }

    /**
     * No local validation happens before resetPwd is called; the submit button is disabled until
     * the request fails, and on success this activity finishes after opening the login screen.
     */
    public void toLogin(View view) {
        String account=accountEdt.getText().toString();
        String phoneCode=phoneCodeEdt.getText().toString();
        String password=passwordEdt.getText().toString();
        submitBtn.setEnabled(false);
        actionClient.getUserAction().resetPwd(account, phoneCode,password, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(context, R.string.toast_reset_pwd_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                submitBtn.setEnabled(true);
            }
        });
    }

    /**
     * Counts down 60000 ms with 1000 ms ticks; onTick shows whole seconds left, for example 42500
     * / 1000 = 42 in the button text.
     */
    CountDownTimer timer=new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String string=getResources().getString(R.string.btn_timer_send_code, millisUntilFinished / 1000);
            sendCodeBtn.setText(string);
        }

        @Override
        public void onFinish() {
            // Restores the send button label and makes it usable again once the full minute has
            // passed.
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText("发送验证码");
        }
    };

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_CODE:
                    sendCode();
                    break;
            }
            // Any other what value is passed to the base handler without action here.
            super.handleMessage(msg);
        }
    };
}
