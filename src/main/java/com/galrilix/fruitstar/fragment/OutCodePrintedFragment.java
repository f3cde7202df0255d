/*
 * Shows printed orders, fetched through findPrintedOrder, in a pull-to-refresh list loaded ten per
 * page. Pulling down resets to page 0, and reaching the last row asks for the next page. Both
 * paths go through getData, whose callback flattens each page into divider, header, order and
 * product rows for OutCodeListAdapter. The listeners and callbacks share currentPage, requestSeq
 * and loading: each request takes a new sequence number, and only the answer to the latest one may
 * change state, so a refresh that overtakes a pending page load wins.
 */
package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.OutCodeListAdapter;
import com.galrilix.fruitstar.view.OutCodePrintedItem;
import com.galrilix.fruitstar.view.OutCodePrintedProductDivider;
import com.galrilix.fruitstar.view.OutCodePrintedShopDivider;
import com.galrilix.fruitstar.view.OutCodePrintedShopInfoItem;
import com.galrilix.fruitstar.view.OutCodePrintedTop;
import com.galrilix.model.GoOutAndOrderListModel;
import com.galrilix.model.GoOutPageModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OutCodePrintedFragment extends FBaseFragment {


	private static final String TAG = "OutCodePrintedFragment";


	private PullToRefreshListView orderListPtr;
	private OutCodeListAdapter adapter;

	private int currentPage = 0;
	private int requestSeq = 0;
	private boolean loading = false;


	private View rootView = null;
	private View emptyView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and reused, so the adapter and its loaded rows survive a new
		// onCreateView call. It is detached from any previous parent first, because a view can
		// have only one parent.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_out_code_printed, null);
			initView(); // 初始化控件
			initListener(); // 初始化监听事件
			getData(); // 获取数据
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		orderListPtr = (PullToRefreshListView) rootView.findViewById(R.id.ptr_list_order);
		emptyView = rootView.findViewById(R.id.id_ll_rank_empty);

		adapter = new OutCodeListAdapter(context);
		orderListPtr.setAdapter(adapter);
		orderListPtr.setEmptyView(emptyView);
	}

	private void initListener() {
		orderListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.getCurrentTime(context));
				currentPage = 0;
				getData();

			}
		});
		orderListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Skips while a request is pending, so one scroll to the bottom asks for only one
				// page. A pull-down does not check this flag; it outdates the pending request by
				// taking a new requestSeq instead.
				if (loading) {
					return;
				}
				currentPage++;
				getData();
			}
		});
		adapter.setListener(new OutCodeListAdapter.GoOutActionListener() {
			@Override
			public void onShopNameClicked(SaOrderListModel model) {
				// 查看店家
				ShopActivity.startMe(context, model.getShopId());
			}

			@Override
			public void checkGroup(int groupPosition, boolean isCheck) {
			}});
	}

	private void getData() {
		loading = true;
		final int seq = ++requestSeq;
		// The requested page is captured, so the callback can tell a refresh from an append even
		// if currentPage changes in the meantime.
		final int page = currentPage;
		actionClient.getGoOutAction().findPrintedOrder(page, 10,
				new ActionCallbackListener<GoOutPageModel>() {
					@Override
					public void onSuccess(GoOutPageModel data) {
						if (seq != requestSeq) {
							return;
						}
						loading = false;
						orderListPtr.finishRefresh();
						List items = new ArrayList();
						// Rows are built only while the requested page starts within totalCount.
						// With 25 orders, page 2 gives 25 - 20 = 5 and is shown, while page 3
						// gives -5 and adds nothing, though loading is still cleared and the
						// refresh is finished.
						if (data.getTotalCount() - page * 10 >= 0) {
							// 将从服务器获取的对象model添加到显示控件所要求的model中
							for (GoOutAndOrderListModel outModel: data.getModels()) {
								items.add(new OutCodePrintedShopDivider());
								items.add(new OutCodePrintedTop(outModel));
								for (SaOrderListModel orderModel: outModel.getOrderModels()) {
									OutCodePrintedShopInfoItem shopItem = new OutCodePrintedShopInfoItem(orderModel);
									orderModel.setShopSettled(false);
									items.add(shopItem);
									if (orderModel.getItems() != null && orderModel.getItems().size()>0) {
										int j = 0;
										for (SaOrderListItemModel subModel: orderModel.getItems()) {
											OutCodePrintedItem item = new OutCodePrintedItem(subModel, orderModel);
											subModel.setShopSettled(false);
											items.add(item);
											j++;
											// Product dividers go only between products of one
											// order, so three products give product, divider,
											// product, divider, product.
											if (j != orderModel.getItems().size())
												items.add(new OutCodePrintedProductDivider());
										}
									}
								}
							}
							// Page 0 replaces the list, so a refresh drops old rows; later pages
							// are appended.
							if (page == 0) {
								adapter.setItems(items);
							} else {
								adapter.addItems(items);
							}
						}
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						if (seq != requestSeq) {
							return;
						}
						loading = false;
						// Stepping back makes the next last-item-visible event ask for the same
						// page again; page 0 has nothing to step back to.
						if (page > 0) {
							currentPage--;
						}
						orderListPtr.finishRefresh();
						T.showShort(context, message);
					}

				});
	}

}
