/*
 * Changes the account password from three fields: the current password, the new one and its
 * confirmation. A tap on the modify button trims all three, disables the button and runs surePwd,
 * which stops at the first problem and shows it in a dialog. Only when every check passes is the
 * change sent through the person-info action. Success shows a toast and closes the screen, and
 * failure shows the server message in a dialog. The button is enabled again on every path that
 * leaves the screen open, so it cannot be tapped again while a request is pending.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.fruitstar.R;

//修改密码

public class ModifyPwdActivity extends FBaseActivity{

    private static final String TAG = ModifyPwdActivity.class.getSimpleName();

    private EditText oldPwdEdt,newPwdEdt,sureNewPwdEdt;
    private Button modifyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initView();
        initListener();
    }

    private void initView() {
        initTitleBar("修改密码");
        oldPwdEdt = (EditText) findViewById(R.id.edt_now_password);
        newPwdEdt=(EditText) findViewById(R.id.edt_new_password);
        sureNewPwdEdt = (EditText) findViewById(R.id.edt_sure_new_password);
        modifyBtn = (Button) findViewById(R.id.btn_modify);
    }

    private void initListener() {
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyPwd();
            }
        });
    }

    private void modifyPwd() {
        String oldPwd= oldPwdEdt.getText().toString().trim();
        final String newPwd=newPwdEdt.getText().toString().trim();
        String sureNewPwd=sureNewPwdEdt.getText().toString().trim();
        // Disabled before validation; each failing branch in surePwd and onFailure enables it
        // again, and on success it stays disabled because the screen finishes.
        modifyBtn.setEnabled(false);
        if(surePwd(oldPwd,newPwd,sureNewPwd)){
            actionClient.getPersonInfoAction().modifyPwd(oldPwd, newPwd, new ActionCallbackListener<String>() {
                @Override
                public void onSuccess(String data) {
                    Toast.makeText(context,"修改密码成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    new AlertDialog(ModifyPwdActivity.this).builder().setTitle("修改密码失败").setMsg(message).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    modifyBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * Checks run in this order: current password filled, new password filled, confirmation filled,
     * then new equals confirmation. Example: old "a", new "b", confirmation "c" passes the three
     * empty checks and fails the match. The current password is never compared with the new one.
     */
    private boolean surePwd(String oldPwd,String newPwd,String sureNewPwd){
        if(TextUtils.isEmpty(oldPwd)){
            new AlertDialog(this).builder().setMsg("原密码为空").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            modifyBtn.setEnabled(true);
            return false;
        }
        if(TextUtils.isEmpty(newPwd)){
            new AlertDialog(this).builder().setMsg("新密码为空").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            modifyBtn.setEnabled(true);
            return false;
        }
        if(TextUtils.isEmpty(sureNewPwd)){
            new AlertDialog(this).builder().setMsg("确认密码未填写").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            modifyBtn.setEnabled(true);
            return false;
        }
        // Both values were trimmed by the caller, so "abc " and "abc" match.
        if(!(newPwd.equals(sureNewPwd))){
            new AlertDialog(this).builder().setMsg("请确认两次密码输入相同后重试").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            modifyBtn.setEnabled(true);
            return false;
        }
        return true;
    }
}
