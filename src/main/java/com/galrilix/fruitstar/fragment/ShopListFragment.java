package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShopSearchListAdapter;
import com.galrilix.model.SpShopSearchPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ShopListFragment extends FBaseFragment {
    private static final String TAG = "ShopListFragment";

    private ShopSearchListAdapter listAdapter;
    private PullToRefreshListView productListPtr;// 商家的PullToRefreshListView
    /**
     * Zero-based index of the most recently requested page.
     */
    private int currentPage = 0;

    /**
     * Stops the last-item listener from requesting another page while one is loading;
     * pull-to-refresh does not check it.
     */
    private boolean loading = false;// 是否正在请求

    private View emptyView;// 空的视图

    private String keyword;// 搜索关键字

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop_list, container, false);
        initView(v);
        initListener();
        getData();
        return v;
    }

    private void initView(View v) {
        productListPtr = (PullToRefreshListView) v.findViewById(R.id.ptr_list_shop);
        emptyView = v.findViewById(R.id.llayout_list_empty);

        listAdapter = new ShopSearchListAdapter(context);
        productListPtr.setAdapter(listAdapter);
        productListPtr.setEmptyView(emptyView);


        Bundle bundle = getArguments();
        // getArguments() must be non-null and should hold "keyword".
        keyword = bundle.getString("keyword");
    }

    private void initListener() {
        // 下拉刷新
        productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                currentPage = 0;
                getData();
            }
        });

        // 加载更多
        productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loading) {
                    return;
                }
                currentPage++;
                getData();
            }
        });
    }

    private void getData() {
        loading = true;
        // The page is captured because currentPage can change (by refresh or load-more) before the
        // reply arrives.
        final int page = currentPage;
        actionClient.getShopAction().searchTwo(keyword, page, new ActionCallbackListener<SpShopSearchPageModel>() {
            @Override
            public void onSuccess(SpShopSearchPageModel pageModel) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                if (page == 0) {
                    listAdapter.setItems(pageModel.getModels());
                } else {
                    // An empty page appends nothing, but currentPage stays advanced.
                    if (pageModel.getModels().size() != 0) {
                        listAdapter.addItems(pageModel.getModels());
                    }
                }
                loading = false;
                productListPtr.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                loading = false;
                // Rolls back only if no refresh or newer request has moved the counter. For
                // example, page 3 failing with currentPage still 3 sets it to 2, so the next
                // scroll retries page 3.
                if (page > 0 && currentPage == page) {
                    currentPage = page - 1;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                productListPtr.finishRefresh();
            }
        });
    }
}
