/*
 * Shows a shop's coin income and expense records in a pull-to-refresh list that is loaded page by
 * page from page 0. onCreate reads the shop id, builds the title bar and list, loads page 0, then
 * wires two listeners: pull-down resets to page 0 and reaching the last item advances the page.
 * Both listeners load through initData, which fetches one page and either replaces or appends the
 * adapter items depending on the page it asked for. The title bar's text and icon actions open a
 * shop picker that is built on first use; picking a shop switches shopId and reloads from page 0.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.adapter.MyFruitCoinDetailAdapter;
import com.galrilix.fruitstar.view.ShopPopupWindow;
import com.galrilix.model.SaFbitFlowRecordPageModel;
import com.galrilix.model.ShopFbitModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import razerdp.basepopup.BasePopupWindow;

/**
 * 果币收支明细
 */
public class MyFruitCoinDetailActivity extends FBaseActivity {
    /**
     * Shop whose records are requested. It is -1 when the starting Intent has no "shopId" extra,
     * as with show(Context), and it is replaced by the shop picked in popClick.
     */
    private int shopId;//店铺的id
    /**
     * Zero-based page of the latest request; 0 means the next response replaces the list instead
     * of appending to it.
     */
    private int curPage = 0;

    private TextView rightTv;
    private ImageView rightImg;
    private ShopPopupWindow shopPop;
    private PullToRefreshListView listView;
    private MyFruitCoinDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = getIntent().getIntExtra("shopId",-1);
        setContentView(R.layout.activity_my_fruit_coin_detail);

        // initView must run first, because initData and initListener use the listView and adapter
        // it creates.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        //下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                curPage = 0;
                initData();
            }
        });

        //上拉加载更多
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Advances before fetching; onFailure steps it back if this page fails.
                curPage +=1;
                initData();
            }
        });

    }

    private void initData() {
        // Only a first-page load shows the refresh indicator; appending later pages does not.
        if(curPage == 0) {
            listView.setRefreshing();
        }
        // A copy is kept so the callback knows which page it answers even if a refresh or scroll
        // has changed curPage meanwhile.
        final int page = curPage;
        actionClient.getFBitAction().findMyRecord(shopId,page,new ActionCallbackListener<SaFbitFlowRecordPageModel>(){
            @Override
            public void onSuccess(SaFbitFlowRecordPageModel model) {
                listView.finishRefresh();
                if((model ==null)||(model.getLists()==null)){
                    listView.setPullToRefreshOverScrollEnabled(false);
                }else{
                    // Page 0 replaces the adapter contents and any later page appends, so pages 0,
                    // 1 and 2 build one list of three pages.
                    if(page == 0){
                        adapter.setItems(model.getLists());
                    }else {
                        adapter.addItems(model.getLists());
                    }
                    listView.finishRefresh();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                listView.finishRefresh();
                // Rolls back the failed page so the next last-item event asks for it again: if
                // page 2 fails, curPage goes to 1 and the next scroll requests 2. The rollback is
                // skipped when curPage has already moved, for example when a pull-down reset it to
                // 0, so that newer value is kept.
                if(page > 0 && curPage == page){
                    curPage = page - 1;
                }
                T.showShort(context,errorMsg);
            }
        });
    }

    private void initView() {
        initTopTitleBar();

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new MyFruitCoinDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initTopTitleBar() {
        initTitleBar("果币收支明细");
        titleBar.setDivider(null);
        // Both actions, a text label and an icon, open the shop picker; popClick recolors both
        // together, so both views are kept.
        rightTv = (TextView) titleBar.addAction(new TitleBar.Action() {
            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public void performAction(View view) {
                popClick();
            }

            @Override
            public String getText() {
                return "店铺";
            }
        });
        rightImg = (ImageView) titleBar.addAction(new TitleBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.guobi_mingxi_dianpsx_n;
            }

            @Override
            public void performAction(View view) {
                popClick();
            }

            @Override
            public String getText() {
                return "";
            }
        });
    }

    private void popClick(){
        // The picker and its listeners are created once; later clicks only show it again.
        if(shopPop ==null) {
            shopPop = new ShopPopupWindow(this);
            shopPop.setListener(new ShopPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ShopFbitModel model= (ShopFbitModel) shopPop.adapter.getItem(position);
                    shopId = model.getShopId();
                    // Passes the newly picked shop id to the picker's adapter, as is done once at
                    // creation below, before reloading from page 0.
                    shopPop.adapter.setShopId(shopId);

                    curPage =0;
                    initData();
                    shopPop.dismiss();
                }
            });
            shopPop.adapter.setShopId(shopId);
            shopPop.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the normal text color and icon when the picker closes, undoing the
                    // highlight set when it opened.
                    rightTv.setTextColor(0xFF333333);
                    rightImg.setImageResource(R.drawable.guobi_mingxi_dianpsx_n);
                }
            });
        }
        shopPop.showPopupWindow(titleBar);
        // Highlight shown while the picker is open.
        rightTv.setTextColor(0xFFFF6633);
        rightImg.setImageResource(R.drawable.guobi_mingxi_dianp_un);
    }
    /**
     * Starts the screen without a shopId extra, so shopId starts at -1.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(context, MyFruitCoinDetailActivity.class));
    }
}
