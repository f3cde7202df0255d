/*
 * Shows statistics for each small type under one big type, whose code arrives as the
 * staBigTypeCode intent extra. getData requests the statistics from the ranking action, then
 * ifEmpty switches between the list and an empty-state layout.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductCountBySmallAdapter;
import com.galrilix.model.StaCommonModel;

import java.util.List;

public class ProductCountBySmallTypeActivity extends FBaseActivity{
	private static final String TAG=ProductCountBySmallTypeActivity.class.getSimpleName();
	private ProductCountBySmallAdapter adapter;
	private ListView countList;
	private String bigCode;
	private LinearLayout emptyLLayout;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_product_count_by_small_type);
		bigCode=getIntent().getStringExtra("staBigTypeCode");
		initView();
		getData();
	}
	
	private void initView() {
		initTitleBar("按小类统计信息");
		emptyLLayout=(LinearLayout) findViewById(R.id.id_ll_rank_empty);
		countList=(ListView) findViewById(R.id.listview_chart);
		adapter=new ProductCountBySmallAdapter(context);
		countList.setAdapter(adapter);
	}
	
	private void ifEmpty(List<StaCommonModel> list) {
		// The first element's staUnits also decide emptiness: a non-empty list whose first entry
		// has no units still shows the empty layout.
		if (list.isEmpty() || list.get(0).getStaUnits().isEmpty()) {
			emptyLLayout.setVisibility(View.VISIBLE);;
			countList.setVisibility(View.GONE);
		}else {
			emptyLLayout.setVisibility(View.GONE);;
			countList.setVisibility(View.VISIBLE);
		}
	}
	
	private void getData() {
		actionClient.getRankingAction().getSmallTypeStaByBigType(bigCode, new ActionCallbackListener<List<StaCommonModel>>(){

			@Override
			public void onSuccess(List<StaCommonModel> list) {
				ifEmpty(list);
				// Items are still set when the first entry has no units, but the list stays hidden
				// in that case.
				if (list.size()>0) {
					adapter.setItems(list);
				}
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				// A failed request shows the same empty layout as an empty result.
				emptyLLayout.setVisibility(View.VISIBLE);
				countList.setVisibility(View.GONE);
			}
		});
	}
}
