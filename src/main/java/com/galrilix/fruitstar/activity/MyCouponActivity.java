/*
 * Lists the user's coupons in pages, filtered by a usage status chosen through three text tabs and
 * a coupon type chosen through a radio group. A tab click sets status and a radio change sets
 * type; both then call onRefreshData, which resets pageIndex to 0, shows the refresh header and
 * calls initData. A pull also reloads page 0, and reaching the last row requests the next page.
 * initData captures the page, status and type it sends, and its callback drops replies that no
 * longer match them. Tapping a coupon's use button opens the shop for shop coupons or the main
 * screen for freight and platform coupons.
 */
package com.galrilix.fruitstar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.CouponAdapter;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.FreightCouponStatusEnum;
import com.galrilix.model.SaCouponModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

//我的优惠券
public class MyCouponActivity extends FBaseActivity implements View.OnClickListener{
    private PullToRefreshListView listView;

    private RadioGroup typeRdoGp;
    /**
     * Index of the highlighted tab, 0 to 2; onClick compares against it to skip restyling and
     * changing status when the same tab is tapped.
     */
    private int tabChoice =0;//默认第一项
    /**
     * Status sent with each request and given to the adapter; it starts as unused and unexpired,
     * the set that tab one shows.
     */
    private FreightCouponStatusEnum status= FreightCouponStatusEnum.未使用未过期;
    private CouponTypeEnum type= CouponTypeEnum.所有;
    private TextView tabOneTab,tabTwoTab,tabThreeTab;
    private View lineOneView,lineTwoView,lineThreeView;
    private TextView[] tvArr;
    private View[] vArr;
    /**
     * Zero-based page index; a failed later page steps it back by one.
     */
    private int pageIndex=0;
    /**
     * Read from the intent and used only in tab one's label, which is set once in initTab.
     */
    private String couponCount;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        couponCount=getIntent().getStringExtra("couponCount");
        initView();
        initData();
        initListener();
    }

    private void initData() {

        final int requestPage = pageIndex;
        final FreightCouponStatusEnum requestStatus = status;
        final CouponTypeEnum requestType = type;
        // The status is sent through getValue(), while the type is passed as the enum itself.
        actionClient.getCouponAction().findAllMy(status.getValue(), type, pageIndex, new ActionCallbackListener<List<SaCouponModel>>() {

                @Override
            public void onSuccess(List<SaCouponModel> data) {
                    // A null result leaves the adapter untouched. It finishes the refresh
                    // and turns off pull-to-refresh overscroll.
                    if(requestStatus!=status||requestType!=type||requestPage>pageIndex){
                        return;
                    }
                    if(data!=null){
                        // The page is captured when the request is sent, and a result for an
                        // older tab or type, or for a page asked before a reset, is dropped above.
                        listView.setPullToRefreshOverScrollEnabled(true);
                        // Page 0 replaces the rows; any other page appends what came back.
                        if(requestPage==0){
                            adapter.setItems(data);
                        }else {
                            adapter.addItems(data);
                        }
                        listView.finishRefresh();
                    }
                    else {
                        listView.finishRefresh();
                        // A null reply turns overscroll off, and the next non-null reply turns it
                        // back on.
                        listView.setPullToRefreshOverScrollEnabled(false);
                    }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                T.showShort(context, message);
                if(requestStatus!=status||requestType!=type||requestPage>pageIndex){
                    return;
                }
                listView.finishRefresh();
                // Example: page 2 fails while pageIndex is still 2, so pageIndex becomes 1 and the
                // next scroll asks for page 2 again.
                if(requestPage>0&&pageIndex==requestPage){
                    pageIndex=requestPage-1;
                }
            }
        });
    }

    private void initView() {
        initTitleBar("我的优惠券");
        initTab();
        listView = (PullToRefreshListView) findViewById(R.id.id_lv);
        // Inflated with no parent and handed to the list as its empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_coupon_empty, null, false);
        adapter = new CouponAdapter(context);
        adapter.setStatus(status);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        typeRdoGp = (RadioGroup) findViewById(R.id.rdo_gp_type);
        typeRdoGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rdo_all:
                        type = CouponTypeEnum.所有;
                        break;
                    case R.id.rdo_freight:
                        type = CouponTypeEnum.运费券;
                        break;
                    case R.id.rdo_platform:
                        type = CouponTypeEnum.平台券;
                        break;
                    case R.id.rdo_shop:
                        type = CouponTypeEnum.商家券;
                        break;
                    default:
                        break;
                }
                // Called on every checked change, so the list reloads from page 0 with the new
                // type.
                onRefreshData();
            }
        });
    }

    private void onRefreshData(){
        pageIndex=0;
        listView.setRefreshing();
        initData();
        // Keeps the adapter's status in step with the status the request was sent with.
        adapter.setStatus(status);
    }
    private void initTab(){
        tabOneTab = (TextView) findViewById(R.id.id_tab_one);
        tabTwoTab = (TextView) findViewById(R.id.id_tab_two);
        tabThreeTab = (TextView) findViewById(R.id.id_tab_three);

        lineOneView = findViewById(R.id.id_tab_view_one);
        lineTwoView = findViewById(R.id.id_tab_view_two);
        lineThreeView = findViewById(R.id.id_tab_view_three);
        tvArr=new TextView[]{tabOneTab,tabTwoTab,tabThreeTab};
        vArr=new View[]{lineOneView,lineTwoView,lineThreeView};
        tabOneTab.setOnClickListener(this);
        tabTwoTab.setOnClickListener(this);
        tabThreeTab.setOnClickListener(this);
        tabOneTab.setText("可用("+couponCount+")");
        tabOneTab.setTextColor(Color.parseColor("#ff6633"));

    }

    private void initListener(){
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                pageIndex=0;
                initData();
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                pageIndex++;
                initData();
            }
        });

        adapter.setListener(new CouponAdapter.OnUseClickListener() {
            @Override
            public void onClick(int position) {
                SaCouponModel model=(SaCouponModel)adapter.getItem(position);
                // A null item ends the handler without opening anything.
                if(model==null){
                    return;
                }
                // Shop coupons open the coupon's shop; freight and platform coupons open the main
                // screen at index 0; any other type does nothing.
                switch (model.getType()){
                    case 商家券:
                        ShopActivity.startMe(context,model.getShopId());
                        break;
                    case 运费券:
                    case 平台券:
                        MainActivity.show(MyCouponActivity.this,0);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_tab_one:
                if(tabChoice!=0){
                    tabChoice =0;
                    chooseTab(tabChoice);
                    status=FreightCouponStatusEnum.未使用未过期;
                }
                break;
            case R.id.id_tab_two:
                if(tabChoice!=1){
                    tabChoice =1;
                    chooseTab(tabChoice);
                    status=FreightCouponStatusEnum.已使用;
                }
                break;
            case R.id.id_tab_three:
                if(tabChoice!=2){
                    tabChoice =2;
                    chooseTab(tabChoice);
                    status=FreightCouponStatusEnum.未使用已过期;
                }
                break;
            default:
                break;
        }
        // Runs after the switch on every click, so tapping the tab already selected still reloads
        // page 0 with the same status.
        onRefreshData();
    }

    private void chooseTab(int choice){
        // Covers the three tabs: the chosen one turns orange with its underline shown, and the
        // others turn grey with their underlines gone.
        for(int i=0;i<3;i++){
            if(choice!=i){
                tvArr[i].setTextColor(Color.parseColor("#333333"));
                vArr[i].setVisibility(View.GONE);
            }else {
                tvArr[i].setTextColor(Color.parseColor("#ff6633"));
                vArr[i].setVisibility(View.VISIBLE);
            }
        }
    }
}
