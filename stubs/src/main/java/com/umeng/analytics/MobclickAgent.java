/* Stand-in for Umeng analytics (com.umeng.analytics): only the members this app calls; not the real library. */
package com.umeng.analytics;

/** Records nothing. */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
