/*
 * Builds a dial intent for the given number and opens the system dialer from any context, showing
 * a short toast when no installed app handles dialing.
 */
package com.galrilix.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallUtil {

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void toCall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            T.showShort(context, "无法拨打电话");
        }
    }
}
