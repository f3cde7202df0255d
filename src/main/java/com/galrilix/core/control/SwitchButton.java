/*
 * Keeps two values apart: state changes at once, while position follows it through an animator and
 * is all onDraw reads. A tap flows from onTouchEvent to performClick, which toggles directly or
 * hands the choice to the listener. setState and toggleSwitch both cancel any running animation
 * first, so only one animation writes position at a time.
 */
package com.galrilix.core.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS-style on/off switch. getState() is STATE_SWITCH_ON (4) when on, STATE_SWITCH_OFF (1) when
 * off. With an OnStateChangedListener a tap only asks for the change (toggleToOn/toggleToOff) and
 * the listener applies it with toggleSwitch; without one a tap toggles the switch.
 */
public class SwitchButton extends View {

    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    private static final int COLOR_ON = 0xFFFF6633;
    private static final int COLOR_OFF = 0xFFE5E5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The logical state; it can differ from the drawn position while an animation runs.
     */
    private int state = STATE_SWITCH_OFF;
    /** Thumb position, 0 (off, left) to 1 (on, right). */
    private float position;
    private ValueAnimator animator;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public int getState() {
        return state;
    }

    /** Sets the state at once, without calling the listener. */
    public void setState(boolean isOn) {
        // Cancelled first so a running animation does not overwrite the position just set.
        if (animator != null) {
            animator.cancel();
        }
        state = isOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        position = isOn ? 1 : 0;
        invalidate();
    }

    /** Moves the switch to on or off (animated); getState() reports the new state at once. */
    public void toggleSwitch(boolean isOn) {
        // State is set before animating, so getState and a second tap during the animation see the
        // new state.
        state = isOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current position; e.g. stopped at 0.4 on the way on, turning off
        // animates 0.4 to 0 over the full 200 ms.
        animator = ValueAnimator.ofFloat(position, isOn ? 1 : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // Returning true on down is what makes the view receive the matching up.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // A release outside the view does nothing, so the user can slide off to cancel.
                if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // Runs any click listener and the accessibility click before the toggle logic.
        boolean handled = super.performClick();
        // Based on state, which already holds the target of a running animation, so quick taps
        // alternate properly.
        boolean toOn = state != STATE_SWITCH_ON;
        if (listener == null) {
            toggleSwitch(toOn);
        } else if (toOn) {
            // The listener must call toggleSwitch or setState itself, or nothing changes.
            listener.toggleToOn();
        } else {
            listener.toggleToOff();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default 51 x 31 dp; resolveSize still honours an exact or smaller limit from the parent.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A corner radius of half the height gives the track round ends.
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, position));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb is inset by 6% of the height; e.g. h 93 px gives a thumb radius of 46.5 - 5.58
        // = 40.92.
        float border = h * 0.06f;
        float thumbRadius = radius - border;
        // The thumb centre moves from left + radius to left + w - radius; e.g. w 153, h 93 gives
        // 46.5 to 106.5.
        float cx = left + radius + (w - h) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    /**
     * Linear blend per channel, truncated; e.g. red 229 to 255 at f 0.5 gives 242.
     */
    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
