/*
 * Shows one supplier's orders page by page, for the shop id and time range given in the intent.
 * Three fields are shared between the listeners and the request callback. currentPage is the last
 * requested page, isLoading is true while a request is running, and noMoreData becomes true after
 * an empty reply. A pull resets to page 0 and replaces the list. Reaching the last row asks for
 * the next page and appends it, and a failure rolls the page back so the same page can be asked
 * for again.
 */
package com.galrilix.fruitstar.activity.my;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.adapter.PurchaseSupplierOrdersAdapter;
import com.galrilix.model.SaOrderPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Title:PurchaseSupplierOrdersActivity
 * Description:
 * 采购供应商订单Activity
 */
public class PurchaseSupplierOrdersActivity extends FBaseActivity{

    private PullToRefreshListView listView;

    private PurchaseSupplierOrdersAdapter adapter;

    private int shopId;
    private String startTimeStr;
    private String endTimeStr;

    /**
     * Zero-based index of the most recently requested page. It is incremented before a scroll load
     * and reset to 0 by a pull.
     */
    private int currentPage = 0;

    /**
     * isLoading blocks extra next-page requests while one is in flight. noMoreData stops scroll
     * loading after a null reply, until a pull clears it.
     */
    private boolean isLoading = false;
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_supplier_orders);
        // If the extra is missing, the shop id falls back to 0.
        shopId = getIntent().getIntExtra("shopId",0);
        startTimeStr = getIntent().getStringExtra("startTime");
        endTimeStr = getIntent().getStringExtra("endTime");
        initView();
        initListener();
        // The first call runs with currentPage 0, so it shows the refresh header and replaces the
        // adapter's items.
        setData();
    }

    private void initListener() {
        //下拉刷新回调
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                // Example: while on page 3, a pull sets currentPage to 0, so a still-pending
                // page-3 reply is dropped because 3 > 0.
                currentPage=0;
                noMoreData = false;
                setData();
            }
        });
        //滚动到底部自动加载回调
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page is advanced before the request. When the last row becomes visible,
                // the next page is fetched unless a load is running or no more data remains.
                if (isLoading || noMoreData) {
                    return;
                }
                currentPage++;
                setData();
            }
        });
    }

    private void initView() {
        initTitleBar("供应商订单");
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        adapter = new PurchaseSupplierOrdersAdapter(context);
        listView.setAdapter(adapter);
    }

    private void setData() {
        // The requested page is captured here so the callbacks can compare it with currentPage,
        // which the listeners may change while the request runs.
        final int page = currentPage;
        if (page == 0) {//首次加载
            // Only a page-0 load shows the pull header spinner; appended pages load without it.
            listView.setRefreshing();
        }
        isLoading = true;
        actionClient.getStatisticsAction().findOrderListByShopId(shopId, startTimeStr, endTimeStr, page, new ActionCallbackListener<SaOrderPageModel>() {
            @Override
            public void onSuccess(SaOrderPageModel model) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                isLoading = false;

                if(model != null){
                    // Page 0 replaces the rows and any later page appends. For example, page 0
                    // sets the first rows and page 1 adds the next ones below them.
                    if (page == 0) {
                        adapter.setItems(model.getModels());
                    } else {
                        adapter.addItems(model.getModels());
                    }
                    listView.finishRefresh();
                } else {
                    // A null model is taken as the end of the data: over-scroll is turned off and
                    // further last-row loads are skipped.
                    listView.setPullToRefreshOverScrollEnabled(false);//没有更多数据
                    noMoreData = true;
                    listView.finishRefresh();
                }

            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                isLoading = false;
                // Example: if page 2 fails while currentPage is still 2, it becomes 1, so the next
                // last-row event asks for page 2 again. If a pull has already reset it to 0, it is
                // left alone.
                if (page > 0 && currentPage == page) {
                    currentPage = page - 1;
                }
                listView.finishRefresh();
            }
        });
    }
}
