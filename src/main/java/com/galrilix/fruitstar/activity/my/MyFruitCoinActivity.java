/*
 * Lists the user's fruit-coin entries per shop, fetched once from getMyShopBit into a
 * MyFruitCoinAdapter on a SimulateListView. A white title bar offers back and a 明细 action that
 * opens MyFruitCoinDetailActivity without extras. Tapping a row opens the same detail screen with
 * that row's shopId. onCreate makes the status bar translucent before super.onCreate, then builds
 * the views before loading data so the adapter exists when the reply arrives.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.adapter.MyFruitCoinAdapter;
import com.galrilix.model.ShopFbitModel;

import java.util.List;

/**
 * 我的果币
 */
public class MyFruitCoinActivity extends FBaseActivity implements SimulateListView.OnItemClickListener {


    private MyFruitCoinAdapter adapter;
    private SimulateListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag exists from API 19; on older devices the status bar stays
        // opaque. It is set before super.onCreate so the window is configured before content is
        // attached.
        if(Build.VERSION.SDK_INT>=19){

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fruit_coin1);



        initView();
        initData();
    }

    private void initData() {
        actionClient.getFBitAction().getMyShopBit(new ActionCallbackListener<List<ShopFbitModel>>() {
            @Override
            public void onSuccess(List<ShopFbitModel> data) {
                // A null reply leaves the list empty. Items are appended, not replaced, which
                // holds because initData runs once per creation.
                if (data != null) {
                    adapter.addItems(data);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {

        initTopTitle();

        listView = (SimulateListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new MyFruitCoinAdapter(this);
        listView.setAdapter(adapter);

        ((Button) findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.toCall(MyFruitCoinActivity.this, "");
            }
        });
    }

    private void initTopTitle() {
        // Looks up this layout's own title bar and assigns it to the inherited titleBar field,
        // then styles it white to match the translucent header.
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        titleBar.setLeftImageResource(R.drawable.nav_icon_guobi_back);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setTitle("我的果币");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.addAction(new TitleBar.Action() {
            @Override
            public void performAction(View view) {
                MyFruitCoinDetailActivity.show(MyFruitCoinActivity.this);
            }
            @Override
            public int getDrawable() {
                return 0;
            }
            @Override
            public String getText() {
                return "明细";
            }
        });

    }

    public static void show(Context context) {
        Intent intent = new Intent(context, MyFruitCoinActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(SimulateListView parent, View view, int position, long id) {
        // The position indexes the adapter directly; the cast holds because only ShopFbitModel
        // items are ever added.
        ShopFbitModel item = (ShopFbitModel) adapter.getItem(position);
        Intent intent = new Intent(MyFruitCoinActivity.this, MyFruitCoinDetailActivity.class);
        // The shopId extra carries the tapped row's shop to the detail screen, unlike the
        // title-bar action, which starts it with no extras.
        intent.putExtra("shopId", item.getShopId());
        startActivity(intent);
    }

}
