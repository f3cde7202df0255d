/*
 * Lets the user narrow down product categories through three lists: big types, small types within
 * the selected big type, and special grades within the selected small type. Loading runs as a
 * chain: getBigData picks the first big type and calls getSmallData, which prepends a 全部 row,
 * selects it and calls getSpecialData. bigTypeCode and smallTypeCode hold the current selection.
 * They are read by the request methods and by gotoProductList, which opens ProductListActivity.
 * Clicking a big type reloads the lists below it, while clicking a special grade or the small
 * list's first row opens the product list.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductListActivity;
import com.galrilix.fruitstar.adapter.ProductBigTypeAdapter;
import com.galrilix.fruitstar.adapter.ProductSmallTypeAdapter;
import com.galrilix.fruitstar.adapter.ProductSpecialTypeAdapter;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.PmProductTypeListModel;

import java.util.List;

/**
 * 产品分类的fragment
 */
public class ProductClassFragment extends FBaseFragment {
	private static final String TAG = "ProductClassFragment";

	private View rootView;

	private TitleBar titleBar;
	private ListView bigTypeList;
	private ProductBigTypeAdapter bigAdapter;

	private ListView smallTypeList;
	private ProductSmallTypeAdapter smallAdapter;

	private ListView specialTypeList;
	private ProductSpecialTypeAdapter specialAdapter;

	private String bigTypeCode; // 当前选中大类别编号
	private String smallTypeCode; // 当前选中小类别编号
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and reused, so the lists are not fetched again. It is removed
		// from a previous parent because a view may have only one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_search_small, null);
			initView();
			getBigData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView() {
		initTitleBar();
		bigTypeList = (ListView) rootView.findViewById(R.id.list_bigtype);
		bigAdapter = new ProductBigTypeAdapter(context);
		bigTypeList.setAdapter(bigAdapter);
		// Row 0 is marked before any data arrives, which matches getBigData choosing the first big
		// type once the list fills.
		setBigItemSelector(0);

		smallTypeList = (ListView) rootView.findViewById(R.id.list_small_type);
		smallAdapter = new ProductSmallTypeAdapter(context);
		smallTypeList.setAdapter(smallAdapter);

		specialTypeList = (ListView) rootView
				.findViewById(R.id.list_special_type);
		specialAdapter = new ProductSpecialTypeAdapter(context);
		specialTypeList.setAdapter(specialAdapter);

		initListener();
	}
	
	private void initTitleBar() {
		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(Color.WHITE);
		titleBar.setTitleColor(Color.BLACK);
		titleBar.setDividerColor(Color.GRAY);	
		titleBar.setTitle("全部分类");
	}

	private void getBigData() {
		// This dialog is dismissed in getSmallData's callbacks, or here when no big type loads, so
		// one spinner covers the big-type and small-type requests.
		dialogUtil.showProgressDialog();
		actionClient.getProductTypeAction().getProductAllType(
				new ActionCallbackListener<List<PmProductTypeListModel>>() {

					@Override
					public void onSuccess(
							List<PmProductTypeListModel> listModels) {
						if (listModels.size() > 0) {
							// The code is stored before getSmallData runs, because that request
							// reads bigTypeCode.
							bigTypeCode = listModels.get(0).getCode();
							getSmallData();
							bigAdapter.setItems(listModels);
						} else {
							dialogUtil.dismissProgressDialog();
						}
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						dialogUtil.dismissProgressDialog();
						T.showShort(context, message);
					}
				});

	}

	private void getSmallData() {
		actionClient.getProductTypeAction().findByBigType(bigTypeCode,
				new ActionCallbackListener<List<PmProductTypeListModel>>() {

					@Override
					public void onSuccess(
							List<PmProductTypeListModel> listModels) {
						dialogUtil.dismissProgressDialog();
						if (listModels.size() > 0) {
							// getAllSmallData inserts into listModels itself and returns that same
							// list. listModels.get(0) below is therefore the prepended row, whose
							// code is bigTypeCode, so the special grades first load for the whole
							// big type, matching the selected row 0.
							List<PmProductTypeListModel> originList = getAllSmallData(listModels);
							smallAdapter.setItems(originList);
							setSmallItemSelector(0);
							smallTypeCode = listModels.get(0).getCode();
							getSpecialData();
						}
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						dialogUtil.dismissProgressDialog();
						T.showShort(context, message);
					}
				});
	}
	
	/**
	 * Puts a 全部 row carrying the big type's code at index 0, changing and returning the given
	 * list. The small list's click handler relies on position 0 being this row.
	 */
	private List<PmProductTypeListModel> getAllSmallData(List<PmProductTypeListModel> listModels) {
		PmProductTypeListModel firstModel =new PmProductTypeListModel();		
		firstModel.setCode(bigTypeCode);
		firstModel.setName("全部");
		listModels.add(0, firstModel);
		return listModels;
	}

	private void getSpecialData() {
		actionClient.getWsShopProductAction().findProductTypeGrade(smallTypeCode,new ActionCallbackListener<List<CodeNameModel>>() {
					@Override
					public void onSuccess(List<CodeNameModel> listModels) {
						// A null answer leaves the previously shown special grades in place.
						if(listModels!=null) {
							List<CodeNameModel> orginList = getAllSpecialData(listModels);
							specialAdapter.setItems(orginList);
						}
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						T.showShort(context, message);
					}
				});
	}
	
	/**
	 * Follows the same pattern as getAllSmallData, but the leading 全部 row has an empty code, which
	 * gotoProductList passes on unchanged as the special code.
	 */
	private List<CodeNameModel> getAllSpecialData(List<CodeNameModel> listModels) {
		CodeNameModel firstModel =new CodeNameModel();
		firstModel.setCode("");
		firstModel.setName("全部");
		listModels.add(0, firstModel);
		return listModels;
	}

	private void initListener() {
		bigTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight moves before the request. getSmallData then resets the small list
				// to row 0 and reloads the special grades.
				setBigItemSelector(position);
				PmProductTypeListModel listModel = (PmProductTypeListModel) parent.getAdapter().getItem(position);
				bigTypeCode = listModel.getCode();
				getSmallData();
			}
		});

		smallTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSmallItemSelector(position);
				// Position 0 is the prepended 全部 row, whose code is the big type's. Tapping it
				// opens the product list for the whole big type with an empty special code instead
				// of loading special grades.
				if(position!=0) {	
					PmProductTypeListModel listModel = (PmProductTypeListModel) parent.getAdapter().getItem(position);
					smallTypeCode = listModel.getCode();
					getSpecialData();
				}else {
					PmProductTypeListModel listModel = (PmProductTypeListModel) parent.getAdapter().getItem(position);
					smallTypeCode = listModel.getCode();
					gotoProductList("");
				}
			}
		});

		specialTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CodeNameModel model = (CodeNameModel) parent.getAdapter().getItem(position);
				gotoProductList(model.getCode());
			}
		});

	}
	
	/**
	 * The extra keys "code" and "specialCode" are the same names ProductListFragment reads from
	 * its arguments.
	 */
	private void gotoProductList(String specialTypeCode) {
		Intent intent = new Intent(context,ProductListActivity.class);
		intent.putExtra("code", smallTypeCode);
		intent.putExtra("specialCode", specialTypeCode);
		startActivity(intent);
	}

	/**
	 * notifyDataSetInvalidated makes the list rebind its rows, so the adapter's new selected
	 * position is drawn.
	 */
	private void setSmallItemSelector(int position){
		smallAdapter.setSelectedPosition(position);
		smallAdapter.notifyDataSetInvalidated();
	}

	private void setBigItemSelector(int position){
		bigAdapter.setSelectedPosition(position);
		bigAdapter.notifyDataSetInvalidated();
	}
}
