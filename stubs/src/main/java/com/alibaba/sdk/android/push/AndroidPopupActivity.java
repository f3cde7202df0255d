/* Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push, activity opened from a vendor-channel notice): only the members this app calls; not the real library. */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

/**
 * On create, calls onSysNoticeOpened with the intent's string extras "title" and "summary" and the
 * string values of its Bundle extra "extraMap" (an empty map when absent).
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
                MessageReceiver.toMap(getIntent().getBundleExtra("extraMap")));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
