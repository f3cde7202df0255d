/*
 * Shows a pull-to-refresh product list found either by keyword or by type code, with header tabs
 * that choose the sort order. The fragment arguments supply keyword, code and specialCode; getData
 * searches by type when code is non-empty and by keyword otherwise. The initial updateHeader call,
 * a tab click and a pull-down each reset currentPage to 0, while reaching the last row loads the
 * next page. requestSeq numbers each request, so only the answer to the latest one updates the
 * list, loading and currentPage. onPageFailed handles failures for both kinds of request.
 */
package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductListAdapter1;
import com.galrilix.model.PmProductPageModel;
import com.galrilix.model.ProductPageOrderByEnum;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ProductListFragment extends FBaseFragment {
	private static final String TAG = "ProductListFragment";

	private PullToRefreshListView productListPtr; // 产品列表控件
	private ProductListAdapter1 listAdapter; // 产品列表adapter

	private TextView headerCompsitionTxt; // header排序-综合
	private TextView headerSaleCountTxt; // header排序-销量
	private ImageView headerPriceSortImg; // header排序-价格
	private TextView headerPriceTxt; // header排序-价格
	private ImageView headerPackageSortImg; // header排序-包装
	private TextView headerPackageTxt; // header排序-包装
	private View emptyView;

	private ProductPageOrderByEnum orderby; // 用户请求搜索的排序方式
	private int currentPage = 0; // 当前列表为第0页
	private int requestSeq = 0; // sequence number of the latest request
	private boolean loading = false; // a request for the list is pending
	public String keyword = ""; // 用户请求搜索的关键字
	/** 从传递过来的类型id */
	private String code = "";
	/** 从传递过来的特殊类型id，默认全部  */
	private String specialCode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated on every call, so each new view rereads the arguments and starts
		// again from page 0 through the updateHeader call in initView.
		View rootView = inflater.inflate(R.layout.fragment_product_list,
				container, false);

		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getString returns null for a missing key, so any of these three fields may
			// become null; getData treats a null code like an empty one.
			keyword = bundle.getString("keyword");
			code = bundle.getString("code");
			specialCode = bundle.getString("specialCode");
		}

		// updateHeader, called just below, both highlights this default tab and starts the first
		// load, so the header views must be found before it runs.
		orderby = ProductPageOrderByEnum.ByCompsition;

		productListPtr = (PullToRefreshListView) rootView
				.findViewById(R.id.ptr_list_product);
		headerCompsitionTxt = (TextView) rootView
				.findViewById(R.id.txt_header_compsition);
		headerSaleCountTxt = (TextView) rootView
				.findViewById(R.id.txt_header_salecount);

		headerPriceTxt = (TextView) rootView.findViewById(R.id.txt_header_price);
		headerPackageTxt = (TextView) rootView
				.findViewById(R.id.txt_header_package);
		headerPriceSortImg = (ImageView) rootView.findViewById(R.id.img_product_price_sort);
		headerPackageSortImg = (ImageView) rootView.findViewById(R.id.img_product_package_sort);

		emptyView = rootView.findViewById(R.id.llayout_list_empty);
		listAdapter = new ProductListAdapter1(context);
		productListPtr.setAdapter(listAdapter);
		productListPtr.setEmptyView(emptyView);
		updateHeader();
		initListener();

	}

	private void initListener() {
		productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						TimeUtil.getCurrentTime(context));
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
				currentPage = 0;
				getData();

			}
		});
		productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// A pending request blocks further paging, so one scroll to the end asks for only
				// one page. Pull-down and header taps ignore this flag and outdate the pending
				// request by taking a new requestSeq.
				if (loading) {
					return;
				}
				currentPage++;
				getData();
			}
		});
		headerCompsitionTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = ProductPageOrderByEnum.ByCompsition;
				updateHeader();
			}
		});
		headerSaleCountTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = ProductPageOrderByEnum.BySaleCount;
				updateHeader();
			}
		});	
		headerPriceTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping price switches between the two price orders; from any other order, the
				// first tap picks ByPrice1TN.
				orderby = (orderby == ProductPageOrderByEnum.ByPrice1TN) ? ProductPageOrderByEnum.ByPriceNT1 : ProductPageOrderByEnum.ByPrice1TN;
				updateHeader();
			}
		});			
		headerPackageTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderby = (orderby == ProductPageOrderByEnum.ByPackage1TN) ? ProductPageOrderByEnum.ByPackageNT1 : ProductPageOrderByEnum.ByPackage1TN;
				updateHeader();
			}});

	}

	/**
	 * Clears every tab highlight and resets both sort icons, then marks only the tab for orderby,
	 * so an earlier selection never stays lit. It ends by reloading page 0, so each change of sort
	 * restarts paging.
	 */
	private void updateHeader() {
		headerCompsitionTxt.setSelected(false);
		headerSaleCountTxt.setSelected(false);
		headerPriceTxt.setSelected(false);
		headerPackageTxt.setSelected(false);
		headerPriceSortImg.setImageResource(R.drawable.icon_list_sort);
		headerPackageSortImg.setImageResource(R.drawable.icon_list_sort);
		
		switch (orderby) {
		case ByCompsition:
			headerCompsitionTxt.setSelected(true);
			break;
		case BySaleCount:
			headerSaleCountTxt.setSelected(true);
			break;
		case ByPrice1TN:
			headerPriceTxt.setSelected(true);
			headerPriceSortImg.setImageResource(R.drawable.icon_list_sort_low);
			break;		
		case ByPriceNT1:
			headerPriceTxt.setSelected(true);
			headerPriceSortImg.setImageResource(R.drawable.icon_list_sort_high);
			break;
		case ByPackage1TN:
			headerPackageTxt.setSelected(true);
			headerPackageSortImg.setImageResource(R.drawable.icon_list_sort_low);
			break;		
		case ByPackageNT1:
			headerPackageTxt.setSelected(true);
			headerPackageSortImg.setImageResource(R.drawable.icon_list_sort_high);
			break;
			
		}
		currentPage = 0;
		getData();

	}

	private void getData() {
		// A type code takes priority over the keyword. specialCode only affects the type-code
		// request, because searchByProduct is not given it.
		if (code == null || code.isEmpty()) {
			getDataWithKeyword();
		} else {
			getDataWithCode();
		}
	}

	private void getDataWithCode() {
		// The page and sequence number are captured for the callbacks. If a tab is tapped while
		// page 2 is pending as request 5, the tap sends page 0 as request 6. The late answer to
		// request 5 is then dropped, and loading stays true until request 6 returns.
		final int page = currentPage;
		final int request = ++requestSeq;
		loading = true;
		// Only a first-page load shows the refresh indicator; loading later pages adds rows
		// without it.
		if (currentPage == 0) {
			productListPtr.setRefreshing();
		}
		actionClient.getProductAction().getProductsByTypeCode(code,
				currentPage, orderby,specialCode,
				new ActionCallbackListener<PmProductPageModel>() {
					@Override
					public void onSuccess(PmProductPageModel data) {
						if (request != requestSeq) {
							return;
						}
						loading = false;
						if (page == 0) {
							listAdapter.setItems(data.getProductList());
						} else {
							// An empty later page leaves the adapter untouched.
							if (data.getProductList().size() != 0) {
								listAdapter.addItems(data.getProductList());
							}
						}
						// The refresh indicator is finished when the latest request completes.
						productListPtr.finishRefresh();

					}

					@Override
					public void onFailure(String errorEvent, String message) {
						onPageFailed(request, page, message);
					}
				});
	}

	private void getDataWithKeyword() {
		final int page = currentPage;
		final int request = ++requestSeq;
		loading = true;
		if (currentPage == 0) {
			productListPtr.setRefreshing();
		}
		actionClient
				.getProductAction()
				.searchByProduct(keyword, currentPage, orderby,
						new ActionCallbackListener<PmProductPageModel>() {

							@Override
							public void onSuccess(PmProductPageModel data) {
								if (request != requestSeq) {
									return;
								}
								loading = false;
								if (page == 0) {
									listAdapter.setItems(data.getProductList());
								} else {
									listAdapter.addItems(data.getProductList());
								}
								productListPtr.finishRefresh();
							}

							@Override
							public void onFailure(String errorEvent,
									String message) {
								onPageFailed(request, page, message);
							}
						});
	}

	/**
	 * A failed answer to the latest request steps its page back and ends the refresh; an answer to
	 * an older request is ignored.
	 */
	private void onPageFailed(int request, int page, String message) {
		if (request != requestSeq) {
			return;
		}
		loading = false;
		// With this step back, a failed page 3 leaves currentPage at 2, and the next scroll to the
		// end asks for page 3 again.
		if (page > 0) {
			currentPage--;
		}
		productListPtr.finishRefresh();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
