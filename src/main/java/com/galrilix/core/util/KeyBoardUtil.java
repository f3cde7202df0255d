package com.galrilix.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Soft keyboard helper (the method names keep the library's spelling). */
public class KeyBoardUtil {

    /** Hides the keyboard of the activity's window, whichever view has the focus. */
    public static void hideSoftKeybord(Activity activity) {
        View focus = activity.getCurrentFocus();
        IBinder token = focus != null ? focus.getWindowToken()
                : activity.getWindow().getDecorView().getWindowToken();
        if (token != null) {
            imm(activity).hideSoftInputFromWindow(token, 0);
        }
    }

    /** Focuses the field and brings the keyboard up (once the field is attached to a window). */
    public static void openKeybord(final EditText editText, Context context) {
        final InputMethodManager imm = imm(context);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public static void closeKeybord(EditText editText, Context context) {
        imm(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
