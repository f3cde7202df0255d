/*
 * Shows a two-tab screen of saved items, a product tab and a shop tab, each backed by its own
 * fragment in the id_tabcontent container. currentTab holds the visible index. Tapping a tab
 * header calls display to swap fragments with a slide animation, then showTab to recolour the
 * headers. The product fragment is added at start; the shop fragment is added on its first
 * selection and after that is only hidden and shown, so each fragment keeps its state.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.fragment.CollectionProductFragment;
import com.galrilix.fruitstar.fragment.CollectionShopFragment;

public class CollectionActivity extends FBaseActivity {

    /**
     * Index into fragments: 0 for products, 1 for shops. display reads it as the outgoing tab
     * before overwriting it, so it must match the fragment currently shown.
     */
    private int currentTab = 0; // 当前Tab页面索引

    private LinearLayout productLl;
    private TextView productTv;
    private View productView;
    private LinearLayout shopLl;
    private TextView shopTv;
    private View shopView;

    private FrameLayout frameLayout;

    private Fragment[] fragments;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);

        initView();
    }

    private void initView() {
        initTitleBarWithoutDiv("收藏");
        productLl = (LinearLayout) findViewById(R.id.id_ll_product);
        productTv = (TextView) findViewById(R.id.id_tv_product);
        productView = findViewById(R.id.id_view_product);

        shopLl = (LinearLayout) findViewById(R.id.id_ll_shop);
        shopTv = (TextView) findViewById(R.id.id_tv_shop);
        shopView = findViewById(R.id.id_view_shop);

        frameLayout = (FrameLayout) findViewById(R.id.id_tabcontent);

        // Headers are styled for tab 0 before any fragment exists; this relies on currentTab still
        // being 0 here, which matches the fragment initFragment shows.
        showTab(currentTab);
        initFragment();
        initListener();
    }

    private void initFragment() {
        CollectionProductFragment collectionProductFragment = new CollectionProductFragment();
        CollectionShopFragment collectionShopFragment = new CollectionShopFragment();
        fragments = new Fragment[]{collectionProductFragment, collectionShopFragment};
        fragmentManager = getSupportFragmentManager();
        // Only the first fragment is attached now; display adds the second one the first time it
        // is selected.
        fragmentManager.beginTransaction().add(R.id.id_tabcontent, collectionProductFragment).show(collectionProductFragment).commit();
    }

    private void initListener() {
        productLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The guard skips re-running the transaction and animation when the user taps the
                // tab that is already active.
                if (currentTab != 0) {
                    display(0);
                    showTab(0);
                }
            }
        });

        shopLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentTab != 1) {
                    display(1);
                    showTab(1);
                }
            }
        });
    }

    public void display(int id) {
        if (currentTab != id) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (id > currentTab) {//如果tabId>currentIndex默认tabId页面在右，需要切换到前一个页面(tabId)的动画则应该是页面从右边开始
                // Example: switching from 0 to 1 gives 1 > 0, so the new page slides in from the
                // right and the old one exits to the left.
                transaction.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.activity_left_in, R.anim.activity_right_out);
            }
            // Hiding rather than removing keeps the outgoing fragment's views and state for when
            // the user switches back.
            transaction.hide(fragments[currentTab]);
            // The isAdded check keeps the same fragment from being added twice. The first switch
            // from 0 to 1 adds the shop fragment; later switches only show it.
            if (!fragments[id].isAdded()) {
                transaction.add(R.id.id_tabcontent, fragments[id]);
            }
            transaction.show(fragments[id]).commit();
        }
        currentTab = id;//更新目标tab为当前tab
    }

    /**
     * Any id other than 0 is treated as the shop tab. The active header gets the orange main
     * colour and its underline view, and the other header turns grey with its underline removed.
     */
    private void showTab(int id) {
        if (id == 0) {
            productTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
            productView.setVisibility(View.VISIBLE);
            shopTv.setTextColor(getResources().getColor(R.color.color_txt_title_333333));
            shopView.setVisibility(View.GONE);
        } else {

            productTv.setTextColor(getResources().getColor(R.color.color_txt_title_333333));
            productView.setVisibility(View.GONE);
            shopTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
            shopView.setVisibility(View.VISIBLE);
        }
    }
}
