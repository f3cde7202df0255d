/* Stand-in for the Alipay app-pay SDK (com.alipay.sdk.app): only the members this app calls; not the real library. */
package com.alipay.sdk.app;

import android.app.Activity;

/** Never pays: every pay answers the user-cancelled result (status 6001). */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
