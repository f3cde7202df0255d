/*
 * Shows market notices five per page in a PageListView under the title 预购. onCreate makes one
 * first request through getData, which replaces the items and gives the view the total count.
 * After that, the view drives paging through onLoad, which either restarts at page 0 or moves on
 * to the next page. currentPage is shared between onLoad and its callbacks.
 */
package com.galrilix.fruitstar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.NoticeListAdapter;
import com.galrilix.fruitstar.widget.PageListView;
import com.galrilix.model.MarketNoticePageModel;

/**
 * 预购
 */
public class PageListActivity extends FBaseActivity implements PageListView.OnLoadListener {
    private static final String TAG = PageListActivity.class.getSimpleName();
    PageListView lstPreOrder;
    NoticeListAdapter adapter;
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_order);

        initTitleBar("预购");
        lstPreOrder = (PageListView) findViewById(R.id.lst_preorder);
        adapter = new NoticeListAdapter(context);
        lstPreOrder.setAdapter(adapter);

        lstPreOrder.setOnLoadListener(this);
        getData();
    }

    /**
     * 如果需要进入此Activity，只需要调用这个语句。
     *
     * @param context
     */
    public static void startMe(Context context) {
        // The launch intent carries no extras; none are read by this screen.
        Intent i = new Intent(context, PageListActivity.class);
        context.startActivity(i);
    }

    private void getData() {

        // Used only for the first load; unlike onLoad, it does not call completeLoad.
        actionClient.getMarketNoticeAction().findAll(currentPage, 5, new ActionCallbackListener<MarketNoticePageModel>() {

            @Override
            public void onSuccess(MarketNoticePageModel data) {
                adapter.setItems(data.getModels());
                lstPreOrder.setTotalCount(data.getTotalCount());
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Toast.makeText(PageListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onLoad(final boolean isRefresh) {
        // currentPage changes before the request is sent, so a further onLoad counts on from the
        // page already requested.
        if (isRefresh) {
            currentPage = 0;
        } else {
            currentPage = currentPage + 1;
        }
        final int page = currentPage;
        actionClient.getMarketNoticeAction().findAll(page, 5, new ActionCallbackListener<MarketNoticePageModel>() {
            @Override
            public void onSuccess(MarketNoticePageModel data) {
                if (isRefresh) {
                    adapter.setItems(data.getModels());
                } else {
                    adapter.addItems(data.getModels());
                }
                lstPreOrder.completeLoad(isRefresh);
                lstPreOrder.setTotalCount(data.getTotalCount());
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // A failed load-more rolls the page back only if no later onLoad has moved
                // currentPage. If page 3 fails while currentPage is still 3, it returns to 2; if a
                // refresh has set it to 0 in the meantime, it is left alone.
                if (!isRefresh && currentPage == page) {
                    currentPage = page - 1;
                }
                // completeLoad runs on both outcomes with the same isRefresh flag the load started
                // with.
                lstPreOrder.completeLoad(isRefresh);
                Toast.makeText(PageListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
