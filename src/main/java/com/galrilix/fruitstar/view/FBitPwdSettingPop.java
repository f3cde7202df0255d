/*
 * A full-screen dialog that shows a digital-points balance and collects a six-digit trade password
 * in a FillBlankView. Each time the input reaches six characters, checkPwd sends it through
 * ActionClient's FBit action for validation. A correct password closes the keyboard and locks the
 * field, and a wrong one shows a toast and clears it. The go button passes the current text to
 * OnPwdInputListener and dismisses. The forget link opens SettingForgetPayPwdActivity, and
 * showPopupWindow opens the keyboard before showing the window.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.my.SettingForgetPayPwdActivity;
import com.xw.repo.fillblankview.FillBlankView;

/**
 * 数字积分交易密码设置
 */
public class FBitPwdSettingPop extends PopupWindow implements View.OnClickListener, TextWatcher {
    private Context context;
    private OnPwdInputListener listener;

    public void setListener(OnPwdInputListener listener) {
        this.listener = listener;
    }

    private TextView fBitTv;
    private FillBlankView pwdLayout;
    private ActionClient actionClient;

    public FBitPwdSettingPop(Context context, ActionClient actionClient) {
        super(context);
        this.context = context;
        this.actionClient = actionClient;
        iniPop(context);
    }

    private void iniPop(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_f_bit_pwd_setting, null);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        // ADJUST_RESIZE makes the keyboard resize the window rather than draw over its content.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(view);
        update();
        initView(view);
    }

    private void initView(View view) {
        fBitTv = (TextView) view.findViewById(R.id.tv_f_bit);
        view.findViewById(R.id.img_close).setOnClickListener(this);
        view.findViewById(R.id.btn_goto).setOnClickListener(this);
        pwdLayout = (FillBlankView) view.findViewById(R.id.layout_pwd);
        pwdLayout.addTextChangedListener(this);
        view.findViewById(R.id.tv_pwd_forget).setOnClickListener(this);
    }

    /**
     * Returns this so it can be chained, as in setFBit(value).showPopupWindow(parent). The
     * displayed format is whatever NumberUtil.formatMoney produces.
     */
    public FBitPwdSettingPop setFBit(double value) {
        fBitTv.setText(NumberUtil.formatMoney(value));
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.btn_goto:
                if (listener != null) {
                    // Sends whatever is currently in the field, whether or not checkPwd has
                    // confirmed it.
                    listener.onPwdSure(pwdLayout.getText().toString());
                }
                dismiss();
                break;
            case R.id.tv_pwd_forget:
                // The activity is launched from the popup's context, and the popup is dismissed
                // right after.
                SettingForgetPayPwdActivity.show(context);
                dismiss();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Triggers only at exactly six characters, so typing the sixth digit starts one check.
        // Clearing the field after a wrong answer drops the length to 0, which does not trigger
        // another check.
        if (s.length() == 6) {
            checkPwd(s.toString());
        }
    }

    private void checkPwd(String pwd) {
        actionClient.getFBitAction().validTranPwd(pwd, new ActionCallbackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    KeyBoardUtil.closeKeybord(pwdLayout, context);
                    // Disabling the field blocks further edits, so no second check can start after
                    // a correct password.
                    pwdLayout.setEnabled(false);
                } else {
                    T.showShort(context, "密码输入错误，请重试");
                    // Clearing the field lets the user retype from the first box.
                    pwdLayout.setText("");
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
               // A request error only shows the message and keeps the typed text. Because the
               // length stays at six, no new check runs until the user edits the field.
               T.showShort(context,message);
            }
        });
    }

    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            // The keyboard is requested for pwdLayout before showAtLocation puts the window on
            // screen.
            KeyBoardUtil.openKeybord(pwdLayout, context);
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public interface OnPwdInputListener {
        void onPwdSure(String pwd);
    }
}
