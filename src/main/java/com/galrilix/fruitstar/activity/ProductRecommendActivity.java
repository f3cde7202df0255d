/*
 * Lists recommended products a page at a time in a pull-to-refresh list. A pull resets the shared
 * page counter to zero and reloads, and reaching the last visible item advances the counter and
 * loads the next page. Both paths go through getData, which captures the page number when the
 * request is sent. Page zero replaces the adapter's items while later pages append, and a failed
 * page request steps the counter back.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductListAdapter;
import com.galrilix.model.PmProductPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**推荐商品
 */
public class ProductRecommendActivity extends FBaseActivity {
    private static final String TAG = ProductRecommendActivity.class.getSimpleName();

    private PullToRefreshListView productListPtr;
    private ProductListAdapter adapter;
    /**
     * Zero-based page counter shared by the pull, scroll and callback code; it is changed before
     * getData runs, so getData reads the new value.
     */
    private int currentPage = 0; // 当前页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_recommend);
        initView();
        initListener();
        getData();
    }

    private void initView() {
        initTitleBar("推荐商品");
        productListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_product);
        adapter = new ProductListAdapter(this);
        productListPtr.setAdapter(adapter);
    }

    private void initListener() {
        productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                // Resetting to page 0 makes the reply replace the list instead of appending to it.
                currentPage = 0;
                getData();
            }
        });

        productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {
        final int page = currentPage;
        actionClient.getProductAction().findProduct4Recommend(page, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel data) {
                // The page is taken when the request is sent; a reply for a page beyond the
                // current counter belongs to a list that a pull has since replaced.
                if (page > currentPage) {
                    return;
                }
                if (page == 0) {
                    adapter.setItems(data.getProductList());
                } else {
                    adapter.addItems(data.getProductList());
                }
                productListPtr.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
                // Rolls back only when this was the latest page asked for: if page 3 fails while
                // currentPage is still 3, it drops to 2 and the next last-item event requests page
                // 3 again. A failed page 0 is never taken below zero.
                if (page > 0 && page == currentPage) {
                    currentPage--;
                }
                productListPtr.finishRefresh();
            }
        });
    }

}
