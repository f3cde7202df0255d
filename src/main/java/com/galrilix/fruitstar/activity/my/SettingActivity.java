/*
 * Settings screen that sends each tapped row or button, by view id, to one handler. The handlers
 * cover logout, password and phone changes, account deletion, informational web pages and the push
 * toggle. Push state is kept under the "PUSH_CHANNEL_STATUS" preference, which is read at start-up
 * to set the switch and flipped by the push row. Logout and the pay-password entry both wait for a
 * server reply behind a progress dialog before acting.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.CommonWebViewActivity;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.activity.ModifyPwdActivity;
import com.galrilix.fruitstar.activity.VerifyCodeActivity;
import com.galrilix.fruitstar.util.CloudPushUtil;
import com.galrilix.fruitstar.util.UserLoginUtil;
import com.galrilix.model.UserFBitModel;

public class SettingActivity extends FBaseActivity implements View.OnClickListener {

    private String TAG = SettingActivity.class.getSimpleName();

    TextView modifyPhoneTxt;
    RelativeLayout deleteUserRl;
    RelativeLayout privacyPolicyRl;
    RelativeLayout userAgreementRl;
    /**
     * The switch only reflects the push state; this code registers no listener on it, and the push
     * row's click changes it.
     */
    Switch switchBtn;
    RelativeLayout usePermissionRl;
    RelativeLayout useSDKRl;
    RelativeLayout pushRl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }


    /**
     * 初始化
     */
    private void initView(){
        initTitleBar("设置");

        modifyPhoneTxt = (TextView) findViewById(R.id.txt_modify_phone);
        // These views are kept as locals because they are only needed to register the click
        // listener.
        TextView modifyPwdTxt = (TextView) findViewById(R.id.id_tv_modify_pwd);
        TextView modifyPayPwdTxt = (TextView) findViewById(R.id.id_tv_modify_pay_pwd);
        Button outLoginBtn = (Button) findViewById(R.id.id_btn_out_login);
        deleteUserRl = (RelativeLayout) findViewById(R.id.rl_delete_user);
        privacyPolicyRl = (RelativeLayout) findViewById(R.id.rl_privacy_policy);
        userAgreementRl = (RelativeLayout) findViewById(R.id.rl_user_agreement);
        usePermissionRl = (RelativeLayout) findViewById(R.id.rl_use_permission);
        useSDKRl = (RelativeLayout) findViewById(R.id.rl_use_sdk);
        pushRl = (RelativeLayout) findViewById(R.id.rl_push);
        switchBtn = (Switch) findViewById(R.id.switch_btn);

        modifyPhoneTxt.setOnClickListener(this);
        modifyPwdTxt.setOnClickListener(this);
        modifyPayPwdTxt.setOnClickListener(this);
        outLoginBtn.setOnClickListener(this);
        deleteUserRl.setOnClickListener(this);
        privacyPolicyRl.setOnClickListener(this);
        userAgreementRl.setOnClickListener(this);
        usePermissionRl.setOnClickListener(this);
        useSDKRl.setOnClickListener(this);
        // Every registered view routes to onClick, which picks the action by view id.
        pushRl.setOnClickListener(this);

        // Runs after the views are found, since it sets switchBtn from the stored preference.
        initPushSwitch();
    }

    /**
     * 根据SharedPreferences的属性值设置推送开关
     */
    private void initPushSwitch(){
        // A missing key reads as false because of the default, so push starts as off until it is
        // turned on.
        if((Boolean)SPUtil.get(this, "PUSH_CHANNEL_STATUS", false)){
            switchBtn.setChecked(true);
            switchBtn.setSwitchTextAppearance(this, R.style.s_true);
        }else{
            switchBtn.setChecked(false);
            switchBtn.setSwitchTextAppearance(this, R.style.s_false);
        }
    }

    /**
     * 退出登录
     */
    private void loginOut(){
        // The progress dialog is dismissed in both callbacks, so it never stays up after the
        // reply.
        dialogUtil.showProgressDialog();
        actionClient.getUserAction().loginOut(new ActionCallbackListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                dialogUtil.dismissProgressDialog();
                // 关闭所有Activity
                ActivityCollector.finishAll();

                //解绑推送账号
                CloudPushUtil.unBindAccount();

                //标记为未登录并返回主界面
                SPUtil.put(context, "USER_LOGIN_IN", false);
                UserLoginUtil.get(SettingActivity.this).toMain();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_btn_out_login://退出登录
                // Logout only starts from the confirm button; the cancel button is given no
                // listener.
                new AlertDialog(this).builder().setMsg("是否要退出登录？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       loginOut();
                    }
                }).show();
                break;
            case R.id.id_tv_modify_pay_pwd://修改支付密码
                // The pay-password row first asks the server whether a pay password exists before
                // choosing which screen to open.
                getFBitData();
                break;
            case R.id.id_tv_modify_pwd://修改登录密码
                Intent in = new Intent(context, ModifyPwdActivity.class);
                startActivity(in);
                break;
            case R.id.txt_modify_phone://修改绑定的手机号
                VerifyCodeActivity.show(SettingActivity.this);
                break;
            case R.id.rl_delete_user://删除账号
                CancelAccountActivity.show(this);
                break;
            case R.id.rl_privacy_policy://隐私政策
                showPrivacyPolicy();
                break;
            case R.id.rl_user_agreement://用户协议
                showUserAgreement();
                break;
            case R.id.rl_use_permission://使用权限
                showUsePermission();
                break;
            case R.id.rl_use_sdk://第三方SDK
                showUseSDK();
                break;
            case R.id.rl_push://消息推送
                togglePushSwitch();
                break;
        }
    }

    /**
     * 打开或关闭推送开关
     */
    private void togglePushSwitch(){
        // false is used both as the read default and as the value stored when turning push off.
        Boolean open = false;
        // When push is on: unbind, store false, then uncheck the switch. When it is off: check the
        // switch, store true, then bind using the stored user id.
        if((Boolean)SPUtil.get(this, "PUSH_CHANNEL_STATUS",open)){
            CloudPushUtil.unBindAccount();
            SPUtil.put(this, "PUSH_CHANNEL_STATUS",open);
            switchBtn.setChecked(false);
            switchBtn.setSwitchTextAppearance(this, R.style.s_false);
        }else{
            switchBtn.setChecked(true);
            switchBtn.setSwitchTextAppearance(this, R.style.s_true);
            SPUtil.put(this, "PUSH_CHANNEL_STATUS",true);
            // The user id defaults to an empty string if none is stored.
            CloudPushUtil.bindAccount((String)SPUtil.get(context,"USER_ID", ""));
        }
    }

    /**
     * 显示使用的SDK界面
     */
    private void showUseSDK(){
        // Each information page opens CommonWebViewActivity with the page address in the "url"
        // extra.
        Intent i = new Intent(context, CommonWebViewActivity.class);
        i.putExtra("url","http://m.shop.example/NoticeView/Notice?id=151");
        context.startActivity(i);
    }

    /**
     * 显示使用的权限界面
     */
    private void showUsePermission(){
        //使用WebView
        Intent i = new Intent(context, CommonWebViewActivity.class);
        i.putExtra("url","http://m.shop.example/NoticeView/Notice?id=161");
        context.startActivity(i);
    }

    /**
     * 显示隐私政策界面
     */
    private void showPrivacyPolicy(){
        //使用WebView
        Intent i = new Intent(context, CommonWebViewActivity.class);
        i.putExtra("url","http://m.shop.example/Privacy");
        context.startActivity(i);
    }

    /**
     * 显示用户协议界面
     */
    private void showUserAgreement(){
        //使用WebView
        Intent i = new Intent(context, CommonWebViewActivity.class);
        i.putExtra("url","http://m.shop.example/NoticeView/Notice?id=78");
        startActivity(i);
    }


    /**
     * 判断是否设置的有支付密码
     */
    private void getFBitData() {
        dialogUtil.showProgressDialog();
        // If the model is null, no screen opens; the dialog is still dismissed.
        actionClient.getFBitAction().getFbitInfo(new ActionCallbackListener<UserFBitModel>() {
            @Override
            public void onSuccess(UserFBitModel userFBitModel) {
                dialogUtil.dismissProgressDialog();
                if (userFBitModel  != null) {
                    // An existing pay password leads to the modify screen; otherwise the user is
                    // sent to set one up.
                    if (userFBitModel.isHasTransPwd()) {//有支付密码，进行修改
                        SettingPayPwdModifyActivity.show(SettingActivity.this);
                    } else {//设置支付密码
                        SettingPayActivity.show(SettingActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
