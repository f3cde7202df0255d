/*
 * Shows market notices in a pull-to-refresh list, ten per page, below a fixed header view. getData
 * fetches the page held in currentPage: a pull resets it to 0 and replaces the list, and reaching
 * the last item advances it by one and appends. requestCount and loading are shared between the
 * listeners and the request callbacks, so only the newest reply changes the list and no load-more
 * starts while a request is pending. Tapping a notice opens NoticeDetailActivity with that
 * notice's web URL.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.NoticeListAdapter;
import com.galrilix.model.MarketNoticeListModel;
import com.galrilix.model.MarketNoticePageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 市场公告栏
 */
public class NoticeActivity extends FBaseActivity {
    private static final String TAG = NoticeActivity.class.getSimpleName();
    private PullToRefreshListView noticeList;
    private NoticeListAdapter adapter;

    private int currentPage = 0;

    /**
     * Counts requests so that only the reply to the most recent one is applied.
     */
    private int requestCount = 0;

    /**
     * True from the start of a request until the newest request's reply arrives. Only the
     * load-more listener checks it, so a pull-to-refresh can still start while a request is
     * pending.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        initView();
        getData();
        initListener();
    }

    private void initView() {
        initTitleBar("市场公告栏");
        noticeList = (PullToRefreshListView) findViewById(R.id.id_listview);

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_notice_bg, noticeList, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header is added before the adapter is set, as older ListView versions require.
        noticeList.getRefreshableView().addHeaderView(headerView);

        adapter = new NoticeListAdapter(context);
        noticeList.setAdapter(adapter);
    }

    private void getData() {
        // page and request are copied into finals so the callback knows which page it asked for
        // and whether a newer request was sent after it.
        final int page = currentPage;
        final int request = ++requestCount;
        loading = true;
        actionClient.getMarketNoticeAction().findAll(page, 10, new ActionCallbackListener<MarketNoticePageModel>() {
            @Override
            public void onSuccess(MarketNoticePageModel data) {
                // Drops a stale reply. For example, page 2 goes out as request 3, then a pull
                // sends page 0 as request 4; the reply to request 3 is ignored, and loading stays
                // true until request 4 answers.
                if (request != requestCount) {
                    return;
                }
                loading = false;
                // Page 0 replaces the items, so a refresh removes every page loaded before it.
                if(page == 0){
                    adapter.setItems(data.getModels());
                }else{
                    adapter.addItems(data.getModels());
                }
                noticeList.finishRefresh();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                if (request == requestCount) {
                    loading = false;
                    // A failed load-more moves currentPage back, so the next last-item event asks
                    // for the same page again; a failed page 0 leaves it at 0.
                    if (page > 0) {
                        currentPage = page - 1;
                    }
                    noticeList.finishRefresh();
                }
                // The error toast is shown even when the failed request is stale.
                T.showShort(context, msg);
            }
        });
    }

    private void initListener() {
        //下拉刷新公告
        noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                currentPage = 0;
                getData();
            }
        });
        //加载更多公告
        noticeList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Stops the same page from being requested again while the last item stays
                // visible.
                if (loading) {
                    return;
                }
                currentPage = currentPage + 1;
                getData();
            }
        });
        //点击公告
        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position counts header rows, so the item is taken from parent.getAdapter(), which
            // accounts for them, rather than from the notice adapter directly.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                //此处为跳转到详情页面
                MarketNoticeListModel item = (MarketNoticeListModel) parent.getAdapter().getItem(position);
                //点击头部视图时没有对应的公告
                if (item == null) {
                    return;
                }
                // Only a real notice reaches this point; its web URL goes to the detail screen
                // under the 'webUrl' key.
                String webUrl = item.getWebUrl();
                Intent intent = new Intent(context, NoticeDetailActivity.class);
                intent.putExtra("webUrl", webUrl);
                startActivity(intent);
            }
        });
    }
}
