package com.galrilix.fruitstar.activity;

/**
 * 公告详情: the web page of one market notice (extra "webUrl").
 */
public class NoticeDetailActivity extends CommonWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("webUrl");
    }
}
