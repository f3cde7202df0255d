/*
 * Shows purchase statistics for a date range whose start and end both begin as today's date.
 * initView builds the views and the initial range strings, then getData requests the summary for
 * that range and fills in the totals, up to three category names and up to three supplier names.
 * Tapping a date opens a shared date picker; changeTime builds a hyphen-joined date string, checks
 * it against the other end of the range, stores it and reloads. Tapping one of the three summary
 * rows opens a detail screen that receives the current range as "startTime" and "endTime" extras.
 */
package com.galrilix.fruitstar.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.core.view.DateSelectorPopupWindow;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.model.Sta4RtIndexModel;

import java.util.List;

/**
 * 我的采购清单
 */
public class MyPurchaseActivity extends FBaseActivity implements View.OnClickListener {
    private TextView startTimeTv;//开始时间
    private TextView endTimeTv;//结束时间
    private LinearLayout totalMoneyLl;//采购清单
    private LinearLayout numbLl;//采购项目数
    private LinearLayout supplierLl;//供应商
    //采购金额
    private TextView purchaseTotalMoneyTv;
    //采购项目数
    private TextView purchaseTotalNumbTv;
    //采购退单
    private TextView purchaseTotalRefundTv;
    //采购项目种类
    private TextView purchaseTotalTypeTv;
    //采购品类1
    private TextView typeOneTv;
    //采购品类2
    private TextView typeTwoTv;
    //采购品类3
    private TextView typeThreeTv;
    //日均采购额
    private TextView everageMoneyTv;
    //日均采购品种
    private TextView everageTypeTv;
    //采购供货商
    private TextView supplierTv;
    //供货商1
    private TextView supplierOneTv;
    //供货商2
    private TextView supplierTwoTv;
    //供货商3
    private TextView supplierThreeTv;
    /**
     * Range as sent to getIndexSta and to the detail screens; initView and changeTime keep it in
     * step with the two date TextViews.
     */
    private String startTimeStr;
    private String ensTimeStr;
    /**
     * Date picker, created on first use and shared by both date fields.
     */
    private DateSelectorPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase);
        // initView must run first, because it sets the startTimeStr and ensTimeStr that getData
        // sends.
        initView();
        getData();
    }

    private void getData() {
        // The progress dialog is dismissed in both callbacks. A null result only dismisses it and
        // leaves every view as it was.
        dialogUtil.showProgressDialog();
        actionClient.getStatisticsAction().getIndexSta(startTimeStr,ensTimeStr, new ActionCallbackListener<Sta4RtIndexModel>() {
            @Override
            public void onSuccess(Sta4RtIndexModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    //采购金额
                    purchaseTotalMoneyTv.setText(NumberUtil.formatMoney(data.getTotalMoney()));
                    //采购项目数
                    purchaseTotalNumbTv.setText(data.getTotalPackageCount() + "");
                    //采购退单
                    purchaseTotalRefundTv.setText(NumberUtil.formatMoney(data.getTotalRefundMoney()));
                    //采购日均金额
                    everageMoneyTv.setText(NumberUtil.formatMoney(data.getAvgDayMoney()));
                    //采购日均品类
                    everageTypeTv.setText(data.getAvgDayPackageCount() + "");

                    setProductTypeData(data);
                    setSupplierData(data);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                dialogUtil.dismissProgressDialog();

                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * supplierTv always shows getShopCount, which may be larger than the number of names displayed
     * below it.
     */
    private void setSupplierData(Sta4RtIndexModel data) {
        //供应商数量
        supplierTv.setText(data.getShopCount() + "");
        // Only up to three supplier names are shown. A null list leaves the name views untouched,
        // while an empty list or one longer than three hides all three; with four names, none are
        // shown although the count still is.
        List<String> shopNames = data.getShopNames();
        if (shopNames != null) {
            switch (shopNames.size()) {
                case 1:
                    supplierOneTv.setVisibility(View.VISIBLE);
                    supplierTwoTv.setVisibility(View.GONE);
                    supplierThreeTv.setVisibility(View.GONE);

                    supplierOneTv.setText(shopNames.get(0));

                    break;
                case 2:
                    supplierOneTv.setVisibility(View.VISIBLE);
                    supplierTwoTv.setVisibility(View.VISIBLE);
                    supplierThreeTv.setVisibility(View.GONE);

                    supplierOneTv.setText(shopNames.get(0));
                    supplierTwoTv.setText(shopNames.get(1));
                    break;
                case 3:
                    supplierOneTv.setVisibility(View.VISIBLE);
                    supplierTwoTv.setVisibility(View.VISIBLE);
                    supplierThreeTv.setVisibility(View.VISIBLE);

                    supplierOneTv.setText(shopNames.get(0));
                    supplierTwoTv.setText(shopNames.get(1));
                    supplierThreeTv.setText(shopNames.get(2));
                    break;
                default:
                    supplierOneTv.setVisibility(View.GONE);
                    supplierTwoTv.setVisibility(View.GONE);
                    supplierThreeTv.setVisibility(View.GONE);
            }
        }
    }

    private void setProductTypeData(Sta4RtIndexModel data) {
        //产品种类数量
        purchaseTotalTypeTv.setText(data.getTypeCount() + "");

        // Same rule as for suppliers: one to three names fill that many views in order and hide
        // the rest, zero or more than three hide all three, and null changes nothing.
        List<String> typeNames = data.getTypeNames();

        if (typeNames != null) {
            switch (typeNames.size()) {
                case 1:
                    typeOneTv.setVisibility(View.VISIBLE);
                    typeTwoTv.setVisibility(View.GONE);
                    typeThreeTv.setVisibility(View.GONE);

                    typeOneTv.setText(typeNames.get(0));
                    break;
                case 2:
                    typeOneTv.setVisibility(View.VISIBLE);
                    typeTwoTv.setVisibility(View.VISIBLE);
                    typeThreeTv.setVisibility(View.GONE);

                    typeOneTv.setText(typeNames.get(0));
                    typeTwoTv.setText(typeNames.get(1));
                    break;
                case 3:
                    typeOneTv.setVisibility(View.VISIBLE);
                    typeTwoTv.setVisibility(View.VISIBLE);
                    typeThreeTv.setVisibility(View.VISIBLE);

                    typeOneTv.setText(typeNames.get(0));
                    typeTwoTv.setText(typeNames.get(1));
                    typeThreeTv.setText(typeNames.get(2));
                    break;
                default:
                    typeOneTv.setVisibility(View.GONE);
                    typeTwoTv.setVisibility(View.GONE);
                    typeThreeTv.setVisibility(View.GONE);
            }
        }
    }


    private void initView() {
        initTitleBar("我的采购清单");

        startTimeTv = (TextView) findViewById(R.id.tv_time_start);
        endTimeTv = (TextView) findViewById(R.id.tv_time_end);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);

        totalMoneyLl = (LinearLayout) findViewById(R.id.ll_total_money_purchase);
        totalMoneyLl.setOnClickListener(this);

        numbLl = (LinearLayout) findViewById(R.id.ll_numb_purchase);
        numbLl.setOnClickListener(this);

        supplierLl = (LinearLayout) findViewById(R.id.ll_supplier_purchase);
        supplierLl.setOnClickListener(this);

        purchaseTotalMoneyTv = (TextView) findViewById(R.id.tv_purchase_total_money);
        purchaseTotalNumbTv = (TextView) findViewById(R.id.tv_purchase_total_numb);
        purchaseTotalRefundTv = (TextView) findViewById(R.id.tv_purchase_total_refund);
        purchaseTotalTypeTv = (TextView) findViewById(R.id.tv_purchase_total_type);
        typeOneTv = (TextView) findViewById(R.id.tv_type_one);
        typeTwoTv = (TextView) findViewById(R.id.tv_type_two);
        typeThreeTv = (TextView) findViewById(R.id.tv_type_three);
        everageMoneyTv = (TextView) findViewById(R.id.tv_everage_money);
        everageTypeTv = (TextView) findViewById(R.id.tv_everage_type);
        supplierTv = (TextView) findViewById(R.id.tv_supplier);
        supplierOneTv = (TextView) findViewById(R.id.tv_supplier_one);
        supplierTwoTv = (TextView) findViewById(R.id.tv_supplier_two);
        supplierThreeTv = (TextView) findViewById(R.id.tv_supplier_three);

        // Both ends start at today, so the first request covers one day; the strings are read back
        // from the views so that the stored range and the displayed range agree.
        startTimeTv.setText(TimeUtil.getTodayData2());
        endTimeTv.setText(TimeUtil.getTodayData2());
        startTimeStr = startTimeTv.getText().toString();
        ensTimeStr = endTimeTv.getText().toString();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each detail screen gets the range as currently stored, that is, the last one accepted by
        // changeTime.
        switch (v.getId()) {
            case R.id.ll_total_money_purchase:
                intent = new Intent(context, PurchaseTotalMoneyActivity.class);
                intent.putExtra("startTime", startTimeStr);
                intent.putExtra("endTime", ensTimeStr);
                startActivity(intent);
                break;
            case R.id.ll_numb_purchase:
                intent = new Intent(context, PurchaseNumbActivity.class);
                intent.putExtra("startTime", startTimeStr);
                intent.putExtra("endTime", ensTimeStr);
                startActivity(intent);
                break;
            case R.id.ll_supplier_purchase:
                intent = new Intent(context, PurchaseSupplierActivity.class);
                intent.putExtra("startTime", startTimeStr);
                intent.putExtra("endTime", ensTimeStr);
                startActivity(intent);
                break;

            case R.id.tv_time_start:
                chooseTime(1);
                break;
            case R.id.tv_time_end:
                chooseTime(2);
                break;
        }

    }

    /**
     * clickType 1 edits the start date; any other value edits the end date.
     */
    private void chooseTime(final int clickType){
        //1开始时间 2结束时间
        String time ;
        if(clickType == 1){
            time = startTimeTv.getText().toString();
        }else {
            time = endTimeTv.getText().toString();
        }
        // The picker is built once with the date of whichever field was tapped first; later taps
        // reuse it.
        if(popupWindow == null){
            popupWindow = new DateSelectorPopupWindow(context,getWindow().getDecorView(),time);
        }
        popupWindow.showPopupWindow();
        // The listener is replaced on every open so that the chosen date goes to the field just
        // tapped, through this call's clickType.
        popupWindow.setOnDateChoice(new DateSelectorPopupWindow.OnDateChoice() {
            @Override
            public void getDate(int year, int month, int day) {
                changeTime(year,month,day,clickType);
            }
        });
    }
    private void changeTime(int year ,int month,int day,int clickType){
        // Month and day are zero-padded by change, so month 3 and day 7 become "03" and "07",
        // joined with the year by hyphens.
        String date = year + "-" + change(month) + "-" + change(day);
        //校验时间的顺序（如：起始时间 不能大于 终止时间）
        String time1;
        String time2;
        // The new date is paired with the other end's current text so that the order check sees
        // the range as it would become.
        if(clickType == 1){
            //修改起始时间
            time1 =date;
            time2 = endTimeTv.getText().toString();
        }else {
            //修改终止时间
            time1 = startTimeTv.getText().toString();
            time2 = date;
        }
        int result = TimeUtil.compareDate(time1,time2);
        // A negative result from compareDate rejects the change: a message is shown, the field and
        // the stored string stay as they were, and nothing reloads.
        if(result <0){
            T.showShort(context,"起始时间不能大于终止时间");
        }else {
            if(clickType == 1){
                startTimeTv.setText(date);
                startTimeStr = date;
            }else {
                endTimeTv.setText(date);
                ensTimeStr = date;
            }
            // Reloads only after an accepted change, with the updated range string.
            getData();
        }
    }
    /**
     * Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12", keeping month
     * and day two digits wide.
     */
    private String change(int a){
        if(a <10){
            return "0"+a;
        }else {
            return String.valueOf(a);
        }
    }
}
