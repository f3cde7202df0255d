/*
 * Presents the third-party slider Captcha view in a full-screen popup and reports only a
 * successful verification, through OnListener.success. The constructor hides the Captcha view's
 * built-in refresh icon and strips the seek bar's padding. It replaces that icon with its own
 * image, which spins once and then resets the puzzle. A failure resets the puzzle and shows a
 * toast. The strings returned from the Captcha callbacks are handed back to that library. Tapping
 * the outer layout dismisses the window, and showPopupWindow toggles it.
 */
package com.galrilix.fruitstar.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galrilix.fruitstar.R;
import com.luozm.captcha.Captcha;

public class CaptchaPopupWindow extends PopupWindow {
    private Context context;
    private OnListener listener;
    private Captcha mCaptcha;

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public CaptchaPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPop();
    }

    private void initPop() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popupwindow_captcha, null);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        setFocusable(true);
        // Unlike the other dialogs in this package, this one lets an outside touch dismiss it.
        setOutsideTouchable(true);
        setContentView(view);
        update();
        LinearLayout llClose = (LinearLayout) view.findViewById(R.id.id_ll_pop);
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mCaptcha = (Captcha) view.findViewById(R.id.captCha);
        ImageView refreshImg = (ImageView) view.findViewById(R.id.img_refresh);
        refreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset runs in onAnimationEnd, so a new puzzle appears only after the 500 ms,
                // 360-degree spin finishes. A cancelled spin does not reset the puzzle.
                view.animate().rotationBy(360).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {}
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mCaptcha.reset(true);
                    }
                    @Override
                    public void onAnimationCancel(Animator animator) {}
                    @Override
                    public void onAnimationRepeat(Animator animator) {}
                });
            }
        });
        // The library's own refresh icon is looked up inside the Captcha view and hidden, leaving
        // the rotating refresh image above as the only refresh control.
        ImageView imgRefresh = (ImageView) mCaptcha.findViewById(R.id.refresh);
        imgRefresh.setVisibility(View.GONE);
        SeekBar seekBar = (SeekBar) mCaptcha.findViewById(R.id.seekbar);
        seekBar.setPadding(0, 0, 0, 0);
        mCaptcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                // The listener is notified before the message string is returned. The window is
                // not dismissed here, so closing it is left to the listener or the outer layout.
                if (listener != null) {
                    listener.success();
                }
                return "验证通过,耗时" + time + "毫秒";
            }

            @Override
            public String onFailed(int count) {
                // Called with false, unlike the refresh image and resetCaptcha, which both pass
                // true.
                mCaptcha.reset(false);
                Toast.makeText(context,"验证失败",Toast.LENGTH_SHORT).show();
                return "验证失败,已失败" + count + "次";
            }

            @Override
            public String onMaxFailed() {
                // No reset happens here, so after the final failure the puzzle stays as the
                // library leaves it.
                Toast.makeText(context,"验证超过次数，你的帐号被封锁",Toast.LENGTH_SHORT).show();
                return "验证失败,帐号已封锁";
            }
        });
    }

    /**
     * Makes the same reset(true) call that the refresh image makes after its spin.
     */
    public void resetCaptcha() {
        mCaptcha.reset(true);
    }

    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }


    public interface OnListener{
        void success();
    }

}
