/* Stand-in for LoadDataLayout (com.ganxin.library, loading-state container): only the members this app calls; not the real library. */
package com.ganxin.library;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Its XML children are the content. LOADING hides them and shows a spinner with "加载中...";
 * SUCCESS (and any other status) shows the content again.
 */
public class LoadDataLayout extends FrameLayout {

    public static final int LOADING = 10;
    public static final int SUCCESS = 11;

    private final LinearLayout loadingView;
    private final TextView loadingText;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new LinearLayout(context);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setText("加载中...");
        loadingView.addView(loadingText);
    }

    public void setStatus(int status) {
        if (loadingView.getParent() == null) {
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility((child == loadingView) == (status == LOADING) ? VISIBLE : GONE);
        }
    }

    /** Takes a colour resource id. */
    public void setLoadingTextColor(int colorRes) {
        loadingText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
