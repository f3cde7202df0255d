/*
 * Settings screen for a visitor who has not signed in. Four rows each open a fixed web page
 * through an ACTION_VIEW intent, and a login button hands off to UserLoginUtil. The activity
 * handles every click in one onClick that switches on the view id. The login path closes this
 * screen with no transition animation.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.util.UserLoginUtil;

/**
 * 游客设置页面
 */

public class GuestSettingActivity extends FBaseActivity implements View.OnClickListener {

    RelativeLayout privacyPolicyRl;
    RelativeLayout userAgreementRl;
    RelativeLayout usePermissionRl;
    RelativeLayout useSDKRl;

    public static void show(Context context) {
        Intent intent = new Intent(context, GuestSettingActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_setting);

        initView();
    }

    private void initView() {
        initTitleBar("设置");

        // Kept as a local because it is only needed to attach the click listener.
        Button id_btn_login = (Button) findViewById(R.id.id_btn_login);
        privacyPolicyRl = (RelativeLayout) findViewById(R.id.rl_privacy_policy);
        userAgreementRl = (RelativeLayout) findViewById(R.id.rl_user_agreement);
        usePermissionRl = (RelativeLayout) findViewById(R.id.rl_use_permission);
        useSDKRl = (RelativeLayout) findViewById(R.id.rl_use_sdk);



        id_btn_login.setOnClickListener(this);
        privacyPolicyRl.setOnClickListener(this);
        userAgreementRl.setOnClickListener(this);
        usePermissionRl.setOnClickListener(this);
        useSDKRl.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // An id not listed here falls through the switch and does nothing.
        switch (v.getId()){
            case R.id.rl_use_sdk:
                showUseSDK();
                break;
            case R.id.rl_use_permission:
                showUsePermission();
                break;
            case R.id.rl_privacy_policy:
                showPrivacyPolicy();
                break;
            case R.id.rl_user_agreement:
                showUserAgreement();
                break;

            case R.id.id_btn_login:
                UserLoginUtil.get(this).toLogin();
                // Passing 0, 0 turns off the transition, so the login screen appears without this
                // one animating away.
                overridePendingTransition(0, 0);
                finish();
                break;


        }
    }


    /**
     * Each show method builds an ACTION_VIEW intent for an http address, so Android picks an app
     * that can open it; if none is installed, startActivity throws ActivityNotFoundException.
     */
    private void showUseSDK() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://m.orchard-market.example/NoticeView/Notice?id=151"));
        context.startActivity(intent);
    }

    private void showUsePermission() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://m.orchard-market.example/NoticeView/Notice?id=161"));
        context.startActivity(intent);
    }


    private void showPrivacyPolicy() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://m.orchard-market.example/Privacy"));
        context.startActivity(intent);

    }

    private void showUserAgreement() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://m.orchard-market.example/NoticeView/Notice?id=78"));
        context.startActivity(intent);
    }
}
