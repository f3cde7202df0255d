/*
 * Login screen: on creation it unbinds the push account, checks for an app update and prefills the
 * last account used. toLogin requires the agreement checkbox to be ticked, calls loginIn, and
 * stores session values through SPUtil. It then runs InitDBTask through initDB, and toMain opens
 * MainActivity and finishes this screen. One progress dialog stays up from login through data
 * initialisation and is dismissed on either failure or in toMain. The update check can show a
 * dialog with no way to skip when the installed version is below the server's minimum version.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.InitDBTask;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.PermissionUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.UpdateService;
import com.galrilix.fruitstar.util.CloudPushUtil;
import com.galrilix.model.LoginRtnRtModel;
import com.galrilix.model.UpdateVersionModel;

/**
 * 登录页面
 */
public class LoginActivity extends FBaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private Button loginBtn;
    private EditText phoneEdt;
    private EditText passwordEdt;
    private ImageButton showPasswordBtn;
    private CheckBox protocolChk;
    private TextView agreementTv;
    private TextView privacyPolicyTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //推送解绑
        CloudPushUtil.unBindAccount();
        // The update callback uses only the context, resources and dialogs, not the fields set in
        // initView, so it can be started before the views are bound.
        checkVersion();
        initView();
        initListener();
    }

    private void initListener() {
        showPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same visible/masked toggle as the password reset screen, keeping the
                // caret at the end after the input type changes.
                if(passwordEdt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    showPasswordBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_input_hide));
                    passwordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                else{
                    showPasswordBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_input_show));
                    passwordEdt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                CharSequence text = passwordEdt.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        agreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text link opens the shared web view screen, passing the page address under
                // the "url" extra key.
                Intent intent = new Intent(LoginActivity.this, CommonWebViewActivity.class);
                intent.putExtra("url", "http://m.shop-portal.example/NoticeView/Notice?id=78");
                startActivity(intent);
            }
        });

        privacyPolicyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CommonWebViewActivity.class);
                intent.putExtra("url", "http://m.shop-portal.example/Privacy");
                startActivity(intent);
            }
        });
    }

    private void initView() {
        phoneEdt = (EditText) findViewById(R.id.edt_account);
        passwordEdt = (EditText) findViewById(R.id.edt_password);
        // Defaults to an empty string when nothing is stored; the key is written only after a
        // successful login, so the field shows the last account that logged in.
        String lastLoginUser = (String) SPUtil.get(context,"LAST_LOGIN_USER","");
        phoneEdt.setText(lastLoginUser);
        loginBtn = (Button) findViewById(R.id.btn_login);
        showPasswordBtn = (ImageButton) findViewById(R.id.btn_show_password);
        protocolChk = (CheckBox) findViewById(R.id.chk_protocol);
        agreementTv = (TextView) findViewById(R.id.id_tv_user_agreement);
        privacyPolicyTxt = (TextView) findViewById(R.id.txt_privacy_policy);
    }

    private void checkVersion(){
        actionClient.getUpdateAction().checkVersion(getResources().getString(R.string.check_update_url), new ActionCallbackListener<UpdateVersionModel>() {
            @Override
            public void onSuccess(final UpdateVersionModel data) {
                // A null result means there is nothing to show, so no dialog appears and login
                // proceeds as usual.
                if(data==null){
                    return;
                }
                // The update dialog appears only when StringUtil.isNewVersion reports that the
                // server version is newer than the installed one.
                if(StringUtil.isNewVersion(context,data.getVersion())){
                    AlertDialog alertDialog = new AlertDialog(LoginActivity.this).builder();
                    alertDialog.setTitle("新版" +
                            "更新").setMsg(Html.fromHtml(data.getUpdates()).toString()).setCancelable(false).setPositiveButton("马上升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without storage permission, the download starts only in the
                            // permission callback; otherwise it starts at once. Both paths send
                            // the same extras: apkUrl, built as the update_url resource plus the
                            // file name, and fileLength.
                            if(!PermissionUtil.hasStoragePermission(context)){
                                PermissionUtil.applyStoragePermission(context, new PermissionUtil.PromiseListener() {
                                    @Override
                                    public void then() {
                                        Intent intent =new Intent(context, UpdateService.class);
                                        intent.putExtra("apkUrl",getResources().getString(R.string.update_url)+data.getFileName());
                                        intent.putExtra("fileLength",data.getLength());
                                        startService(intent);

                                    }
                                });
                            }else {
                                Intent intent =new Intent(context,UpdateService.class);
                                intent.putExtra("apkUrl",getResources().getString(R.string.update_url)+data.getFileName());
                                intent.putExtra("fileLength",data.getLength());
                                startService(intent);
                            }
                        }
                    });
                    // The "later" button is added only when the minimum version is not newer than
                    // the installed one. For example, with 2.0 installed and a minimum of 2.1,
                    // isNewVersion is true, so no skip button appears, and setCancelable(false)
                    // leaves upgrading as the only choice.
                    if (!StringUtil.isNewVersion(context, data.getMinVersion())) {
                        alertDialog.setNegativeButton("以后再说", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                    alertDialog.show();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void toLogin(View view) {
        // When the box is unticked, a notice is shown and the method returns before any request or
        // progress dialog.
        if(!protocolChk.isChecked()){
            new AlertDialog(LoginActivity.this).builder().setMsg("请先阅读并同意《用户协议》和《隐私声明》").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }
        final String loginName=phoneEdt.getText().toString();
        final String password=passwordEdt.getText().toString();
        // This dialog is not dismissed on login success; it stays through initDB and is closed by
        // a failure handler or by toMain.
        dialogUtil.showProgressDialog("正在登录...");
        actionClient.getUserAction().loginIn(loginName, password, new ActionCallbackListener<LoginRtnRtModel>() {
            @Override
            public void onSuccess(LoginRtnRtModel data) {
                // USER_ID is stored as an empty string when data is null. The avatar and name are
                // written only for non-null data, so in that case any previously stored values are
                // left as they were.
                SPUtil.put(context, "USER_LOGIN_IN", true);
                SPUtil.put(context,"LAST_LOGIN_USER",loginName);
                // 用户id
                SPUtil.put(context, "USER_ID", data != null ? data.getUserId()+"" : "");
                SPUtil.put(context, "firstIn", true);
                SPUtil.put(context,"SHOW_PROTOCOL",false);
                if (data != null) {
                    // 用户头像
                    SPUtil.put(context, "USER_HEAD", data.getImgUrl());
                    //用户名
                    SPUtil.put(context,"USER_NAME",data.getName());
                }
                // 初始化数据后跳转到主页
                initDB();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                // Failure leaves this screen in place and offers a direct route to the password
                // reset screen.
                new AlertDialog(LoginActivity.this).builder().setTitle("登录失败").setMsg(message).setNegativeButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("找回密码", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ForgetPasswordActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        });
    }

    private void initDB(){
        dialogUtil.showProgressDialog("正在初始化数据...");
        // Initialisation runs only after Start is called; success goes to toMain, and failure
        // closes the progress dialog and shows the message while staying on this screen.
        InitDBTask initDBTask=new InitDBTask(actionClient,new ActionCallbackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                toMain();
            }
            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
        initDBTask.Start();
    }

    /**
     * Closes the progress dialog left open since login, and finishes this activity so that going
     * back from the main screen does not return here.
     */
    private void toMain(){
        dialogUtil.dismissProgressDialog();
        Intent intent=new Intent(context,MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void toRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * A non-cancelable confirmation, so one of the two buttons must be chosen; only "找回密码" opens
     * the reset screen.
     */
    public void toForgetPassword(View view) {
        new AlertDialog(this).builder().setMsg("亲，你忘记密码了么？").setCancelable(false).setNegativeButton("我没忘", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setPositiveButton("找回密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        }).show();
    }
}
