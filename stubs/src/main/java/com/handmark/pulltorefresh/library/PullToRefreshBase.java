/* Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, the wrapper base): only the members this app calls; not the real library. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps the refreshable view it creates in its constructor. A downward drag of 60dp or more that
 * starts while the view is scrolled to its top starts a refresh; no pull indicator is drawn.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode { DISABLED, PULL_FROM_START }

    public enum State { RESET, REFRESHING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean overScrollEnabled = true;
    private OnRefreshListener<T> onRefreshListener;
    private float downY;
    private boolean pullPossible;
    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addViewInternal(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Adds a child to this wrapper itself, bypassing any addView override of a subclass. */
    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final State getState() {
        return state;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Enters REFRESHING and calls the refresh listener; does nothing while already refreshing. */
    public final void setRefreshing() {
        if (state == State.REFRESHING) {
            return;
        }
        state = State.REFRESHING;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public final void finishRefresh() {
        state = State.RESET;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullPossible = mode != Mode.DISABLED && !refreshableView.canScrollVertically(-1);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullPossible
                && ev.getY() - downY >= 60 * getResources().getDisplayMetrics().density) {
            setRefreshing();
        }
        return super.dispatchTouchEvent(ev);
    }
}
