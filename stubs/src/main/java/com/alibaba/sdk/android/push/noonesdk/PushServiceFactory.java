/* Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push.noonesdk, service access): only the members this app calls; not the real library. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
    }

    /** Always the same service, so its state lives as long as the process. */
    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
