/* Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push, the push service): only the members this app calls; not the real library. */
package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Talks to no server. Each call succeeds at once on the calling thread (onSuccess("success")) and
 * keeps its effect: the bound account (null when none).
 */
public class CloudPushService {

    private String account;

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess("success");
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess("success");
    }

    public void unbindAccount(CommonCallback callback) {
        account = null;
        callback.onSuccess("success");
    }

    /** The account bound last, or null after unbindAccount. */
    public String getAccount() {
        return account;
    }
}
