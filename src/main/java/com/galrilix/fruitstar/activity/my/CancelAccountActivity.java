/*
 * Deletes the signed-in account once the user has ticked the agreement box. A text link opens the
 * notice page in CommonWebViewActivity. The delete button checks the box and calls cancelAccount
 * with the button disabled and a progress dialog up. A successful call shows a confirmation
 * dialog; its button closes the collected activities, unbinds the push account, clears the
 * logged-in flag and opens LoginActivity.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.DialogUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.CommonWebViewActivity;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.util.CloudPushUtil;

/**
 * 注销账号
 */
public class CancelAccountActivity extends FBaseActivity {

    private CheckBox protocolChk;
    private Button deleteBtn;
    private TextView deleteUserTxt;

    public static void show(Context context){
        Intent intent = new Intent(context, CancelAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_account);

        initView();
        initListener();
    }

    private void initView() {
        initTitleBar("注销账号");
        protocolChk = (CheckBox) findViewById(R.id.chk_protocol);
        deleteBtn = (Button) findViewById(R.id.btn_delete);
        deleteUserTxt = (TextView) findViewById(R.id.txt_delete_user);

    }

    private void initListener(){
        deleteUserTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CancelAccountActivity.this, CommonWebViewActivity.class);
                // The web view screen receives the page address through the "url" extra.
                intent.putExtra("url","http://m.orchard-market.example/NoticeView/Notice?id=149");
                startActivity(intent);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete(v);
            }
        });
    }

    private void onDelete(View v) {

        // Without the tick, an alert asks the user to agree first and returns before any request;
        // its button only closes the alert.
        if( !protocolChk.isChecked() ){
            new AlertDialog(this).builder().setMsg("请先阅读并同意《账号注销重要提醒》")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

            return ;
        }

        // Disabled while the request runs so a second tap cannot send another cancellation; each
        // callback enables it again.
        deleteBtn.setEnabled(false );

        dialogUtil.showProgressDialog();

        actionClient.getPersonInfoAction().cancelAccount(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                dialogUtil.dismissProgressDialog();
                deleteBtn.setEnabled(true);

                cancelAccountSuccess(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dialogUtil.dismissProgressDialog();
                deleteBtn.setEnabled(true);

                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void cancelAccountSuccess(String msg){

        // The logout steps run only when the user confirms the success dialog, not as soon as the
        // request returns.
        dialogUtil.showSuccessConfirmDialog("注销成功", new DialogUtil.ConfirmButtonListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                // Closing the collected screens before starting LoginActivity leaves the login
                // screen in front with the account pages gone.
                ActivityCollector.finishAll();


                CloudPushUtil.unBindAccount();

                // Setting USER_LOGIN_IN to false records that no user is signed in any more.
                SPUtil.put(context, "USER_LOGIN_IN", false );

                Intent intent = new Intent(CancelAccountActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });

    }
}
