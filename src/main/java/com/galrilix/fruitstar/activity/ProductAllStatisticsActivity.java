/*
 * Shows product big types in a list and the small types of the selected big type in a grid, both
 * loaded from the product-type action. getData fetches the big types and, when the result is
 * non-empty, calls getGridData for the first one. A tap on a list row repeats that for the tapped
 * row. listPosition, biglist and smalllist mirror the selection and what the list and grid show,
 * so the click handlers can look up the codes they put in the intents for the single-count and
 * by-small-type screens.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductBigTypeAdapter;
import com.galrilix.fruitstar.adapter.ProductSmallTypeAdapter;
import com.galrilix.model.PmProductTypeListModel;

import java.util.ArrayList;
import java.util.List;

public class ProductAllStatisticsActivity extends FBaseActivity{
	private static final String TAG=ProductAllStatisticsActivity.class.getSimpleName();
	private ListView bigTypeList;
	private  ProductBigTypeAdapter bigAdapter;
	private GridView smallTypeGrid;
	private ProductSmallTypeAdapter smallAdapter;
	private Button toSearchBtn;
	/**
	 * Index of the selected big type, read by the search button. It starts at 0 to match the first
	 * row that getData loads and that setItemSelector(0) marks.
	 */
	private Integer listPosition=0;
	private List<PmProductTypeListModel> biglist;
	private List<PmProductTypeListModel> smalllist;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_product_all_statistics);
		initView();
		initListener();
		getData();
	}

	private void initView() {
		initTitleBar("全部水果分析");
		bigTypeList=(ListView) findViewById(R.id.list_bigtype);
		bigAdapter=new ProductBigTypeAdapter(context);
		setItemSelector(0);
		bigTypeList.setAdapter(bigAdapter);
		
		smallTypeGrid=(GridView) findViewById(R.id.gridview_smalltype);
		smallAdapter=new ProductSmallTypeAdapter(context);
		smallTypeGrid.setAdapter(smallAdapter);
		
		toSearchBtn=(Button) findViewById(R.id.btn_statistics_by_small_type);
	}
	
	private void setItemSelector(int position){
		bigAdapter.setSelectedPosition(position);
		// Invalidating makes the list rebuild its rows, so the adapter's new selected position can
		// be shown.
		bigAdapter.notifyDataSetInvalidated();
	}

	private void initListener() {
		bigTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> list, View item, int position, long id) {
				listPosition=position;
				setItemSelector(position);
				getGridData(biglist,position);
			}
		});
		smallTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> grid, View item, int position, long id) {
				Intent intent=new Intent(context,ProductSingleCountActivity.class);
				intent.putExtra("staSmallTypeCode",smalllist.get(position).getCode());
				startActivity(intent);
			}
		});
		toSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards the lookup below. Before big types arrive, or after an empty response,
				// biglist is empty, so listPosition 0 >= size 0 and the tap does nothing.
				if (listPosition>=biglist.size()) {
					return;
				}
				Intent intent=new Intent(context,ProductCountBySmallTypeActivity.class);
				intent.putExtra("staBigTypeCode",biglist.get(listPosition).getCode());
				startActivity(intent);
			}
		});
	}
	
	private void getData() {
		biglist=new ArrayList<PmProductTypeListModel>();
		actionClient.getProductTypeAction().getProductAllType(new ActionCallbackListener<List<PmProductTypeListModel>>() {

			@Override
			public void onSuccess(List<PmProductTypeListModel> list) {
				if (list.size()>0) {
					// The small types of the first big type are requested, matching the selection
					// at position 0.
					getGridData(list, 0);
					// biglist is cleared and refilled rather than replaced, so it stays the same
					// object the click handlers read.
					biglist.clear();
					biglist.addAll(list);
					bigAdapter.setItems(list);
				}
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
			}
		});
	}
	
	private void getGridData(List<PmProductTypeListModel> list,int position) {
		// The list is refilled only by a non-empty response, so an empty result leaves the grid
		// showing its previous items.
		if (smalllist==null) {
			// Created once and then reused. The grid only gets items in the callback below, after
			// this list exists, so grid taps index into a list that matches the grid.
			smalllist=new ArrayList<PmProductTypeListModel>();
		}
		actionClient.getProductTypeAction().findByBigType(list.get(position).getCode(), new ActionCallbackListener<List<PmProductTypeListModel>>() {

			@Override
			public void onSuccess(List<PmProductTypeListModel> list) {
				if (list.size()>0) {
					smalllist.clear();
					smalllist.addAll(list);
					smallAdapter.setItems(list);
				}
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				
			}
		});
	}
}
