/*
 * Shows purchase statistics per supplier for the intent's "startTime" to "endTime" range and lets
 * the user open one supplier's orders. The layout matches the category screen: a header gives the
 * entry count and the first three labels, and the adapter lists every entry from getStaShop.
 * Tapping a row starts PurchaseSupplierOrdersActivity. It passes the row's id as "shopId",
 * together with the same range, so the order screen queries the same period.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.adapter.MyPurchaseSupplierAdapter;
import com.galrilix.model.TypeCountMoneyModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Title:PurchaseSupplierActivity
 * Description:
 * 采购供应商上一层Activity
 */
public class PurchaseSupplierActivity extends FBaseActivity implements AdapterView.OnItemClickListener{

    private PullToRefreshListView listView;

    private MyPurchaseSupplierAdapter adapter;

    private TextView supplierOneTv;
    private TextView supplierTwoTv;
    private TextView supplierThreeTv;
    private TextView supplierTv;

    private String startTimeStr;
    private String endTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The range is read before getData is called, which sends these values to getStaShop and
        // later forwards them on row clicks.
        startTimeStr = this.getIntent().getStringExtra("startTime");
        endTimeStr = this.getIntent().getStringExtra("endTime");
        // The category screen's layout is reused; only its list id "lv" and title bar are used
        // here.
        setContentView(R.layout.activity_purchase_numb);
        initView();
        getData();
    }

    private void initView(){
        initTitleBar("采购供应商");
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new MyPurchaseSupplierAdapter(context);

        //头布局（供应商总数和前三个供应商）
        View header = LayoutInflater.from(context).inflate(R.layout.header_purchase_supplier,null);
        supplierTv = (TextView) header.findViewById(R.id.tv_supplier);
        supplierOneTv = (TextView) header.findViewById(R.id.tv_supplier_one);
        supplierTwoTv = (TextView) header.findViewById(R.id.tv_supplier_two);
        supplierThreeTv = (TextView) header.findViewById(R.id.tv_supplier_three);
        // Passing false as isSelectable makes the header non-clickable, so onItemClick is only
        // delivered for data rows.
        listView.getRefreshableView().addHeaderView(header, null, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void getData(){
        actionClient.getStatisticsAction().getStaShop(startTimeStr, endTimeStr, new ActionCallbackListener<List<TypeCountMoneyModel>>() {
            @Override
            public void onSuccess(List<TypeCountMoneyModel> list) {

                if(list!=null&&list.size()>0){
                    // Shows the number of suppliers returned; for example, 4 entries display "4".
                    supplierTv.setText(list.size()+"");
                    setTopData(list);
                    adapter.setItems(list);
                }

            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置头布局的数据
     *
     * @param list
     */
    private void setTopData(List<TypeCountMoneyModel> list){
        // Same rule as the category screen: up to three labels, taken from getType of entries 0 to
        // 2, with unused views hidden.
        if(list.size()>=3){
            supplierOneTv.setVisibility(View.VISIBLE);
            supplierTwoTv.setVisibility(View.VISIBLE);
            supplierThreeTv.setVisibility(View.VISIBLE);
            supplierOneTv.setText(list.get(0).getType());
            supplierTwoTv.setText(list.get(1).getType());
            supplierThreeTv.setText(list.get(2).getType());
        }else if(list.size()<3){
            switch (list.size()){
                case 1:
                    supplierOneTv.setVisibility(View.VISIBLE);
                    supplierTwoTv.setVisibility(View.GONE);
                    supplierThreeTv.setVisibility(View.GONE);
                    supplierOneTv.setText(list.get(0).getType());
                    break;
                case 2:
                    supplierOneTv.setVisibility(View.VISIBLE);
                    supplierTwoTv.setVisibility(View.VISIBLE);
                    supplierThreeTv.setVisibility(View.GONE);
                    supplierOneTv.setText(list.get(0).getType());
                    supplierTwoTv.setText(list.get(1).getType());
                    break;
                default:
                    supplierOneTv.setVisibility(View.GONE);
                    supplierTwoTv.setVisibility(View.GONE);
                    supplierThreeTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Opens the order list for the tapped supplier, carrying the id and the current time range.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the inner ListView, whose adapter wraps ours to account for the header, so
        // getItem(position) returns the matching model without any offset being subtracted here.
        TypeCountMoneyModel model = (TypeCountMoneyModel) parent.getAdapter().getItem(position);
        Intent i = new Intent(context,PurchaseSupplierOrdersActivity.class);
        // The receiver reads this with getIntExtra and a default of 0, so the extra must be put as
        // an int to be found.
        i.putExtra("shopId",model.getId());
        i.putExtra("startTime",startTimeStr);
        i.putExtra("endTime",endTimeStr);
        startActivity(i);
    }
}
