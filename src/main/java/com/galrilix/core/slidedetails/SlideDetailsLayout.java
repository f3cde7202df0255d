/*
 * The whole state is offset: onLayout places the first two children one above the other, shifted
 * up by it. onInterceptTouchEvent takes a vertical drag from the children only when the current
 * page cannot scroll further that way; onTouchEvent then moves offset with the finger and, on
 * release, hands the choice of page to moveTo. moveTo sets status at once and animates offset, and
 * the listener hears of a status change when the move ends. lastY is shared by both touch methods
 * so a drag continues without a jump.
 */
package com.galrilix.core.slidedetails;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages stacked vertically, each as tall as this layout: the front page (first child) and the
 * details (second child). Pulling up past the end of the front page, or smoothOpen, slides the
 * details in; pulling down at the top of the details, or smoothClose, slides them out. A drag that
 * passes a fifth of the height switches the page, a shorter one springs back.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status {
        OPEN, CLOSE
    }

    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }

    /**
     * E.g. height 1000: a 250 px drag switches the page, 150 px springs back.
     */
    private static final float SWITCH_PERCENT = 0.2f;
    private static final long DURATION = 300;

    private final int touchSlop;
    private Status status = Status.CLOSE;
    /** How far the pages have moved up: 0 shows the front page, the height shows the details. */
    private float offset;
    private float downX;
    private float downY;
    /**
     * Last finger y, set in both touch methods so each move applies only the change since the
     * previous event.
     */
    private float lastY;
    private ValueAnimator animator;
    private OnSlideDetailsListener listener;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    public void smoothOpen(boolean smooth) {
        // Before the first layout getHeight() is 0; onLayout then moves the offset to the real
        // height.
        moveTo(getHeight(), Status.OPEN, smooth);
    }

    public void smoothClose(boolean smooth) {
        moveTo(0, Status.CLOSE, smooth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes its size from the parent's specs, then forces each child to that exact
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // When the size changes while open and not animating, the details are kept fully shown at
        // the new height.
        if (changed && status == Status.OPEN && (animator == null || !animator.isRunning())) {
            offset = height;
        }
        // E.g. height 1000, offset 300: the front page spans -300 to 700, the details 700 to 1700.
        int top = -(int) offset;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, top, width, top + height);
            top += height;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while a switch animates, or with fewer than two pages.
        if (getChildCount() < 2 || (animator != null && animator.isRunning())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // Waits until the drag passes the touch slop and is more vertical than horizontal.
                if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                // The drag continues in onTouchEvent from this point, not from the down point.
                lastY = ev.getY();
                if (status == Status.CLOSE) {
                    // On the front page, an upward drag is taken only once the page can scroll no
                    // further down.
                    return dy < 0 && !canScroll(getChildAt(0), 1);
                }
                // On the details, a downward drag is taken only once they are scrolled to the top.
                return dy > 0 && !canScroll(getChildAt(1), -1);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event, so the drag starts here.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta, raising the offset; the clamp keeps
                // it within 0 and the height.
                float delta = lastY - ev.getY();
                lastY = ev.getY();
                offset = Math.max(0, Math.min(getHeight(), offset + delta));
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The distance dragged away from the current page, whichever it is.
                float moved = status == Status.CLOSE ? offset : getHeight() - offset;
                boolean switchPage = moved > getHeight() * SWITCH_PERCENT;
                if (status == Status.CLOSE) {
                    moveTo(switchPage ? getHeight() : 0, switchPage ? Status.OPEN : Status.CLOSE, true);
                } else {
                    moveTo(switchPage ? 0 : getHeight(), switchPage ? Status.CLOSE : Status.OPEN, true);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Status changes at once so touch handling and layout use the new page during the animation.
     */
    private void moveTo(float target, final Status newStatus, boolean smooth) {
        if (animator != null) {
            animator.cancel();
        }
        final boolean changed = newStatus != status;
        status = newStatus;
        // Jumps with no animation when asked, or when there is no height to animate over yet.
        if (!smooth || getHeight() == 0) {
            offset = target;
            requestLayout();
            notifyStatus(changed);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyStatus(changed);
            }
        });
        animator.start();
    }

    private void notifyStatus(boolean changed) {
        if (changed && listener != null) {
            listener.onStatucChanged(status);
        }
    }

    /** Whether the view, or a visible view inside it, can still scroll in the direction (1 down, -1 up). */
    private static boolean canScroll(View view, int direction) {
        // A negative direction checks scrolling up, a positive one down.
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Searches nested views so a list inside a wrapper still counts; hidden views are
                // skipped.
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
