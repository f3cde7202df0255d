package com.galrilix.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper. Works with any context (activity, service or application).
 */
public class T {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
