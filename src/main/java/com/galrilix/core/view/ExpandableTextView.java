/*
 * Folds long text to three lines with a tap toggle. setText marks a pending relayout; the next
 * measure pass measures the text at full length and, only when it exceeds three lines, caps it and
 * shows the toggle; taps then flip between three lines and all lines.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text that shows its first lines with a "展开" toggle when it is longer; "收起" folds it again.
 * setText starts folded, so recycled list rows show new text folded.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 3;

    private TextView contentTv;
    private TextView toggleTv;
    private boolean collapsed = true;
    private boolean relayout;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentTv = new TextView(context);
        contentTv.setTextColor(0xFF666666);
        contentTv.setTextSize(13);
        toggleTv = new TextView(context);
        toggleTv.setTextColor(0xFFFF6633);
        toggleTv.setTextSize(13);
        toggleTv.setVisibility(GONE);
        toggleTv.setOnClickListener(this);
        addView(contentTv);
        addView(toggleTv);
    }

    public void setText(CharSequence text) {
        collapsed = true;
        relayout = true;
        contentTv.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        contentTv.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        toggleTv.setText(collapsed ? "展开" : "收起");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside the pass right after setText, measuring is plain, so toggling does not re-run
        // the line check.
        if (!relayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the full text first to learn whether it needs folding.
        toggleTv.setVisibility(GONE);
        contentTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Up to three lines: the toggle stays hidden and the first measure stands, e.g. two lines
        // of text show no 展开.
        if (contentTv.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        contentTv.setMaxLines(MAX_COLLAPSED_LINES);
        toggleTv.setText("展开");
        toggleTv.setVisibility(VISIBLE);
        // Second pass so the sizes reflect the three-line cap and the now visible toggle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
