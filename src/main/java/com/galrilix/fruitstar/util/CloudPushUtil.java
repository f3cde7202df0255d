/*
 * Binds the push device to a user account, or unbinds it, through the Alibaba push SDK; both calls
 * are asynchronous and their outcome is only written to the log at info level, so callers get
 * nothing back.
 */
package com.galrilix.fruitstar.util;

import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class CloudPushUtil {

    private final static String TAG = "CloudPushUtil";


    /**
     * 账号绑定
     *
     * @param userId 用户ID
     */
    public static void bindAccount(final String userId) {
        // userId is final so the anonymous callback can still put it in the log line when the bind
        // completes later.
        PushServiceFactory.getCloudPushService().bindAccount(userId, new CommonCallback() {

            @Override
            public void onSuccess(String response) {
                // 绑定成功
                Log.i(TAG , "@用户绑定账号 ："+ userId + " 成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // 绑定失败：errorCode:错误码 ， errorMessage :错误信息
                Log.i(TAG ,"@用户绑定账号 ："+ userId + " 失败，原因 ： " + errorMessage);

            }

        });
    }


    /**
     * 账号解绑
     *
     */
    public static void unBindAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {

            @Override
            public void onSuccess(String response) {
                // 解绑成功
                Log.i(TAG ,"@用户解绑账户 ： 成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // 解绑失败：errorCode:错误码 ， errorMessage：错误信息
                Log.i(TAG ,"@用户解绑账户 ： 失败，原因 ：" + errorMessage);
            }

        });

    }
}
