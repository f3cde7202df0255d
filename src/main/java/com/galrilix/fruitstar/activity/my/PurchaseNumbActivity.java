/*
 * Shows purchase statistics grouped by category for a time range that the caller passes as the
 * "startTime" and "endTime" intent extras. onCreate reads the range, builds a list with a summary
 * header, and then asks getStaType for data once. On success the header shows the number of
 * entries and the getType labels of the first three, and the adapter gets the whole list. On
 * failure the server message is shown as a toast.
 */
package com.galrilix.fruitstar.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.adapter.MyPurchaseNumbAdapter;
import com.galrilix.model.TypeCountMoneyModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Title:PurchaseNumbActivity
 * Description:
 * 采购数量上一层Activity
 */
public class PurchaseNumbActivity extends FBaseActivity{

    /**
     * Its mode is set to DISABLED in initView, so it acts as a plain list with a header and has no
     * refresh listener.
     */
    private PullToRefreshListView listView;

    private MyPurchaseNumbAdapter adapter;

    private TextView typeOneTv;
    private TextView typeTwoTv;
    private TextView typeThreeTv;
    private TextView purchaseTotalTypeTv;

    /**
     * Range strings come from intent extras and are passed unchanged to the statistics call; a
     * missing extra arrives as null.
     */
    private String startTimeStr;
    private String endTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_numb);

        // The extras must be read before getData runs, because getData sends these fields with the
        // request.
        startTimeStr = this.getIntent().getStringExtra("startTime");
        endTimeStr = this.getIntent().getStringExtra("endTime");
        // initView must come before getData, since the success callback writes into the header
        // views and the adapter created there.
        initView();
        getData();
    }

    private void initView(){
        initTitleBar("采购数量");
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        adapter = new MyPurchaseNumbAdapter(context);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        //头布局（品类总数和前三个品类）
        View header = LayoutInflater.from(context).inflate(R.layout.header_purchase_numb,null);
        purchaseTotalTypeTv = (TextView) header.findViewById(R.id.tv_purchase_total_numb);
        typeOneTv = (TextView) header.findViewById(R.id.tv_type_one);
        typeTwoTv = (TextView) header.findViewById(R.id.tv_type_two);
        typeThreeTv = (TextView) header.findViewById(R.id.tv_type_three);
        // The header is added before setAdapter; older Android versions reject addHeaderView once
        // an adapter has been set.
        listView.getRefreshableView().addHeaderView(header);

        listView.setAdapter(adapter);
    }

    private void getData(){
        actionClient.getStatisticsAction().getStaType(startTimeStr, endTimeStr, new ActionCallbackListener<List<TypeCountMoneyModel>>() {
            @Override
            public void onSuccess(List<TypeCountMoneyModel> list) {

                // A null or empty result leaves the header and the list untouched, so the layout's
                // default text stays visible.
                if(list!=null&&list.size()>0){
                    // The total is the entry count, not a sum; for example, 5 categories display
                    // "5".
                    purchaseTotalTypeTv.setText(list.size()+"");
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
        // Only the first three entries are labelled. With 5 entries, entries 0 to 2 are shown;
        // with 2 entries, the third view is hidden with GONE.
        if(list.size()>=3){
            typeOneTv.setVisibility(View.VISIBLE);
            typeTwoTv.setVisibility(View.VISIBLE);
            typeThreeTv.setVisibility(View.VISIBLE);
            typeOneTv.setText(list.get(0).getType());
            typeTwoTv.setText(list.get(1).getType());
            typeThreeTv.setText(list.get(2).getType());
        }else if(list.size()<3){
            switch (list.size()){
                case 1:
                    typeOneTv.setVisibility(View.VISIBLE);
                    typeTwoTv.setVisibility(View.GONE);
                    typeThreeTv.setVisibility(View.GONE);
                    typeOneTv.setText(list.get(0).getType());
                    break;
                case 2:
                    typeOneTv.setVisibility(View.VISIBLE);
                    typeTwoTv.setVisibility(View.VISIBLE);
                    typeThreeTv.setVisibility(View.GONE);
                    typeOneTv.setText(list.get(0).getType());
                    typeTwoTv.setText(list.get(1).getType());
                    break;
                // The caller only passes non-empty lists, so in practice this branch would only be
                // reached with size 0.
                default:
                    typeOneTv.setVisibility(View.GONE);
                    typeTwoTv.setVisibility(View.GONE);
                    typeThreeTv.setVisibility(View.GONE);
                    break;
            }
        }
    }

}
