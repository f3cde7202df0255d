/*
 * Uses the BasePopupWindow library to prompt the user to set a trade password. The close icon only
 * dismisses, while the go button hands this popup to OnSetPwdPopShow and then dismisses. The
 * layout comes from onCreatePopupView, and rl_content is returned as the view for the library to
 * animate.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.galrilix.fruitstar.R;

import razerdp.basepopup.BasePopupWindow;

public class FBitPwdSettingNotifyPop extends BasePopupWindow implements View.OnClickListener {
    private OnSetPwdPopShow listener;

    public void setListener(OnSetPwdPopShow listener) {
        this.listener = listener;
    }

    public FBitPwdSettingNotifyPop(Context context) {
        super(context);
        // The click targets are looked up only after super(context), which is where the library
        // builds the popup view from onCreatePopupView.
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.btn_goto).setOnClickListener(this);
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.pop_f_bit_pwd_setting_notify);
    }

    @Override
    public View initAnimaView() {
        return findViewById(R.id.rl_content);
    }

    @Override
    protected Animation initShowAnimation() {
        // Returning null means the popup appears without a show animation.
        return null;
    }

    @Override
    public void showPopupWindow(View view) {
        super.showPopupWindow(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.btn_goto:
                if (listener != null) {
                    // The listener receives this popup before dismiss runs, so it can still act on
                    // it.
                    listener.onShow(this);
                }
                dismiss();
                break;
        }
    }
    public interface OnSetPwdPopShow {
        void onShow(FBitPwdSettingNotifyPop pop);
    }
}
