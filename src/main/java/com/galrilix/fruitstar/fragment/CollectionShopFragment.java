/*
 * Lists the user's collected shops in a swipe list, loads them a page at a time, and lets a swipe
 * action remove a shop from the collection. onCreateView calls initView, which also attaches the
 * listeners through initListener, and then fetches page 0. currentPage and loading link the scroll
 * listener to the getData callbacks: a stop at the bottom with no request running moves to the
 * next page, and an empty or failed reply moves back. Tapping a row opens ShopActivity for that
 * shop. A confirmed uncollect drops the row locally.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.ShopListAdapter;
import com.galrilix.model.SpShopListModel;
import com.galrilix.model.SpShopPageModel;

/**
 * 我的收藏-门店
 */
public class CollectionShopFragment extends FBaseFragment {

    private static final String TAG = CollectionShopFragment.class.getSimpleName();
    /**
     * Becomes visible instead of the rows whenever the adapter has no items. The header alone
     * still counts as empty.
     */
    private LinearLayout emptyLl;

    private ShopListAdapter listAdapter;
    private SwipeMenuListView listView;
    /**
     * Zero-based page index. Page 0 replaces the list, and later pages are appended.
     */
    private int currentPage = 0;
    /**
     * Starts false as a field default. It stays true while a findMyCollection request is pending,
     * which blocks further page requests from scrolling.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collection_shop, container, false);
        // The adapter must exist before getData's callback fills it, so initView comes first.
        initView(root);
        getData();
        return root;
    }

    //初始化控件
    private void initView(View root) {
        listView = (SwipeMenuListView) root.findViewById(R.id.id_listView);
        // Inflated with the list as parent only for layout resolution, then added as a header
        // before setAdapter is called.
        View view = LayoutInflater.from(context).inflate(R.layout.header_notice_bg, listView, false);

        // A header inside a ListView needs AbsListView.LayoutParams. Here it is full width with
        // wrap-content height.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(param);
        listView.addHeaderView(view);

        emptyLl = (LinearLayout) root.findViewById(R.id.id_ll_empty);
        listAdapter = new ShopListAdapter(context);
        listView.setAdapter(listAdapter);

        //取消收藏按钮
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Invoked by the swipe list for each row. Only one item is added, so the index
            // reported on a click is always 0.
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem cancleCollectItem = new SwipeMenuItem(getActivity().getApplicationContext());
                cancleCollectItem.setBackground(new ColorDrawable(Color.parseColor("#fa3030")));
                // The newline makes the title wrap to two lines within the width from
                // cancle_width.
                cancleCollectItem.setTitle("取消\n收藏");
                cancleCollectItem.setTitleColor(Color.WHITE);
                cancleCollectItem.setTitleSize(15);
                cancleCollectItem.setWidth((int) getResources().getDimension(R.dimen.cancle_width));
                menu.addMenuItem(cancleCollectItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setEmptyView(emptyLl);

        initListener();
    }

    /**
     * 与listview相关的所有监听
     */
    private void initListener() {
        //点击取消收藏
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                cancleCollect(position);
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the header row the wrapping adapter returns null, so a header tap returns
                // early without starting an activity.
                SpShopListModel model = (SpShopListModel) parent.getAdapter().getItem(position);
                if (model == null) {
                    return;
                }
                int shopId = model.getId();
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", shopId);
                startActivity(intent);
            }
        });

        //上滑监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The count includes the header. Each idle stop with the last row visible and
                    // no request in flight advances currentPage by one and requests that page.
                    if (!loading && view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Example: 10 shops plus the header give a count of 11, so an idle stop
                        // showing position 10 requests page 1. An empty list has a count of 1, so
                        // stopping there also requests page 1.
                        currentPage++;
                        getData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }


    //取消收藏
    private void cancleCollect(final int position) {
        // The id is read before the request, so the callback only needs the model.
        final SpShopListModel model = (SpShopListModel) listAdapter.getItem(position);
        int shopId = model.getId();

        // The callback's data is Void. Only success or failure matters here.
        actionClient.getShopAction().unCollect(shopId, new ActionCallbackListener<Void>() {

            @Override
            public void onSuccess(Void data) {
                // The row is removed by its model only after the server confirms. On
                // failure only a message is shown.
                listAdapter.getData().remove(model);
                // After the last shop is removed, this refresh lets the empty view show.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                T.showShort(context, message);
            }
        });

    }

    /**
     * 展示我的收藏门店
     */
    private void getData() {
        // Raised before the request. Both callbacks lower it before doing anything else.
        loading = true;
        actionClient.getShopAction().findMyCollection(currentPage, new ActionCallbackListener<SpShopPageModel>() {
            @Override
            public void onSuccess(SpShopPageModel pageModel) {
                loading = false;
                // Page 0 replaces everything. A later empty page adds nothing and currentPage
                // steps back.
                if (currentPage == 0) {
                    listAdapter.setItems(pageModel.getModels());
                } else {
                    if (0 != pageModel.getModels().size()) {
                        listAdapter.addItems(pageModel.getModels());
                    } else {
                        // Example: an empty reply at page 3 leaves currentPage at 2, so the next
                        // stop at the bottom asks for page 3 again.
                        currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                loading = false;
                // Page 0 is never decremented. After a failed later page, the next bottom stop
                // requests it again. The shown rows stay as they were.
                if (currentPage > 0) {
                    currentPage--;
                }
                T.showShort(context, message);
            }
        });
    }
}
