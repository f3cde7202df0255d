/* Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push, result callback): only the members this app calls; not the real library. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
