package com.galrilix.fruitstar.activity;

/**
 * 市场行情热点详情: the web page of one market hot topic (extra "webUrl").
 */
public class MarketHotDetailActivity extends CommonWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("webUrl");
    }
}
