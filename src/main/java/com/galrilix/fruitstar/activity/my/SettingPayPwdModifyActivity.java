/*
 * Lets the user change the transaction password by entering the old one and the new one twice,
 * then sending both to the server. Only the new pair is checked locally; the old password is left
 * for the server to judge. A forgot link opens SettingForgetPayPwdActivity. Because this screen
 * listens on EventBus for setting_pay_finish, finishing the reset there also closes it.
 * Registration happens in onCreate and is undone in onDestroy.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingPayPwdModifyActivity extends FBaseActivity {
    private TextView forgetTv;
    private EditText oldPwdEdt;
    private EditText newPwdEdt;
    private EditText surePwdEdt;
    private Button applyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay_pwd_modify);
        initView();
        // initView must run first so that forgetTv is bound before its listener is set.
        initListener();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("修改交易密码");
        forgetTv = findViewById(R.id.tv_forget);
        oldPwdEdt = findViewById(R.id.edt_old_pwd);
        newPwdEdt = findViewById(R.id.edt_new_password);
        surePwdEdt = findViewById(R.id.edt_sure_new_password);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPwd();
            }
        });
    }

    private void applyPwd() {
        // Stops here when pwdCheck has already shown an error toast.
        if (pwdCheck()) return;
        String oldPwd = oldPwdEdt.getText().toString().trim();
        String newPwd = newPwdEdt.getText().toString().trim();
        // On success this screen only finishes; unlike SettingPayActivity, it posts no finish
        // event.
        actionClient.getFBitAction().modifyTranPwd(oldPwd, newPwd, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                T.showShort(context, "修改完成");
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

        String pwd = newPwdEdt.getText().toString().trim();
        String surePwd = surePwdEdt.getText().toString().trim();

        // Each trimmed new-password entry needs at least six characters, so an empty field fails
        // here first.
        if (pwd.length() < 6 || surePwd.length() < 6) {
            T.showShort(context, "请输入六位密码");
            return true;
        }
        // The confirmation must equal the new password exactly.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(surePwd) || !surePwd.equals(pwd)) {
            T.showShort(context, "请确认两次密码输入相同");
            return true;
        }
        return false;
    }

    private void initListener(){
        forgetTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SettingForgetPayPwdActivity.show(SettingPayPwdModifyActivity.this);
            }
        });
    }
    public static void show(Context context) {
        Intent intent = new Intent(context, SettingPayPwdModifyActivity.class);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {

        switch (event.event) {
            // Posted by SettingPayActivity after a reset reached through the forgot link, so this
            // screen closes along with the reset flow.
            case "setting_pay_finish":
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
