/*
 * Changes the signed-in user's mobile number in two steps. First a verification code is sent to
 * the new number; then the new number, that code and the code already verified for the old number
 * are submitted together. The old code arrives as an intent extra, set by the static show
 * launcher. A countdown timer keeps the send button disabled for a minute after a successful send.
 * After the change succeeds, the user confirms a dialog that closes every tracked activity, clears
 * the login flag and opens the login screen, so they sign in again with the new number.
 */
package com.galrilix.fruitstar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.DialogUtil;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.util.CloudPushUtil;

/**
 * 更改手机号
 */
public class EditMobileActivity extends FBaseActivity implements View.OnClickListener {

    /**
     * 重试间隔时间
     */
    private static final int RETRY_INTERVAL = 60;

    /**
     * Entry point that puts the verification code under the key that initBundle reads.
     */
    public static void show(Context context, String verifyCode) {
        Intent intent = new Intent(context, EditMobileActivity.class);
        intent.putExtra("oldVerifyCode", verifyCode);
        context.startActivity(intent);
    }

    private EditText phoneEdt;
    private EditText codeEdt;
    private Button sendCodeBtn;
    private Button confirmBtn;

    /**
     * 验证码重置定时器
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Passed unchanged to replaceMobilePhone along with the new number and its SMS code.
     */
    private String oldVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_mobile);

        // The timer is built before initView assigns sendCodeBtn. Its callbacks only run after
        // start, which happens in a send callback, so the button exists by then.
        initWidget();

        initBundle();

        initView();

        initListener();
    }

    private void initWidget() {
        // Counts 60 seconds in one-second ticks. A tick with 42,300 ms left shows 42, because the
        // division truncates. onFinish restores the button only after the full minute.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String str = millisUntilFinished / 1000 + "秒后重新获取";
                sendCodeBtn.setText(str);
            }

            @Override
            public void onFinish() {
                sendCodeBtn.setEnabled(true);
                sendCodeBtn.setText("发送验证码");
            }
        };
    }

    protected void initBundle() {
        // Requires the launching intent to carry extras, as show provides.
        oldVerifyCode = getIntent().getExtras().getString("oldVerifyCode");

    }

    private void initView() {
        initTitleBar("修改手机号");
        phoneEdt = (EditText) findViewById(R.id.edt_phone);
        codeEdt = (EditText) findViewById(R.id.edt_code);
        sendCodeBtn = (Button) findViewById(R.id.btn_send_code);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
    }

    private void initListener() {
        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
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

    private void onSendCode() {
        KeyBoardUtil.hideSoftKeybord(this);
        String phone = phoneEdt.getText().toString();
        // A request is sent only if StringUtil.isMobilePh accepts the number. Otherwise nothing is
        // sent and the button stays enabled.
        if (!StringUtil.isMobilePh(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button before the request blocks repeat taps while it is pending. A
        // failure re-enables it at once; a success leaves it disabled until the timer finishes.
        sendCodeBtn.setEnabled(false);
        actionClient.getUserAction().sendPhoneCode(phone, new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                Toast.makeText(context, R.string.toast_code_has_sent, Toast.LENGTH_SHORT).show();
                // The null check covers the timer having been cleared by onDestroy before the
                // response arrived.
                if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                sendCodeBtn.setEnabled(true);
            }
        });
    }

    private void onConfirm() {
        String phone = phoneEdt.getText().toString();
        // Unlike onSendCode, this only checks for empty input; the server judges the number and
        // the code.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        String smsCode = codeEdt.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog is dismissed in both callbacks, so it does not outlive the request.
        dialogUtil.showProgressDialog();
        actionClient.getPersonInfoAction().replaceMobilePhone(oldVerifyCode, phone,
                smsCode, new ActionCallbackListener<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        dialogUtil.dismissProgressDialog();
                        onReplaceMobilePhoneSuccess(data);
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        dialogUtil.dismissProgressDialog();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void onReplaceMobilePhoneSuccess(Void data) {
        dialogUtil.showSuccessConfirmDialog("手机号修改成功", "您现在可以使用新的手机号登录了", new DialogUtil.ConfirmButtonListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Every tracked activity is finished, the push account is unbound and the stored
                // login flag is set to false before the login screen starts.
                ActivityCollector.finishAll();
                CloudPushUtil.unBindAccount();
                SPUtil.put(context, "USER_LOGIN_IN", false);
                startActivity(new Intent(EditMobileActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the button after destruction. Setting the
        // field to null lets the send callback's null check skip start.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
