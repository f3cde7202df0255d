package com.galrilix.fruitstar.activity;

import android.support.v4.app.Fragment;

import com.galrilix.fruitstar.fragment.CommentPriceRankFragment;

/**
 * 价格排行: price charts in four tabs (yesterday, seven days, both side by side, all).
 */
public class ProductPriceCountActivity extends ProductSaleCountActivity {

    @Override
    protected String getRankTitle() {
        return "价格排行";
    }

    @Override
    protected Fragment newRankFragment(int position) {
        return CommentPriceRankFragment.newInstance(position);
    }
}
