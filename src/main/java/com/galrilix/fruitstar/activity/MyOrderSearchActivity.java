/*
 * Gathers order search filters, a date range from a popup plus shop and product keywords, and
 * opens MyOrderSearchResultActivity with them as extras. The popup is built on the first tap of
 * the time row. Its date callback updates both the range shown on screen and the startTime/endTime
 * strings that the search button later sends. A search made without choosing a range sends empty
 * strings for both times.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.view.MyOrderSearchTimeChoicePopupWindow;

/**
 * 搜索界面
 */

public class MyOrderSearchActivity extends FBaseActivity implements View.OnClickListener {

    private View rootView;
    private LinearLayout timeChoiceLl;
    private TextView timeTv;
    private EditText productWordEdt;
    private EditText shopWordEdt;
    private Button searchBtn;
    private MyOrderSearchTimeChoicePopupWindow timePopupWindow;




    /**
     * Both strings stay empty until the popup reports a choice, and they keep the latest choice
     * for every later search.
     */
    private String startTime="";
    private String endTime="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field because initDataPicker passes it to the popup's
        // constructor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_order_search, null);
        setContentView(rootView);
        initView();
    }

    private void initView() {

        initTitleBar("搜索");
        timeChoiceLl = (LinearLayout) findViewById(R.id.ll_time_choice);
        timeTv = (TextView) findViewById(R.id.tv_time);
        productWordEdt= (EditText) findViewById(R.id.edt_product_word);
        shopWordEdt= (EditText) findViewById(R.id.edt_shop_word);
        searchBtn= (Button) findViewById(R.id.btn_search);

        timeChoiceLl.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time_choice:
                // The popup is created only on the first tap and then reused, so later taps show
                // the same window.
                if (timePopupWindow == null) {
                    initDataPicker();
                }
                timePopupWindow.showPopupWindow();
                break;
            case R.id.btn_search:
                Intent intent=new Intent(this,MyOrderSearchResultActivity.class);
                intent.putExtra("startTime",startTime);
                intent.putExtra("endTime",endTime);
                // The keyword fields are sent exactly as typed, including empty text.
                intent.putExtra("shopName",shopWordEdt.getText().toString());
                intent.putExtra("productName",productWordEdt.getText().toString());
                startActivity(intent);
                break;
        }
    }

    //初始化时间选择窗口
    private void initDataPicker() {
        timePopupWindow = new MyOrderSearchTimeChoicePopupWindow(this, rootView);
        timePopupWindow.setAnimationStyle(R.style.PopupWindowAnim);
        timePopupWindow.setOnDateChoice(new MyOrderSearchTimeChoicePopupWindow.OnDateChoice() {
            @Override
            public void getDate(int mYearstart, int mMonthstart, int dayOfMonthstart, int startMonthend, int monthOfYearend, int dayOfMonthend) {
                // The parts are joined with dots and no zero padding, so a month value of 5 prints
                // as "5", not "05".
                timeTv.setText(String.format("%s.%s.%s - %s.%s.%s", mYearstart, mMonthstart, dayOfMonthstart, startMonthend, monthOfYearend, dayOfMonthend));
                // startTime and endTime hold the same two halves shown in timeTv, in the same
                // unpadded dotted form.
                startTime=String.format("%s.%s.%s", mYearstart, mMonthstart, dayOfMonthstart);
                endTime=String.format("%s.%s.%s", startMonthend, monthOfYearend, dayOfMonthend);
            }
        });
    }
}
