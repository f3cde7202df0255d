/*
 * Shows one product list, picked by the id passed to getInstance, in a ListView stretched to the
 * full height of its content so an outer container can scroll it. onCreateView wires the adapter
 * and asks for page 0. loadMoreData and refreshData move currentPage and call getData, which
 * requests that page and either replaces the rows (page 0) or appends them. After each change the
 * list height is measured again and passed to the first fragment of MainActivity. Add-to-cart taps
 * come here from the adapter and are reported over EventBus.
 */
package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.adapter.HomeProductListAdapter;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.PmProductPageModel;
import com.galrilix.model.SaShopCartCountModel;

import org.greenrobot.eventbus.EventBus;

public class HomeProductListFragment extends FBaseFragment implements HomeProductListAdapter.OnAddCartListener {

    private ListView listView;
    private HomeProductListAdapter adapter;

    private RelativeLayout mainRl;

    private int currentPage = 0;

    /**
     * The id is kept in the arguments bundle, not a field, so getData can read it again after the
     * framework recreates the fragment.
     */
    public static HomeProductListFragment getInstance(int id) {
        HomeProductListFragment homeProductListFragment = new HomeProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        homeProductListFragment.setArguments(bundle);
        return homeProductListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_product_list, container, false);
        listView = (ListView) view.findViewById(R.id.lv_product);
        mainRl = (RelativeLayout) view.findViewById(R.id.rl_main);
        adapter = new HomeProductListAdapter(getActivity());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        getData();
        return view;
    }

    public void getData() {
        int id = getArguments().getInt("id");
        // The requested page is captured so the callbacks can compare it with currentPage, which
        // may have moved by the time the response arrives.
        final int page = currentPage;
        actionClient.getHomeAction().findProduct4SpecialMore(id, page, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel data) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                // This event is posted on failure too, so subscribers hear that every request not
                // dropped above has ended, whatever its outcome.
                EventBus.getDefault().post(new MessageEvent("home_refresh_success", ""));
                if (data != null && data.getProductList() != null) {
                    if (page == 0) {
                        adapter.setItems(data.getProductList());
                    } else {
                        adapter.addItems(data.getProductList());
                    }
                    setListViewHeightBasedOnChildren();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                EventBus.getDefault().post(new MessageEvent("home_refresh_success", ""));
                // Rolls back a failed load-more so the next loadMoreData asks for the same page
                // again: if page 3 fails, currentPage returns to 2. If a refresh has already reset
                // the counter, it is left alone.
                if (page > 0 && currentPage == page) {
                    currentPage = page - 1;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
        // These run as soon as the request is issued, not when it completes, so the height
        // reflects the rows already in the adapter and loadSuccess does not mean the data has
        // arrived.
        setListViewHeightBasedOnChildren();
        EventBus.getDefault().post(new MessageEvent("loadSuccess",""));
    }

    /**
     * Gives the ListView a fixed height equal to all rows plus dividers: three 200px rows with a
     * 2px divider give 600 + 2 × 2 = 604.
     */
    private void setListViewHeightBasedOnChildren() {
        if (listView != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
            ((HomeFragment1)((MainActivity)getActivity()).getFragments(0)).setFrameLayoutHeight(params.height);
        }
    }

    public void loadMoreData() {
        // More is requested only once the list holds at least 10 rows.
        if (adapter.getCount() >= 10) {
            currentPage++;
            getData();
        }
    }

    public void refreshData() {
        currentPage = 0;
        getData();
    }

    @Override
    public void callback(PmProductListModel pmProductListModel,ImageView image,int[] location) {
        // The tapped view's screen location is posted before the server call, so subscribers get
        // it whether or not the add succeeds.
        EventBus.getDefault().post(new MessageEvent("home_add_cart",location));
        actionClient.getShopCartAction().addCartIncrement(pmProductListModel.getShopProductId(), new ActionCallbackListener<SaShopCartCountModel>() {
            @Override
            public void onSuccess(SaShopCartCountModel data) {
                // shopCard is posted only after the server accepted the add.
                EventBus.getDefault().post(new MessageEvent("shopCard",""));
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
