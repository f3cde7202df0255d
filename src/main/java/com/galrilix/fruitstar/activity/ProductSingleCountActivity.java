/*
 * Shows a statistics list for one small type whose code arrives in the launching intent under
 * "staSmallTypeCode". The code is read before the views are built and the request is sent, and the
 * reply decides whether the list or an empty placeholder is visible.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductSingleCountAdapter;
import com.galrilix.model.StaCommonModel;

import java.util.List;

public class ProductSingleCountActivity extends FBaseActivity {
    private static final String TAG = ProductSingleCountActivity.class.getSimpleName();

    private ListView chartList;
    private ProductSingleCountAdapter adapter;
    private LinearLayout emptyLLayout;
    private String smallCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_single_count);

        Intent intent = getIntent();
        // An absent extra gives null, which is passed as is to getSingleSta.
        smallCode = intent.getStringExtra("staSmallTypeCode");

        initView();
        initData();
    }

    private void initView() {
        initTitleBar("单品统计分析");
        emptyLLayout = (LinearLayout) findViewById(R.id.id_ll_rank_empty);
        chartList = (ListView) findViewById(R.id.listview_chart);
        adapter = new ProductSingleCountAdapter(context);
        chartList.setAdapter(adapter);
    }

    private void initData() {
        actionClient.getRankingAction().getSingleSta(smallCode,
                new ActionCallbackListener<List<StaCommonModel>>() {
                    @Override
                    public void onSuccess(List<StaCommonModel> data) {
                        // Visibility is settled before any items are set; an empty list skips
                        // setItems, so the adapter keeps its earlier items, which stay hidden
                        // behind the placeholder.
                        ifEmpty(data);
                        // 设置数据
                        if (data.size() > 0) {
                            adapter.setItems(data);
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // A failure shows the same placeholder as an empty result, plus the
                        // message as a short toast.
                        emptyLLayout.setVisibility(View.VISIBLE);
                        chartList.setVisibility(View.GONE);
                        Toast.makeText(ProductSingleCountActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 是否有数据来显示空白图
    private void ifEmpty(List<StaCommonModel> data) {
        // Only the first entry's units are checked. If the first entry has no units, the
        // placeholder is shown even when later entries have units, and onSuccess still hands the
        // whole list to the adapter.
        if (data.isEmpty() || data.get(0).getStaUnits().isEmpty()) {
            emptyLLayout.setVisibility(View.VISIBLE);
            chartList.setVisibility(View.GONE);
        } else {
            emptyLLayout.setVisibility(View.GONE);
            chartList.setVisibility(View.VISIBLE);
        }
    }

}
