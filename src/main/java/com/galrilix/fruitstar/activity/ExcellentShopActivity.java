/*
 * Shows a paged list of excellent suppliers in a pull-to-refresh list. Pulling down reloads page 0
 * and replaces the adapter's items; reaching the last row requests the next page and appends it.
 * currentPage, loading and requestSerial are shared by both triggers and by the response
 * callbacks. A response is applied only if no newer request has been made since it was sent.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ExcellentShopListAdapter1;
import com.galrilix.model.SpShopExcellentListModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ExcellentShopActivity extends FBaseActivity {
    private static final String TAG = ExcellentShopActivity.class.getSimpleName();
    private PullToRefreshListView excellentShopList;

    private ExcellentShopListAdapter1 listAdapter;

    /**
     * Zero-based page index. It is advanced before a request and rolled back if that request
     * fails.
     */
    private int currentPage = 0;

    /**
     * True while a getAllExcellentShop request is pending.
     */
    private boolean loading = false;

    /**
     * Incremented for each request; only the response of the latest request is applied.
     */
    private int requestSerial = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_excellent_shop);

        initView();
        getData();
        initListener();
    }

    private void initListener() {
        excellentShopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                // A refresh may start while a page load is still pending; the new serial that
                // getData assigns makes the older response be ignored.
                currentPage = 0;
                getData();
            }
        });

        excellentShopList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skipping while a request is pending means fast scrolling cannot jump over pages.
                if (loading) {
                    return;
                }
                currentPage++;
                getData();
            }
        });
    }

    private void initView() {
        initTitleBar("优秀供应商");
        excellentShopList = (PullToRefreshListView) findViewById(R.id.list_excellent_shop);
        listAdapter = new ExcellentShopListAdapter1(this);
        excellentShopList.setAdapter(listAdapter);
    }

    /**
     * 获取优秀商家
     */
    private void getData() {
        // Example: a page-3 load takes serial 4, then a refresh takes serial 5 for page 0. When
        // the page-3 reply arrives it sees 4 != 5 and is dropped.
        final int serial = ++requestSerial;
        loading = true;
        actionClient.getShopAction().getAllExcellentShop(currentPage, new ActionCallbackListener<List<SpShopExcellentListModel>>() {
            @Override
            public void onSuccess(List<SpShopExcellentListModel> data) {
                if (serial != requestSerial) {
                    return;
                }
                loading = false;
                if (data != null) {
                    // Page 0 replaces the list; later pages are appended.
                    if (currentPage == 0) {
                        listAdapter.setItems(data);
                    } else {
                        listAdapter.addItems(data);
                    }
                }
                // The refresh indicator is finished whenever the latest request completes.
                excellentShopList.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                if (serial == requestSerial) {
                    loading = false;
                    // Rolling back makes the next last-row event ask for the same page again. For
                    // example, a failed page 2 returns currentPage to 1. Page 0 has nothing to
                    // roll back to.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    excellentShopList.finishRefresh();
                }
                // The message is shown even when the failed request is stale.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
