/* Stand-in for Captcha (com.luozm.captcha, slider captcha): only the members this app calls; not the real library. */
package com.luozm.captcha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A LinearLayout whose children come from the XML layout; it uses the first SeekBar among them.
 * Releasing the bar at 90% of its range or more passes (onAccess with the drag time in ms); less
 * fails (onFailed with the failure count, or onMaxFailed at the 3rd failure). After either answer
 * the bar is disabled until reset(boolean), which puts it back at 0 and, with true, clears the
 * failure count.
 */
public class Captcha extends LinearLayout {

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    private static final int MAX_FAILED_COUNT = 3;

    private SeekBar seekBar;
    private CaptchaListener listener;
    private int failCount;
    private long startTime;

    public Captcha(Context context) {
        super(context);
    }

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findSeekBar(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                check();
            }
        });
    }

    private static SeekBar findSeekBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            SeekBar found = child instanceof SeekBar ? (SeekBar) child
                    : child instanceof ViewGroup ? findSeekBar((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void check() {
        seekBar.setEnabled(false);
        if (listener == null) {
            return;
        }
        if (seekBar.getProgress() >= seekBar.getMax() * 9 / 10) {
            listener.onAccess(System.currentTimeMillis() - startTime);
        } else if (++failCount >= MAX_FAILED_COUNT) {
            listener.onMaxFailed();
        } else {
            listener.onFailed(failCount);
        }
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void reset(boolean clearFailedCount) {
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
        if (clearFailedCount) {
            failCount = 0;
        }
    }
}
