/*
 * Shows a paged list of market-news items under a fixed header and opens the item's web page when
 * it is tapped. Pulling down reloads from page 0, and reaching the last row asks for the next page
 * of 10. getData captures the requested page so that each reply can be checked against
 * currentPage. That check drops stale replies and rolls back a page that failed to load.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.MarketHotListAdapter;
import com.galrilix.model.StaNoticeListModel;
import com.galrilix.model.StaNoticePageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MarketHotActivity extends FBaseActivity {

    private static final String TAG = MarketHotActivity.class.getSimpleName();

    private PullToRefreshListView hotList;
    private MarketHotListAdapter adapter;
    /**
     * Zero-based index of the last page requested. Pull-to-refresh resets it to 0 and reaching the
     * end increments it.
     */
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_hot);
        initView();
        initListener();
        getData();
    }

    private void initView() {
        initTitleBar("市场行情热点");
        hotList = (PullToRefreshListView) findViewById(R.id.id_listview);

        View headerView = LayoutInflater.from(this).inflate(R.layout.header_notice_bg, hotList, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header occupies list position 0, so item positions are offset by one.
        hotList.getRefreshableView().addHeaderView(headerView);

        adapter = new MarketHotListAdapter(context);
        hotList.setAdapter(adapter);
    }

    private void initListener() {
        hotList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                currentPage = 0;
                getData();
            }
        });

        hotList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                currentPage++;
                getData();
            }
        });

        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's adapter wraps the header. Its item for the header position is
                // null, so a tap on the header is ignored.
                StaNoticeListModel item = (StaNoticeListModel) parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                String webUrl = item.getWebUrl();

                Intent intent = new Intent(context, MarketHotDetailActivity.class);
                intent.putExtra("webUrl", webUrl);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        // Captures the page number because currentPage may change before the reply arrives.
        final int page = currentPage;
        actionClient.getRankingAction().findAll(page, 10, new ActionCallbackListener<StaNoticePageModel>() {
            @Override
            public void onSuccess(StaNoticePageModel data) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                // Page 0 replaces the whole list, and later pages append. For example, after pages
                // 0 and 1 the list holds up to 20 items.
                if(page == 0){
                    adapter.setItems(data.getModels());
                }else{
                    adapter.addItems(data.getModels());
                }
                hotList.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
                // Rolls back only if this page is still the latest request. The next scroll to the
                // end then asks for the same page again, instead of skipping it.
                if (page > 0 && currentPage == page) {
                    currentPage = page - 1;
                }
                hotList.finishRefresh();
            }
        });
    }
}
