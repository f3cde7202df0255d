/*
 * Shows the user's messages in a pull-to-refresh list with two tabs, trade messages and notices,
 * sent to the server as message types 3 and 4. A pull or a tab change sets currentPage to 0 before
 * calling getData, and reaching the last row increments it first. getData sends the page and
 * msgType, and its callback writes into the shared adapter. The callback checks the page and type
 * it captured against the current fields, so a late reply cannot overwrite the list after a newer
 * tab or reset.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.MessageListAdapter;
import com.galrilix.fruitstar.entity.TabEntity;
import com.galrilix.model.SmMessagePageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

//消息中心

public class MessageCenterActivity extends FBaseActivity implements OnTabSelectListener{

    private static final String TAG = MessageCenterActivity.class.getSimpleName();

    private PullToRefreshListView listView;
    private MessageListAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Zero-based page index for the next request; onFailure moves it back by one when a later page
     * fails.
     */
    private int currentPage = 0;
    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> mTabEntities= new ArrayList<>();
    private String[] mTitles = {"交易消息", "通知"};
    private int[] mIconUnselectIds = new int[mTitles.length];
    private int[] mIconSelectIds = new int[mTitles.length];
    /**
     * Message type sent with each request: 3 for the first tab, 4 for the second, in the order of
     * mTitles.
     */
    private int msgType=3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initView();
        getData();
        initListener();
    }

    private void initView() {
        initTitleBar("消息中心");
        listView = (PullToRefreshListView) findViewById(R.id.id_lv_message);
        emptyView = (LinearLayout) findViewById(R.id.id_ll_empty);
        adapter = new MessageListAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        initTab();
    }

    private void initTab(){
        tabLayout = (CommonTabLayout) findViewById(R.id.tablayout);
        for (int i = 0; i < mTitles.length; i++) {
            // One tab entity is built per title, so mTitles fixes the number and order of the
            // positions that onTabSelect maps to types.
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    private void initListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                // Resets to the first page so that the reply replaces the adapter rows instead of
                // appending to them.
                currentPage = 0;
                getData();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Advances before loading; if that page fails, onFailure steps it back so the next
                // scroll asks for it again.
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {
        // Only a first-page load shows the refresh header; loading further pages does not.
        if (currentPage == 0) {
            listView.setRefreshing();
        }
        // The callback compares these copies with the fields as they stand when it runs.
        final int page = currentPage;
        final int type = msgType;
        actionClient.getMessageAction().findMyMsg(page, type, new ActionCallbackListener<SmMessagePageModel>() {
            @Override
            public void onSuccess(SmMessagePageModel data) {
                // The page and type are those the request was sent with; responses from an
                // earlier tab or from before a reset to page 0 are ignored.
                if (type != msgType || page > currentPage) {
                    return;
                }
                if (page == 0) {
                    adapter.setItems(data.getModels());
                } else {
                    // For a later page, an empty model list only shows a "no more" toast and
                    // leaves the rows already shown.
                    if (data.getModels().size() != 0) {
                        adapter.addItems(data.getModels());
                    } else {
                        Toast.makeText(context,"没有更多", Toast.LENGTH_SHORT).show();
                    }
                }
                listView.finishRefresh();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // The error text is shown even for a reply that the check below then ignores.
                T.showShort(context,message);
                if (type != msgType || page > currentPage) {
                    return;
                }
                // Example: pages 0 to 2 are loaded and page 3 fails, so currentPage goes from 3
                // back to 2 and the next scroll requests page 3 again.
                if (page > 0 && page == currentPage) {
                    currentPage = page - 1;
                }
                listView.finishRefresh();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a "getMessage" event on the default bus each time the screen comes to the front.
        EventBus.getDefault().post(new MessageEvent("getMessage",""));
    }

    @Override
    public void onTabSelect(int position) {
        // The page is reset before the type changes, so the reload starts at page 0, and the type
        // check in getData drops replies for the old tab.
        currentPage = 0;
        if (position == 0) {
            msgType = 3;
            getData();
        } else if (1 == position) {
            msgType = 4;
            getData();
        }
    }

    @Override
    public void onTabReselect(int position) {

    }
}
