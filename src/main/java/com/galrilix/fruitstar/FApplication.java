/*
 * Application entry point. On creation it stores itself in a static field, builds the shared
 * ActionClient, creates the notification channel on Android O and later, and registers with the
 * push service.
 */
package com.galrilix.fruitstar;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galrilix.core.ActionClient;

/**
 * The application: holds the one ActionClient, creates the order notification channel and starts
 * the push service.
 */
public class FApplication extends Application {

    /**
     * Set in onCreate, so getApp returns null until the application has been created.
     */
    private static FApplication app;
    private ActionClient actionClient;

    public static Application getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        actionClient = new ActionClient(this);
        // From Android O on, notifications must name an existing channel; the receiver's
        // CHANNEL_ID is the id created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FMessageReceiver.CHANNEL_ID, "订单消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        initCloudChannel();
    }

    private void initCloudChannel() {
        PushServiceFactory.init(this);
        // Registration runs asynchronously, and both outcomes are only logged, so a failure leaves
        // the app running without push.
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("FApplication", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i("FApplication", "init cloudchannel failed: " + errorMessage);
            }
        });
    }

    public ActionClient getActionClient() {
        return actionClient;
    }
}
