/* Stand-in for FillBlankView (com.xw.repo.fillblankview, boxed PIN input): only the members this app calls; not the real library. */
package com.xw.repo.fillblankview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/** A plain EditText that takes at most 6 characters (the real view draws them as 6 boxes). */
public class FillBlankView extends EditText {

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
