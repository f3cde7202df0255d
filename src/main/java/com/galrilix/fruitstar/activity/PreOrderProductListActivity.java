/*
 * Shows a paged list of pre-order products with pull-to-refresh and load-more on reaching the last
 * item. getData requests the page in currentPage; page 0 replaces the adapter's items and later
 * pages append. The loading flag blocks further load-more requests while one is pending, and a
 * failed load-more rolls currentPage back. Tapping an item opens PreOrderProductInfoActivity with
 * the item's id.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.PreOrderProductListAdapter;
import com.galrilix.model.SpPreOrderRtListModel;
import com.galrilix.model.SpPreOrderRtPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PreOrderProductListActivity extends FBaseActivity {
	private static final String TAG = PreOrderProductListActivity.class.getSimpleName();

	private PreOrderProductListAdapter listAdapter;
	/**
	 * Zero-based page of the last request.
	 */
	private int currentPage = 0;
	private boolean loading = false;
	private PullToRefreshListView productListPtr;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_order_product_list);

		initView();

		initListener();

		getData();
	}

	private void initListener() {
		productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts from page 0, which replaces the list.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
				currentPage = 0;
				getData();
			}
		});

		productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				// Prevents repeated last-item events from skipping pages while a request is
				// pending.
				if (loading) {
					return;
				}
				currentPage++;
				getData();
			}
		});

		/**
		 * 产品列表的item监听
		 */
		productListPtr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpPreOrderRtListModel model = (SpPreOrderRtListModel) parent.getAdapter().getItem(position);

				Intent intent = new Intent(context, PreOrderProductInfoActivity.class);
				intent.putExtra("preOrderProductId", model.getId());
				startActivity(intent);
			}
		});

	}

	private void initView() {
		initTitleBar("预购");

		productListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_product);
		emptyView = findViewById(R.id.llayout_list_empty);

		listAdapter = new PreOrderProductListAdapter(this);
		productListPtr.setAdapter(listAdapter);
		productListPtr.setEmptyView(emptyView);
	}

	private void getData() {
		// Captured so the callback decides replace, append or roll back by the page it requested,
		// even if currentPage changes meanwhile.
		final int page = currentPage;
		loading = true;
		actionClient.getRtPreOrderAction().findBy(page, new ActionCallbackListener<SpPreOrderRtPageModel>() {

			@Override
			public void onSuccess(SpPreOrderRtPageModel data) {
				loading = false;
				// An empty or null page leaves the items untouched and turns off pull-to-refresh
				// overscroll.
				if (data != null && data.getModels().size() > 0) {
					if (page == 0) {
						listAdapter.setItems(data.getModels());
					} else {
						listAdapter.addItems(data.getModels());
					}
					productListPtr.finishRefresh();
				} else {
					productListPtr.setPullToRefreshOverScrollEnabled(false);
					productListPtr.finishRefresh();
				}

			}

			@Override
			public void onFailure(String errorCode, String message) {
				loading = false;
				// Example: a failed load of page 3 resets currentPage to 2 so the next scroll
				// retries page 3; it is left alone if a refresh already changed currentPage.
				if (page > 0 && currentPage == page) {
					currentPage = page - 1;
				}
				productListPtr.finishRefresh();
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
