/*
 * Shows the purchase totals and a per-day breakdown for the intent's "startTime" to "endTime"
 * range. onCreate builds the views and then calls getStaByDay once. On success the total money,
 * package count and refund amount fill their text views, and the daily list goes to the adapter.
 * The total-money view belongs to the activity layout, while the count and refund views sit in a
 * list header.
 */
package com.galrilix.fruitstar.activity.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.adapter.PurchaseTotalMoneyAdapter;
import com.galrilix.model.Sta4RtByDayListModel;
import com.galrilix.model.Sta4RtByDayPageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Title:PurchaseTotalMoneyActivity
 * Description:
 * 采购总额
 */
public class PurchaseTotalMoneyActivity extends FBaseActivity {

    /**
     * A plain ListView is used here; this screen has no pull-to-refresh.
     */
    private ListView listView;

    private PurchaseTotalMoneyAdapter adapter;
    private ArrayList<String> data = new ArrayList<>();

    private TextView purchaseMoneyTv;
    private TextView purchaseNumbTv;
    private TextView refundTv;

    private String startTimeStr;
    private String endTimeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_total_money);
        startTimeStr = this.getIntent().getStringExtra("startTime");
        endTimeStr = this.getIntent().getStringExtra("endTime");
        // Views are created first so the success callback has its text views and adapter ready.
        initView();
        getData();
    }

    private void getData(){
        actionClient.getStatisticsAction().getStaByDay(startTimeStr, endTimeStr, new ActionCallbackListener<Sta4RtByDayPageModel>() {
            @Override
            public void onSuccess(Sta4RtByDayPageModel model) {

                if(model!=null){
                    // Money amounts go through NumberUtil.formatMoney, while the package count is
                    // shown as a plain integer string.
                    purchaseMoneyTv.setText(NumberUtil.formatMoney(model.getTotalMoney()));
                    purchaseNumbTv.setText(model.getTotalPackageCount()+"");
                    refundTv.setText(NumberUtil.formatMoney(model.getTotalRefundMoney()));

                    List<Sta4RtByDayListModel> list = model.getLists();
                    // An empty or null daily list still shows the totals above it; only the
                    // adapter is left unchanged.
                    if(list!=null&&list.size()>0){
                        adapter.setItems(list);
                    }
                }

            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView(){
        initTitle();
        listView = (ListView) findViewById(R.id.lv);
        adapter = new PurchaseTotalMoneyAdapter(context);
        listView.setAdapter(adapter);

        //在listview中添加header布局
        View header = View.inflate(context,R.layout.header_purchase_total_money,null);
        purchaseNumbTv = (TextView) header.findViewById(R.id.tv_purchase_total_numb);
        refundTv = (TextView) header.findViewById(R.id.tv_purchase_total_refund);
        listView.addHeaderView(header);

        // The total-money view is looked up in the activity layout, so it stays outside the
        // scrolling list.
        purchaseMoneyTv = (TextView) findViewById(R.id.tv_purchase_money);
    }

    /**
     * Sets up the inherited titleBar field directly, instead of using initTitleBar, to apply this
     * screen's colour and back icon; tapping the left icon closes the screen.
     */
    private void initTitle(){
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.parseColor("#ff6633"));
        titleBar.setLeftImageResource(R.drawable.icon_saoyisao_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
