/*
 * Shows the user's freight records in a pull-to-refresh list, loaded page by page through the
 * freight action. A pull, or either of two freight-refund events on the default EventBus, sets
 * currentPage to 0 and reloads. Reaching the last row advances the page and loads it. getData
 * replaces the rows for page 0 and appends for later pages. It steps currentPage back when a later
 * page comes back empty or fails. The screen registers on the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.FreightAdapter;
import com.galrilix.model.SaFreightPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//我的运费
public class MyFreightActivity extends FBaseActivity{

    private static final String TAG = "MyFreightActivity";

    private PullToRefreshListView listView;
    private FreightAdapter adapter;
    private LinearLayout emptyLl;
    /**
     * Zero-based page index; it grows only when the last row is reached and drops back when that
     * page yields nothing.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_freight);
        initView();
        getData();
        initListener();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBarWithoutDiv("我的运费");
        listView = (PullToRefreshListView) findViewById(R.id.id_lv);
        adapter=new FreightAdapter(context);
        listView.setAdapter(adapter);
        emptyLl = (LinearLayout) findViewById(R.id.llayout_list_empty);
        listView.setEmptyView(emptyLl);
    }

    private void initListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                currentPage=0;
                getData();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {
        final int page = currentPage;
        // Only a page-0 load shows the refresh header.
        if (page == 0) {
            listView.setRefreshing();
        }
        actionClient.getFreightAction().findListByPage(page, new ActionCallbackListener<SaFreightPageModel>() {
            @Override
            public void onSuccess(SaFreightPageModel data) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                // A null result changes no rows.
                if (data!=null){
                    if (page == 0) {
                        adapter.setItems(data.getModels());
                    }else {
                        if (data.getModels().size() != 0) {
                            adapter.addItems(data.getModels());
                        } else if (currentPage == page) {
                            // Example: pages 0 and 1 are loaded and page 2 returns no models, so
                            // currentPage goes from 2 to 1 and the next scroll tries page 2 again.
                            currentPage--;
                        }
                    }
                }
                listView.finishRefresh();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // The step back happens only while this page is still current, so a failure that
                // arrives after a reset leaves currentPage at 0.
                if (page > 0 && currentPage == page) {
                    currentPage--;
                }
                listView.finishRefresh();
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event){
        // Both an applied and a cancelled freight refund reload the list from page 0.
        if(event.event.equals("apply_refund_freight")){
            currentPage=0;
            getData();
        }else if ("refund_freight_cancel".equals(event.event)){
            currentPage=0;
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
