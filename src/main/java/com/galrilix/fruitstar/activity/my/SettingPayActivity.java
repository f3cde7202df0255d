/*
 * Collects a new transaction password twice and submits it to the server. Whether a verification
 * code came in the launch intent decides the call: with a code it resets the password, and without
 * one it sets it for the first time. Both paths validate input first with pwdCheck. On success
 * they post the setting_pay_finish EventBus event, so the forgot and modify screens waiting on it
 * close along with this one.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;

import org.greenrobot.eventbus.EventBus;

public class SettingPayActivity extends FBaseActivity {
    private EditText pwdEdt;
    private EditText surePwdEdt;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay);
        initView();
    }

    private void initView() {
        initTitleBar("设置新密码");
        // Null when launched through the one-argument show, which routes the apply button to
        // setPwd.
        code = getIntent().getStringExtra("code");
        pwdEdt = findViewById(R.id.edt_new_password);
        surePwdEdt = findViewById(R.id.edt_sure_new_password);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // without a verification code this is a first-time setup, otherwise a reset
                if (TextUtils.isEmpty(code)) {
                    setPwd();
                } else {
                    resetPwd();
                }

            }
        });
    }

    private void resetPwd() {
        // pwdCheck returns true on bad input; the request is then skipped, and its error toast has
        // already been shown.
        if (pwdCheck()) return;
        String pwd = pwdEdt.getText().toString().trim();
        // Read again from the intent; it is the same value the field received in initView.
        String code = getIntent().getStringExtra("code");
        actionClient.getFBitAction().resetTranPwd(pwd, code, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Posting before finish lets the subscribed screens behind this one close too.
                EventBus.getDefault().post(new MessageEvent("setting_pay_finish", ""));
                finish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                T.showShort(context, message);
            }
        });
    }

    private void setPwd() {
        if (pwdCheck()) return;
        String pwd = pwdEdt.getText().toString().trim();
        actionClient.getFBitAction().setTranPwd(pwd, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                EventBus.getDefault().post(new MessageEvent("setting_pay_finish", ""));
                finish();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                T.showShort(context, message);
            }
        });
    }

    // returns true when the input is invalid
    private boolean pwdCheck() {
        String pwd = pwdEdt.getText().toString().trim();
        String surePwd = surePwdEdt.getText().toString().trim();

        // Each field needs at least six characters after trimming; for example, "12345 " trims to
        // five and fails. Empty input is already caught by this check.
        if (pwd.length() < 6 || surePwd.length() < 6) {
            T.showShort(context, "请输入六位密码");
            return true;
        }
        // After the length check, both entries must match exactly, case included.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(surePwd) || !surePwd.equals(pwd)){
            T.showShort(context, "请确认两次密码输入相同");
            return true;
        }
        return false;
    }


    /**
     * The code extra switches the apply button to resetPwd.
     */
    public static void show(Context context, String code) {
        Intent intent = new Intent(context, SettingPayActivity.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }
    public static void show(Context context) {
        Intent intent = new Intent(context, SettingPayActivity.class);
        context.startActivity(intent);
    }
}
