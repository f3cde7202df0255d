/* Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push, the app's push receiver base): only the members this app calls; not the real library. */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the push broadcasts into callbacks (string extras unless said otherwise):
 * <ul>
 * <li>"com.alibaba.sdk.android.push.RECEIVE" with "type" = "message": onMessage with a CPushMessage
 * of "title" and "content";</li>
 * <li>the same action with "type" = "notification": onNotification("title", "summary", extras
 * from the Bundle extra "extraMap");</li>
 * <li>"com.alibaba.push2.action.NOTIFICATION_OPENED": onNotificationOpened("title", "summary",
 * "extraMap" as a string);</li>
 * <li>"com.alibaba.push2.action.NOTIFICATION_REMOVED": onNotificationRemoved("messageId").</li>
 * </ul>
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action) && "message".equals(intent.getStringExtra("type"))) {
            CPushMessage message = new CPushMessage();
            message.setTitle(intent.getStringExtra("title"));
            message.setContent(intent.getStringExtra("content"));
            onMessage(context, message);
        } else if (ACTION_RECEIVE.equals(action) && "notification".equals(intent.getStringExtra("type"))) {
            onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    toMap(intent.getBundleExtra("extraMap")));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    intent.getStringExtra("extraMap"));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    /** The string values of a Bundle; an empty map for null. */
    static Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.getString(key));
            }
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }
}
