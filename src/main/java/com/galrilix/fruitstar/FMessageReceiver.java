/*
 * Handles callbacks from the Alibaba Cloud push SDK. Data messages arrive in onMessage, which
 * parses the JSON content into a PushMsgModel, posts a local notification that reopens
 * MainActivity with the raw content, and posts EventBus events. onMessage stores its context in a
 * field before calling createNotification, which, together with getDefaultIntent, reads that
 * field, so neither works before a message has arrived. Of the SDK's own notification callbacks,
 * onNotificationOpened launches MainActivity; the others only log or do nothing.
 */
package com.galrilix.fruitstar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.model.PushMsgModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "receiver";
    public static final String CHANNEL_ID = "CHANNEL_ID_ORDER";
    /**
     * Created on the first notification and reused for every later one.
     */
    private NotificationManager mNotificationManager;
    private Gson gson = new Gson();
    /**
     * Set by onMessage and null until then; createNotification and getDefaultIntent depend on it.
     */
    private Context context;

    @Override
    public void onNotification(Context context, String title, String content, Map<String, String> extraMap) {
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.i(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.i(REC_TAG, "收到一条推送通知 ： " + title);

    }

    /**
     * 关键点，在这里接收信息
     * @param context
     * @param cPushMessage
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        try {
            Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
            this.context = context;
            Type pushType = new TypeToken<PushMsgModel>() {
            }.getType();
            // Invalid JSON makes Gson throw, and empty content gives null, which then fails inside
            // createNotification; both cases end in the catch below, so no notification or event
            // is posted.
            PushMsgModel pushMsgModel = gson.fromJson(cPushMessage.getContent(), pushType);
            createNotification(pushMsgModel,cPushMessage);
            // Posted for every parsed message; the order event below is sent in addition, never
            // instead.
            EventBus.getDefault().post(new MessageEvent("getMessage", ""));
            //"Sa_Order" 类型的消息额外通知订单变更
            if (pushMsgModel.getSourceType().equals("Sa_Order")) {
                EventBus.getDefault().post(new MessageEvent("MsgChangeOrder", ""));
            }
        } catch (Exception e) {
            // A null source type also lands here, because the equals call above throws before the
            // order event is posted.
            Log.i("receiver", e.toString());
        }
    }

    private void createNotification(PushMsgModel pushMsgModel,CPushMessage cPushMessage) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Uses the same CustomContent extra key as onNotificationOpened, though that path carries
        // the SDK's extra-map string instead of the message body.
        clickIntent.putExtra("CustomContent", cPushMessage.getContent());

        //取当前时间的后6位作为通知ID
        String data= String.valueOf(System.currentTimeMillis());
        // Example: a millisecond time ending in ...987654321 gives the id 654321. The id is always
        // at most 999999, so it fits an int. Ids repeat every million milliseconds, and a
        // notification with a reused id replaces the earlier one.
        int Id = Integer.parseInt(data.substring(data.length() - 6));

        // UpdateService builds its download notifications on the same channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(pushMsgModel.getTitle())
                .setContentText(pushMsgModel.getMsg())
                .setContentIntent(getDefaultIntent(clickIntent, Id))
                .setTicker(pushMsgModel.getTitle())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)                 //true，使notification处于常驻，用户无法清除
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.login_logo)) // 设置下拉列表中的图标(大图标)
                .setSmallIcon(R.drawable.icon_notificationbar_logo);
        mNotificationManager.notify(Id, builder.build()); // 通知一下才会生效哦
    }

    /**
     * The notification id doubles as the request code. With FLAG_UPDATE_CURRENT, each notification
     * therefore keeps its own PendingIntent and extras, unless two ids collide.
     */
    public PendingIntent getDefaultIntent(Intent it1, int id) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, it1, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
        Intent mIntent = new Intent(context, MainActivity.class);
        //需要手动加 flag 不然会报错
        mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("CustomContent", extraMap);
        context.startActivity(mIntent);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * Left empty, so this callback has no effect.
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }
}
