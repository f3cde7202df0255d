/*
 * Category browser that shows big product types in a list and, in a grid, the small types of the
 * selected big type. getData fetches the big types and, on success, the small types of the first
 * one. Tapping a big type highlights it and refetches the grid. biglist and smalllist mirror what
 * the adapters hold, so click positions map back to models. A tapped small type opens
 * ProductListActivity with its code, and a typed keyword opens it with keyword.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.ClearEditText;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductBigTypeAdapter;
import com.galrilix.fruitstar.adapter.ProductSmallTypeAdapter;
import com.galrilix.model.PmProductTypeListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 品类搜索页面
 * 
 */

public class SearchSmallActivity extends FBaseActivity {
	private final static String TAG = SearchSmallActivity.class.getSimpleName();

	// 返回按钮
	private ImageButton backBtn;
	// 搜索输入框
	private ClearEditText keywordEdt;

	//大类
    private ListView bigTypeList;
    private ProductBigTypeAdapter bigAdapter;
    
    //小类
    private GridView smallTypeGrid;
    private ProductSmallTypeAdapter smallAdapter;
    
    private List<PmProductTypeListModel> biglist;
    private List<PmProductTypeListModel> smalllist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_small);
		// 初始化页面Views
		initView();
		// 初始化监听事件
		initListener();
		
		//加载数据
		getData();

	}

	/**
	 * 初始化页面Views
	 */
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		keywordEdt = (ClearEditText) findViewById(R.id.edt_keyword);
		
		bigTypeList = (ListView) findViewById(R.id.list_bigtype);
		bigAdapter = new ProductBigTypeAdapter(context);
		// Row 0 is marked selected before any data arrives, matching getData loading the grid for
		// item 0.
		setItemSelector(0);
		bigTypeList.setAdapter(bigAdapter);
		
		smallTypeGrid = (GridView) findViewById(R.id.gridview_smalltype);
		smallAdapter = new ProductSmallTypeAdapter(context);
		smallTypeGrid.setAdapter(smallAdapter);
	}

	/**
	 * 初始化控件监听事件
	 */
	private void initListener() {
		
		// 返回键
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchSmallActivity.this.finish();
			}
		});

		//键盘搜索事件
		keywordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				final String keyword = v.getText().toString();
				// An empty box is left to the default editor handling. This screen stays open
				// after it starts the product list.
				if (keyword==null || keyword.isEmpty()) 
				{
					return false;
				}
				else 
				{
					Intent result = new Intent(context, ProductListActivity.class);
					result.putExtra("keyword", keyword);
					startActivity(result);
					return true;
				}
			}
		});
		
		//大类点击
		bigTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The row is highlighted first and then the grid is loaded; the grid keeps its old
				// items until the request returns.
				setItemSelector(position);
				getGridData(biglist, position);
			}
		});
		
		smallTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// smalllist holds the same items as smallAdapter, so the grid position indexes the
				// tapped model.
				PmProductTypeListModel selectedModel = smalllist.get(position);

				Intent result = new Intent(context, ProductListActivity.class);
				result.putExtra("code", selectedModel.getCode());
				startActivity(result);
			}
		});
	}

	private void setItemSelector(int selectedPosition){
		bigAdapter.setSelectedPosition(selectedPosition);
        // Invalidating makes every row redraw, so the highlight moves to the new position.
        bigAdapter.notifyDataSetInvalidated();
	}
	
	
	private void getData(){
		
		// A new list for each load, filled only by a non-empty success. An empty or failed result
		// leaves both the list and the adapter empty.
		biglist = new ArrayList<PmProductTypeListModel>();
		//大类
		actionClient.getProductTypeAction().getProductAllType(
				new ActionCallbackListener<List<PmProductTypeListModel>>() {

					@Override
					public void onSuccess(
							List<PmProductTypeListModel> itemList) {
						if (itemList.size() > 0) {
							// The grid request uses itemList directly, so it does not depend on
							// biglist being filled first.
							getGridData(itemList, 0);
							biglist.clear();
							biglist.addAll(itemList);
							bigAdapter.setItems(itemList);
						}
					}

					@Override
					public void onFailure(String errCode, String msg) {

					}
				});

		
	}
	
	private void getGridData(List<PmProductTypeListModel> bigData,int position){
		// Created on the first call and then reused, so the grid listener always reads the latest
		// items.
		if (smalllist == null) {
			smalllist = new ArrayList<PmProductTypeListModel>();
		}
		//小类
		actionClient.getProductTypeAction().findByBigType(bigData.get(position).getCode(),
				new ActionCallbackListener<List<PmProductTypeListModel>>() {

					@Override
					public void onSuccess(
							List<PmProductTypeListModel> itemList) {
						// An empty result leaves smalllist and the grid unchanged, so the previous
						// big type's small types stay shown.
						if (itemList.size() > 0) {
							smalllist.clear();
							smalllist.addAll(itemList);
							smallAdapter.setItems(itemList);
						}
					}

					@Override
					public void onFailure(String errCode, String msg) {

					}
				});
		
	}
	
}
