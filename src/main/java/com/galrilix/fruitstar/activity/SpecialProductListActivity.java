/*
 * Shows a paged product list from findProduct4SpecialMore. Pulling down reloads from page 0, and
 * reaching the last row loads the next page. onCreate builds the views, wires the two listeners
 * and fetches page 0. Both listeners set currentPage before calling getData, which captures that
 * number so its callback can tell whether the reply is still current. Page 0 replaces the
 * adapter's rows and later pages append to them; applied replies and failures end with
 * finishRefresh to close the indicator.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductListAdapter;
import com.galrilix.fruitstar.view.ProductGoodListPopupWindow;
import com.galrilix.model.PmProductPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 有好货 商品列表
 */

public class SpecialProductListActivity  extends FBaseActivity {

    private static final String TAG = SpecialProductListActivity.class.getSimpleName();

    /**
     * The page most recently requested, starting at 0. Both listeners write it, and the callbacks
     * in getData read it to drop stale replies or roll back after a failure.
     */
    private int currentPage = 0;

    private PullToRefreshListView productListPtr;
    private View emptyView;

    private ProductListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_product_list);

        initView();
        initListener();

        getData();
    }

    private void initListener() {
        productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                // Resetting to 0 makes the reply replace the rows instead of appending, and marks
                // any higher page still in flight as stale.
                currentPage=0;
                getData();
            }
        });

        productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The next page is requested each time the last row comes into view. The page
                // number advances before the request, and onFailure changes it back.
                currentPage++;
                getData();
            }
        });
    }

    private void initView() {

        initTitleBar("有好货·商品列表");

        productListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_product);
        emptyView = findViewById(R.id.llayout_list_empty);


        listAdapter = new ProductListAdapter(this);
        productListPtr.setAdapter(listAdapter);
        // The list shows emptyView whenever the adapter holds no rows, including before the first
        // reply.
        productListPtr.setEmptyView(emptyView);
    }

    private void showNotify() {
        ProductGoodListPopupWindow view = new ProductGoodListPopupWindow(context);
        view.showPopupWindow(getWindow().getDecorView());
    }

    private void getData() {
        // Copied into a final local so the callback compares the page it asked for with
        // currentPage at reply time. Example: page 3 is requested, then a pull sets currentPage to
        // 0, so the reply for 3 arrives with 3 > 0 and is ignored.
        final int page = currentPage;
        actionClient.getHomeAction().findProduct4SpecialMore(1, page,
                new ActionCallbackListener<PmProductPageModel>() {
                    @Override
                    public void onSuccess(PmProductPageModel model) {
                        // A page asked for before a pull reset the list is dropped; the reload replaces it.
                        if (page > currentPage) {
                            return;
                        }
                        // A null model or an empty later page leaves the list as it is, and
                        // finishRefresh is always reached.
                        if (model != null && (page == 0 || model.getProductList().size() > 0)) {
                            // Only page 0 replaces the rows; the condition above lets an empty
                            // page 0 through, which clears the list.
                            if (page == 0) {
                                listAdapter.setItems(model.getProductList());
                            } else {
                                listAdapter.addItems(model.getProductList());
                            }
                        }
                        productListPtr.finishRefresh();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        Toast.makeText(context,
                                errorMessage, Toast.LENGTH_SHORT).show();
                        // Rolls back only if no other request has moved currentPage since.
                        // Example: page 2 fails while currentPage is still 2, so it becomes 1 and
                        // the next last-row event asks for 2 again. A failed page 0 stays at 0.
                        if (page > 0 && currentPage == page) {
                            currentPage = page - 1;
                        }
                        productListPtr.finishRefresh();
                    }
                });
    }
}
