package com.galrilix.fruitstar.activity;

/**
 * Advertising page opened from a banner or a scanned link (extra "adurl").
 */
public class HomeTopActivity extends CommonWebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("adurl");
    }
}
