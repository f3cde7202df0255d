/*
 * Shows a text in a TextView with one or two drawable icons in front of it; each icon replaces a
 * tab character put before the text, through a span that centers the image on the line.
 */
package com.galrilix.fruitstar.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.TextView;

import com.galrilix.core.control.CenterAlignImageSpan;

public class IconTextUtil {

    public static void setText(Context context, TextView view, String text, int res) {
        SpannableString spannable = null;
        spannable = new SpannableString("\t" + text);
        Drawable dra = context.getResources().getDrawable(res);
        // An image span measures and draws the drawable by its bounds, so without setting them to
        // the intrinsic size the icon would take no space.
        dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
        CenterAlignImageSpan span = new CenterAlignImageSpan(dra);
        spannable.setSpan(span, 0, 1, 1);
        view.setText(spannable);
    }

    public static void setTextOther(Context context, TextView view, String text, int res1, int res2) {
        SpannableString spannable = null;
        // Two tabs hold the two icons: the span at 0..1 gets res1 and the span at 1..2 gets res2,
        // so for text "Fresh" the view shows icon1, icon2, then "Fresh".
        spannable = new SpannableString("\t\t" + text);
        Drawable dra = context.getResources().getDrawable(res1);
        dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight());
        CenterAlignImageSpan span = new CenterAlignImageSpan(dra);
        spannable.setSpan(span, 0, 1, 1);

        Drawable dra2 = context.getResources().getDrawable(res2);
        dra2.setBounds(0, 0, dra2.getIntrinsicWidth(), dra2.getIntrinsicHeight());
        CenterAlignImageSpan span2 = new CenterAlignImageSpan(dra2);
        spannable.setSpan(span2, 1, 2, 1);
        view.setText(spannable);
    }
}
