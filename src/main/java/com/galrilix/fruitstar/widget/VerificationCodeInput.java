/*
 * Limits an EditText to number input of at most CODE_LENGTH characters through a length filter and
 * watches every text change. When the text reaches exactly that length, the current listener, if
 * any, receives it. clearText empties the field, which does not fire the listener because the
 * length is then 0.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for an SMS code of CODE_LENGTH digits. Once the last digit is typed the listener gets the
 * whole code.
 */
public class VerificationCodeInput extends EditText {

    public static final int CODE_LENGTH = 6;

    private Listener listener;

    public interface Listener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires again each time the text returns to full length, for example after
                // deleting and retyping the last digit.
                if (s.length() == CODE_LENGTH && listener != null) {
                    listener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    public void clearText() {
        setText("");
    }
}
