/*
 * When a push notification is opened, its extra key-value map is turned into JSON and passed as
 * the "CustomContent" extra to MainActivity.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.google.gson.Gson;

import java.util.Map;

/**点击推送通知时打开的activity，把通知的附加参数转交给MainActivity*/
public class PopupPushActivity extends AndroidPopupActivity {
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        //处理通知 打开应用
        Gson gson = new Gson();
        String s = gson.toJson(extraMap);
        Intent intent = new Intent(PopupPushActivity.this, MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards the app's existing task, so MainActivity
        // starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("CustomContent", s);
        startActivity(intent);
    }
}
