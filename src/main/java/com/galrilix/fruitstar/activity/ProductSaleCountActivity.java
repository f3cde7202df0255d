/*
 * Hosts four rank tabs in a ViewPager linked to a TabLayout. getRankTitle and newRankFragment are
 * hooks that subclasses override for another kind of rank while keeping the same tabs.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.fragment.CommentSaleRankFragment;

/**
 * 销量排行: sales charts in four tabs (yesterday, seven days, both side by side, all).
 */
public class ProductSaleCountActivity extends FBaseActivity {

    /**
     * The length of this array sets the tab count; positions 0 to 3 pick both the tab label and
     * the fragment variant.
     */
    private static final String[] TITLES = {"昨日", "七日", "对比", "全部"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_sta_count);
        // This is called from onCreate, so an override must not depend on state that its own
        // onCreate sets later.
        initTitleBar(getRankTitle());
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for a fragment only when none exists yet for that
                // position, so the factory may run less often than the tabs are shown.
                return newRankFragment(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
    }

    protected String getRankTitle() {
        return "销量排行";
    }

    protected Fragment newRankFragment(int position) {
        return CommentSaleRankFragment.newInstance(position);
    }
}
