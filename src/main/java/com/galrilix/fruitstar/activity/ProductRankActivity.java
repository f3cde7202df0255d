/*
 * Shows a ranking list of fruit categories loaded once from the ranking action, plus four buttons
 * that each open a separate statistics screen. onCreate inflates the layout, binds the views and
 * adapter, attaches listeners, then sends the request, and the success callback fills the adapter
 * created in initView, so that order must hold. Tapping a row passes that row's type code on to a
 * per-category screen.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.FruitRankAdapter;
import com.galrilix.model.StaTypeListModel;

import java.util.List;

public class ProductRankActivity extends FBaseActivity {
    private static final String TAG = ProductRankActivity.class.getSimpleName();

    private ListView lvRank;
    private Button saleBtn;
    private Button priceBtn;
    private Button singleBtn;
    private Button hotBtn;
    private FruitRankAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rank);
        // Views and the adapter are bound before listeners are attached and before the request is
        // sent, since both the listeners and the success callback use these fields.
        initView();
        initListener();
        getData();
    }

    private void initView() {
        initTitleBar("水果排行榜");
        lvRank = (ListView) findViewById(R.id.listview_fruit);
        saleBtn = (Button) findViewById(R.id.btn_fruit_sale);
        priceBtn = (Button) findViewById(R.id.btn_fruit_price);
        singleBtn = (Button) findViewById(R.id.btn_fruit_single);
        hotBtn = (Button) findViewById(R.id.btn_fruit_hot);
        adapter = new FruitRankAdapter(context);
        lvRank.setAdapter(adapter);
    }

    private void initListener() {
        lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ProductCountBySmallTypeActivity.class);
                // The clicked row's model comes from the list's own adapter by position, so it is
                // the item shown at that row; its type code travels under the key
                // "staBigTypeCode", which the target screen must read by the same name.
                StaTypeListModel model = (StaTypeListModel) parent.getAdapter().getItem(position);
                intent.putExtra("staBigTypeCode", model.getTypeCode());
                startActivity(intent);
            }
        });
        // Each of the four buttons starts its screen with no extras, so nothing from this list is
        // passed on.
        saleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductSaleCountActivity.class);
                startActivity(intent);
            }
        });
        priceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductPriceCountActivity.class);
                startActivity(intent);
            }
        });
        singleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductAllStatisticsActivity.class);
                startActivity(intent);
            }
        });
        hotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MarketHotActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getData() {
        actionClient.getRankingAction().getIndexSta(new ActionCallbackListener<List<StaTypeListModel>>() {
            @Override
            public void onSuccess(List<StaTypeListModel> data) {
                // A null result leaves whatever the adapter already holds; only a non-null list
                // replaces it.
                if (data != null) {
                    adapter.setItems(data);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // A failure only shows the message; the list keeps its current items and nothing
                // is retried.
                T.showShort(context, message);
            }
        });
    }

}
