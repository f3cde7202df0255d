/*
 * Shows or hides the clear icon by swapping only the right compound drawable, from the focus
 * callback and from text changes while focused. The touch handler treats a non-null right drawable
 * as "icon visible", so these three places share that one signal. The view registers itself as its
 * own focus listener; setOnFocusChangeListener is not overridden, so a later call from outside
 * replaces it and the icon stops following focus.
 */
package com.galrilix.core.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galrilix.core.R;

/**
 * EditText with a clear icon at its right end, shown while it has the focus and holds text. Tapping
 * the icon empties the field and calls the OnClearClickListener. The icon is the right compound
 * drawable from XML (drawableRight), or the library's own.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;
    private boolean hasFocus;
    private OnClearClickListener onClearClickListener;

    public interface OnClearClickListener {
        void onClear();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the compound drawables is the right one (left, top, right, bottom).
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(R.drawable.core_icon_clear);
        }
        // setCompoundDrawables draws with the bounds as set, so they must be given here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Hidden at first: the field has neither focus nor text yet.
        setClearIconVisible(false);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setOnClearClickListener(OnClearClickListener listener) {
        this.onClearClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon zone runs from where the right padding area begins to the inner edge of the
            // plain padding; e.g. width 600, padding 10, total right padding 70 means x between
            // 530 and 590.
            int right = getWidth() - getTotalPaddingRight();
            if (event.getX() > right && event.getX() < getWidth() - getPaddingRight()) {
                // Clearing fires onTextChanged, which hides the icon while focused.
                setText("");
                if (onClearClickListener != null) {
                    onClearClickListener.onClear();
                }
                // Consumed so the tap does not also move the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && length() > 0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Without focus, text set from code leaves the icon as it is.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
