/* Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push.notification, a pass-through message): only the members this app calls; not the real library. */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
