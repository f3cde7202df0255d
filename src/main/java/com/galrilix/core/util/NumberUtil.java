package com.galrilix.core.util;

import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /** Money text: always two decimals with '.', no grouping, half-up, e.g. 82.5 gives "82.50". */
    public static String formatMoney(double money) {
        if (Double.isNaN(money) || Double.isInfinite(money)) {
            return "0.00";
        }
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Limits typed money input (call from onTextChanged): at most two decimals, a leading "." becomes
     * "0." and a leading "0" may only be followed by ".".
     */
    public static void formatMoney(CharSequence s, EditText editText) {
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot >= 0 && text.length() - 1 - dot > 2) {
            text = text.substring(0, dot + 3);
            editText.setText(text);
            editText.setSelection(text.length());
        }
        if (text.trim().equals(".")) {
            text = "0" + text;
            editText.setText(text);
            editText.setSelection(2);
        }
        if (text.startsWith("0") && text.trim().length() > 1 && text.charAt(1) != '.') {
            editText.setText(text.subSequence(0, 1));
            editText.setSelection(1);
        }
    }
}
