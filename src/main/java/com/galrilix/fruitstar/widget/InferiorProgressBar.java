package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galrilix.core.view.InferiorWhiteProgress;

/**
 * Thin bar showing the defective-fruit rate (次果率) of a product row, in percent.
 */
public class InferiorProgressBar extends InferiorWhiteProgress {

    public InferiorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0xFFEEEEEE, 0xFFFF7A22);
    }
}
