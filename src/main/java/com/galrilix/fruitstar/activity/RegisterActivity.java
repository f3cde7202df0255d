/*
 * Registers a new account by phone number. Sending a code is a chain of steps. The send button
 * checks the number's length and opens a captcha popup. Passing the captcha calls toSendCode,
 * which disables the button and asks whether the number is already registered. A failure from that
 * check posts SEND_CODE to myHandler, whose handler calls sendCode to request the code and start a
 * 60-second countdown. toRegister then submits the number, code, invitation code and password once
 * the protocol box is checked.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.view.CaptchaPopupWindow;
import com.galrilix.model.RegisterModel;

public class RegisterActivity extends FBaseActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private EditText accountEdt;
    private EditText phoneCodeEdt;
    private EditText passwordEdt,invitationCodeEdt;
    private ImageButton showPasswordBtn;
    private Button sendCodeBtn;
    private Button registerBtn;
    private CheckBox protocolChk;
    private TextView agreementTv;
    private TextView privacyPolicyTxt;
    /**
     * Captcha popup created in initView; within this class, its success listener is what calls
     * toSendCode.
     */
    private CaptchaPopupWindow mCaptchaPopupWindow;

    // 定时器循环时间
    private static final int RETRY_INTERVAL = 60;
    // 计时器时间
    private int time = RETRY_INTERVAL;
    /**
     * Message what-code that myHandler maps to sendCode.
     */
    private static final int SEND_CODE = 1;
    /**
     * Runs for 60 s in 1 s ticks. The send button stays disabled while it runs, because toSendCode
     * disabled it and a successful sendCode does not re-enable it; only onFinish does.
     */
    CountDownTimer timer = new CountDownTimer(RETRY_INTERVAL*1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // 更新按钮上的剩余秒数
            String text = getResources().getString(R.string.btn_timer_send_code,(millisUntilFinished / 1000));
            sendCodeBtn.setText(text);

        }

        @Override
        public void onFinish() {
            // 停止倒计时，按钮enable
            RegisterActivity.this.sendCodeBtn.setEnabled(true);
            // 按钮显示内容
            RegisterActivity.this.sendCodeBtn.setText("发送验证码");
        }
    };
    /**
     * Created in a field initialiser with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the activity; sendCode runs on that thread when the message
     * is handled.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case SEND_CODE:
                    sendCode();
                    break;
            }
            super.handleMessage(msg);

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);

        this.initView();
        this.initListener();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so the timer no longer writes to the button after the
        // activity is gone.
        this.timer.cancel();
        super.onDestroy();
    }

    private void initListener() {

        // 验证通过后关闭验证码弹出框并发送验证码
        this.mCaptchaPopupWindow.setListener(new CaptchaPopupWindow.OnListener() {
            @Override
            public void success() {
                RegisterActivity.this.mCaptchaPopupWindow.dismiss();
                RegisterActivity.this.toSendCode();
            }

        });
        // 显示/隐藏密码
        this.showPasswordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shown state is detected by exact equality with
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which is the type this listener sets;
                // hiding restores TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
                if (RegisterActivity.this.passwordEdt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    showPasswordBtn.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this.context,R.drawable.icon_input_hide));
                    RegisterActivity.this.passwordEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPasswordBtn.setImageDrawable(ContextCompat.getDrawable(RegisterActivity.this.context,R.drawable.icon_input_show));
                    RegisterActivity.this.passwordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

                // After the input type swap, the cursor is put back at the end of the text.
                Editable etext = RegisterActivity.this.passwordEdt.getText();
                if (etext instanceof Spannable) {
                    Spannable spanText = (Spannable) etext;
                    Selection.setSelection(spanText, etext.length());
                }
            }


        });
        // 点击发送验证码
        this.sendCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only checks that the number is non-empty and exactly 11 characters; for example,
                // a 10-character entry gets the "please enter a correct phone number" toast and no
                // captcha. The captcha is reset before each showing.
                String phone = RegisterActivity.this.accountEdt.getText().toString();
                if(!TextUtils.isEmpty(phone) && phone.length() ==11){
                    KeyBoardUtil.hideSoftKeybord(RegisterActivity.this);
                    RegisterActivity.this.mCaptchaPopupWindow.resetCaptcha();
                    RegisterActivity.this.mCaptchaPopupWindow.showPopupWindow(RegisterActivity.this.getWindow().getDecorView());
                }else{
                    Toast.makeText(RegisterActivity.this,"请输入正确的手机号码",Toast.LENGTH_LONG).show();
                }
            }
        });

        // 用户服务协议
        this.agreementTv.setOnClickListener(new View.OnClickListener() {

            // Both links open CommonWebViewActivity with the page address in the "url" extra.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, CommonWebViewActivity.class);
                intent.putExtra("url", "http://m.shop.example/NoticeView/Notice?id=78");
                RegisterActivity.this.startActivity(intent);
            }
        });
        // 隐私政策
        this.privacyPolicyTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, CommonWebViewActivity.class);
                intent.putExtra("url", "http://m.shop.example/Privacy");
                RegisterActivity.this.startActivity(intent);
            }
        });

    }

    private void initView() {
        super.initTitleBar("注册");

        this.mCaptchaPopupWindow = new CaptchaPopupWindow(this);

        this.showPasswordBtn = (ImageButton) this.findViewById(R.id.btn_show_password);
        this.accountEdt= (EditText) this.findViewById(R.id.edt_account);
        this.phoneCodeEdt = (EditText) this.findViewById(R.id.edt_phone_code);
        this.invitationCodeEdt = (EditText) this.findViewById(R.id.edt_invitation_code);
        this.passwordEdt = (EditText) this.findViewById(R.id.edt_password);
        this.sendCodeBtn = (Button) this.findViewById(R.id.btn_send_code);
        this.registerBtn = (Button) this.findViewById(R.id.btn_register);
        this.protocolChk = (CheckBox) this.findViewById(R.id.chk_protocol);
        this.agreementTv = (TextView) this.findViewById(R.id.id_tv_user_agreement);
        this.privacyPolicyTxt = (TextView) this.findViewById(R.id.txt_privacy_policy);

    }
    private void sendCode() {
        // Reads the account field at call time, so the code goes to whatever number it holds when
        // the message is handled.
        String phone = this.accountEdt.getText().toString();
        this.actionClient.getUserAction().sendPhoneCode(phone, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                // On success the countdown starts and keeps the button disabled; on failure the
                // button is re-enabled at once so the user can retry.
                Toast.makeText(RegisterActivity.this.context,R.string.toast_code_has_sent,
                        Toast.LENGTH_SHORT).show();
                timer.start();

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(RegisterActivity.this.context, message, Toast.LENGTH_SHORT).show();
                RegisterActivity.this.sendCodeBtn.setEnabled(true);
            }
        });
    }
    /**
     * Disables the send button first, so no second check can start while one is pending. A
     * successful isExitMobilePh means the number is already registered. A dialog then offers
     * cancel, which only closes it, or login, which opens LoginActivity and finishes this screen,
     * and the button is re-enabled.
     */
    public void toSendCode(){
        String phone = this.accountEdt.getText().toString();
        this.sendCodeBtn.setEnabled(false);
        this.actionClient.getUserAction().isExitMobilePh(phone, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {

                // 弹出框提示，已经存在手机号
                new AlertDialog(RegisterActivity.this).builder().setMsg("该手机号码已经注册果品账号")
                        .setNegativeButton("取消", new View.OnClickListener() {// 点取消按钮，使对话框消失
                            @Override
                            public void onClick(View v) {
                            }

                        }).setPositiveButton("立即登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                RegisterActivity.this.context, LoginActivity.class);
                        RegisterActivity.this.startActivity(intent);
                        RegisterActivity.this.finish();
                    }
                }).show();
                RegisterActivity.this.sendCodeBtn.setEnabled(true);

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // Any failure, whatever its errorEvent, leads on to sendCode through a SEND_CODE
                // message, leaving the button disabled.
                myHandler.sendEmptyMessage(SEND_CODE);
            }
        });
    }
    /**
     * Its (View) signature fits a layout onClick handler. The agreement box must be checked;
     * otherwise a dialog with an empty OK listener is shown and nothing is sent. Field values go
     * into RegisterModel as typed, with no local checks.
     */
    public void toRegister(View view){
        if(!this.protocolChk.isChecked()){
            new AlertDialog(this)
                    .builder()
                    .setMsg("请先阅读并同意《用户协议》和《隐私声明》")
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        String phone = this.accountEdt.getText().toString();
        String phoneCode = this.phoneCodeEdt.getText().toString();
        String invitationCode = this.invitationCodeEdt.getText().toString();
        String password = this.passwordEdt.getText().toString();
        // The register button stays disabled while the request is pending. Failure re-enables it
        // and shows the server message; success shows a toast and finishes.
        this.registerBtn.setEnabled(false);
        RegisterModel model = new RegisterModel();
        model.setMobilePh(phone);
        model.setPhoneCode(phoneCode);
        model.setInvitationCode(invitationCode);
        model.setPwd(password);

        this.actionClient.getUserAction().register(model, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(RegisterActivity.this.context,R.string.toast_register_success,
                        Toast.LENGTH_SHORT).show();
                RegisterActivity.this.finish();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(RegisterActivity.this.context, message, Toast.LENGTH_SHORT).show();
                RegisterActivity.this.registerBtn.setEnabled(true);
            }
        });
    }
}
