/*
 * Lists the user's collected products in a swipe list, loads them a page at a time, and lets a
 * swipe action remove one from the collection. onCreateView builds the views through initView,
 * which also wires the listeners through initListener, and then requests page 0. The scroll
 * listener and getData share currentPage and loading: the listener moves to the next page only
 * while no request is running, and the callbacks either keep that page or step back. Tapping a row
 * opens the product's detail screen. A confirmed uncollect removes the row locally without
 * reloading the list.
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
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.adapter.HomeRecommendListAdapter;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.PmProductPageModel;

/**
 * 我的收藏-果品
 */
public class CollectionProductFragment extends FBaseFragment {

    private static final String TAG = CollectionProductFragment.class.getSimpleName();
    /**
     * The list view shows this in place of the rows while the adapter holds no items. The header
     * row does not count as content.
     */
    private LinearLayout emptyLl;

    private HomeRecommendListAdapter listAdapter;
    private SwipeMenuListView listView;
    /**
     * Zero-based index of the page last requested. It is rolled back when a later page fails or
     * comes back empty.
     */
    private int currentPage = 0;
    /**
     * True from the moment getData sends a request until either callback runs, so scrolling cannot
     * start a second fetch in the meantime.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collection_product, container, false);
        // initView runs first so the adapter exists when page 0 arrives. The context it uses is
        // already set, because FBaseFragment.onCreate runs before onCreateView.
        initView(root);
        getData();
        return root;
    }

    //初始化控件
    private void initView(View root) {
        listView = (SwipeMenuListView) root.findViewById(R.id.id_listView);
        // The header is inflated against the list only to resolve its layout, and is not attached
        // (false). It is added as a header before setAdapter, which some platform versions
        // require.
        View view = LayoutInflater.from(context).inflate(R.layout.header_notice_bg, listView, false);

        // Views placed inside a list need AbsListView.LayoutParams, so the header spans the full
        // width and takes its own height.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(param);
        listView.addHeaderView(view);

        emptyLl = (LinearLayout)root.findViewById(R.id.id_ll_empty);
        listAdapter = new HomeRecommendListAdapter(context);
        listView.setAdapter(listAdapter);

        //取消收藏按钮
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // The swipe list calls this to build each row's menu. Every row gets only this one
            // item, so the menu index passed to the click listener is always 0.
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem cancleCollectItem = new SwipeMenuItem(CollectionProductFragment.this.context.getApplicationContext());
                cancleCollectItem.setBackground(new ColorDrawable(Color.parseColor("#fa3030")));
                // The line break splits the title over two lines so it fits the fixed width taken
                // from the cancle_width dimension.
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
                // The adapter returned here is the list's header-wrapping one, and its item for
                // the header row is null, so the null check makes a tap on the header do nothing.
                PmProductListModel model = (PmProductListModel)(parent.getAdapter().getItem(position));
                if (model == null) {
                    return;
                }
                int productId = model.getShopProductId();
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("shopProductId", productId);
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
                        // Example: with 10 rows plus the header the count is 11, so stopping with
                        // position 10 visible moves currentPage from 0 to 1. With an empty list
                        // the count is 1, so a stop with only the header visible requests page 1.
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
        // The model is read before the request, so the callback removes that same item even if rows moved meanwhile.
        final PmProductListModel model = (PmProductListModel) listAdapter.getItem(position);
        final int productId = model.getShopProductId();
        actionClient.getProductAction().unCollect(productId, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The same item is removed only after the server confirms. On
                // failure the list is left as it was.
                listAdapter.getData().remove(model);
                // Redraws the rows. Once the last item is gone, the empty view appears.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                T.showShort(context, message);
            }
        });
    }

    /**
     * 展示我的收藏果品
     */
    private void getData() {
        // Set before the call so that a scroll stop during the request is ignored. Both callbacks
        // clear it first.
        loading = true;
        actionClient.getProductAction().findMyCollection(currentPage, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel pageModel) {
                loading = false;
                // Page 0 replaces everything. A later empty page adds nothing and currentPage
                // steps back so the same page is requested again.
                if(currentPage==0){
                    listAdapter.setItems(pageModel.getProductList());
                }else{
                    if(0 != pageModel.getProductList().size()) {
                        listAdapter.addItems(pageModel.getProductList());
                    } else {
                        // Example: an empty reply for page 2 sets currentPage back to 1.
                        currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                loading = false;
                // The index never drops below zero. A failed page 3 sets it back to 2, so the next
                // stop at the bottom retries page 3. If page 0 fails, the list keeps whatever it
                // showed before.
                if (currentPage > 0) {
                    currentPage--;
                }
                T.showShort(context,message);
            }
        });
    }
}
