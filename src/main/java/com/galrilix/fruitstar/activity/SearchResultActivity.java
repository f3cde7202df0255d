/*
 * Search results screen that shows the searched keyword on a button and hosts, under two tabs, a
 * product list fragment and a shop list fragment given the same keyword. The isSearchShop extra
 * picks the opening tab. Tab taps update both the highlight through showTab and the visible
 * fragment through display, which tracks the one shown in currentTab. Tapping the keyword button
 * reopens SearchActivity with inputType searchResult, the current mode and the keyword, then
 * finishes this screen.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.fragment.ProductListFragment;
import com.galrilix.fruitstar.fragment.ShopListFragment;

/**
 * @des 搜索结果页面
 */
public class SearchResultActivity extends FBaseActivity implements View.OnClickListener{

    private ImageView finishImg;

    private Button searchBtn;

    private FrameLayout frameLayout;

    private LinearLayout productLl;
    private TextView productTv;
    private View productView;
    private LinearLayout shopLl;
    private TextView shopTv;
    private View shopView;
    private FragmentManager fragmentManager;
    /**
     * Index 0 holds the product list and index 1 the shop list, matching the indices used by
     * showTab and display.
     */
    private Fragment[] fragments;

    //当前tab
    private int currentTab =0;

    //是否搜索店铺
    private boolean isSearchShop = false;

    private String keyWord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        initView();
    }

    private void initView() {
        finishImg= (ImageView) findViewById(R.id.img_finish);
        searchBtn= (Button) findViewById(R.id.btn_search);
        frameLayout= (FrameLayout) findViewById(R.id.id_tabcontent);

        //取isShopSearch
        isSearchShop = getIntent().getBooleanExtra("isSearchShop",false);
        // Read under the name keyword, as sent by SearchActivity.launchActivity.
        keyWord=getIntent().getStringExtra("keyword");

        searchBtn.setText(keyWord);
        // initTab must run before showTab, which needs the tab views. initFragment must run before
        // display, which needs fragments and fragmentManager.
        initTab();
        initFragment();
        if(isSearchShop){
            showTab(1);
            display(1);
        }else{
            showTab(0);
            display(0);
        }

        finishImg.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    //初始化tab
    private void  initTab(){
        productLl= (LinearLayout) findViewById(R.id.id_ll_product);
        productTv= (TextView) findViewById(R.id.id_tv_product);
        productView=findViewById(R.id.id_view_product);
        shopLl= (LinearLayout) findViewById(R.id.id_ll_shop);
        shopTv= (TextView) findViewById(R.id.id_tv_shop);
        shopView=findViewById(R.id.id_view_shop);
        productLl.setOnClickListener(this);
        shopLl.setOnClickListener(this);
    }

    //初始化Fragment
    private void initFragment(){

        final Fragment productListFragment=new ProductListFragment();
        final Fragment shopListFragment=new ShopListFragment();
        Bundle bundle =new Bundle();
        bundle.putString("keyword",keyWord);
        productListFragment.setArguments(bundle);
        // Both fragments share one Bundle holding only the keyword.
        shopListFragment.setArguments(bundle);
        fragments=new Fragment[]{productListFragment,shopListFragment};
        fragmentManager= getSupportFragmentManager();
        // Only the product fragment is added here; the shop fragment is added the first time
        // display switches to it.
        fragmentManager.beginTransaction()
                .add(R.id.id_tabcontent,productListFragment)
                .show(productListFragment)
                .commit();
    }

    /**
     * 显示子项
     */
    public void display(int index) {

        // Tapping the tab already shown does nothing. On a change, the slide direction follows the
        // index: 0 to 1 uses right-in/left-out and 1 to 0 uses left-in/right-out. The old fragment
        // is hidden rather than removed, so its state survives, and the new one is added on first
        // use and then shown.
        if (currentTab != index) {

            FragmentTransaction ft = fragmentManager.beginTransaction();

            if (index>currentTab) {
                ft.setCustomAnimations(R.anim.activity_right_in,R.anim.activity_left_out);
            } else {
                ft.setCustomAnimations(R.anim.activity_left_in,R.anim.activity_right_out);
            }

            ft.hide(fragments[currentTab]);

            if (!fragments[index].isAdded()) {
               ft.add(R.id.id_tabcontent, fragments[index]);
            }
            ft.show(fragments[index]);
            ft.commit();
        }

        currentTab = index;
    }

    /**
     * Same highlight rule as on the search screen: 0 is products, and any other value is shops.
     */
    private void showTab(int indext){
        if(indext==0){
            productTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
            productView.setVisibility(View.VISIBLE);
            shopTv.setTextColor(getResources().getColor(R.color.color_txt_title_333333));
            shopView.setVisibility(View.GONE);
        }else{
            productTv.setTextColor(getResources().getColor(R.color.color_txt_title_333333));
            productView.setVisibility(View.GONE);
            shopTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
            shopView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_finish:
                finish();

                break;
            case R.id.btn_search:
                //返回搜索页面
                Intent result = new Intent(this,SearchActivity.class);
                result.putExtra("inputType","searchResult");
                result.putExtra("isSearchShop",isSearchShop);
                result.putExtra("keywork",keyWord);
                startActivity(result);
                finish();
                break;
            case R.id.id_ll_product://选中产品tab
                // The flag follows the tab, so a later tap on the keyword button returns to the
                // matching search mode.
                isSearchShop = false;
                showTab(0);
                display(0);
                break;
            case R.id.id_ll_shop://选中店铺tab
                isSearchShop = true;
                showTab(1);
                display(1);
                break;

        }
    }
}
