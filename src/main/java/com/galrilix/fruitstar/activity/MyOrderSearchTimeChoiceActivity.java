/*
 * Lets the user pick a start date and an end date with three wheels for year, month and day.
 * initView finds the views and styles the wheels, then initData fills the wheel adapters and moves
 * the wheels to today's date. Tapping the start or end text marks which one is being edited and
 * highlights it. Each time any wheel stops scrolling, the shared scroll listener rebuilds the day
 * wheel for the chosen year and month, keeps the day in range and writes the date into the marked
 * text view.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.taro.wheel.widget.OnWheelScrollListener;
import com.taro.wheel.widget.WheelView;
import com.taro.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 我的订单---查询订单时间选择器
 */
public class MyOrderSearchTimeChoiceActivity extends FBaseActivity implements View.OnClickListener {

    private TextView cancelTv;
    private TextView okTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private View lineOne;
    private View lineTwo;
    /**
     * curYear and curMonth hold the current date; they are only used to size the first day adapter
     * built in initData.
     */
    private int curYear;
    private int curMonth;
    /**
     * Year, month and day, in that order, parsed by curDate from today's date string.
     */
    private int[] timeInt = new int[3];
    public WheelView oneWheel;
    public WheelView twoWheel;
    public WheelView threeWheel;
    /**
     * The year wheel covers minYear to minYear + 10, or to the current year if that is later, and a
     * wheel index equals year minus minYear.
     * For example, 2019 is index 3.
     */
    private int minYear = 2016;
    /**
     * The date last read from the wheels by the scroll listener; month and day are 1-based.
     */
    private int chooseYear;
    private int chooseMonth;
    private int chooseDay;
    private boolean isStartSelected = true;//当前是否在选择开始时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_search_time_chioce);
        initView();

    }

    /**
     * 初始化view
     */
    private void initView() {
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        okTv = (TextView) findViewById(R.id.tv_ok);
        startTimeTv = (TextView) findViewById(R.id.tv_time_start);
        lineOne = findViewById(R.id.line1);
        endTimeTv = (TextView) findViewById(R.id.tv_time_end);
        lineTwo = findViewById(R.id.line2);
        oneWheel = (WheelView) findViewById(R.id.id_selector_one);
        twoWheel = (WheelView) findViewById(R.id.id_selector_two);
        threeWheel = (WheelView) findViewById(R.id.id_selector_three);

        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);

        oneWheel.setWheelForeground(R.drawable.wheel_val_holo);
        oneWheel.setShadowColor(0xb3ffffff,0xb3ffffff,0xb3ffffff);
        oneWheel.setVisibleItems(7);
        // The year wheel does not wrap, so scrolling stops at the first and last year; the month
        // and day wheels below wrap around.
        oneWheel.setCyclic(false);
        oneWheel.addScrollingListener(scrollListener);

        twoWheel.setWheelForeground(R.drawable.wheel_val_holo);
        twoWheel.setShadowColor(0xb3ffffff,0xb3ffffff,0xb3ffffff);
        twoWheel.setVisibleItems(7);
        twoWheel.setCyclic(true);
        twoWheel.addScrollingListener(scrollListener);

        threeWheel.setWheelForeground(R.drawable.wheel_val_holo);
        threeWheel.setShadowColor(0xb3ffffff,0xb3ffffff,0xb3ffffff);
        threeWheel.setVisibleItems(7);
        threeWheel.setCyclic(true);
        threeWheel.addScrollingListener(scrollListener);
        // initData must run after the wheels are found, since it sets their adapters and current
        // items.
        initData();
        startTimeTv.setText(TimeUtil.getTodayData());
        endTimeTv.setText(TimeUtil.getTodayData());
    }

    /**
     * 初始化时间选择数据
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH) + 1;

        // The range ends at minYear + 10 unless the current year is later, in which case it ends
        // at the current year.
        NumericWheelAdapter mNYearAdapter = new NumericWheelAdapter(context, minYear, Math.max(minYear + 10, curYear));
        mNYearAdapter.setLabel("年");
        oneWheel.setViewAdapter(mNYearAdapter);

        NumericWheelAdapter mNMonthAdapter = new NumericWheelAdapter(context, 1, 12, "%d");
        mNMonthAdapter.setLabel("月");
        twoWheel.setViewAdapter(mNMonthAdapter);

        // The day wheel starts with as many days as TimeUtil.getDay gives for the current month;
        // the scroll listener replaces this adapter whenever a wheel settles.
        NumericWheelAdapter mNDayAdapter = new NumericWheelAdapter(context, 1, TimeUtil.getDay(curYear, curMonth), "%d");
        mNDayAdapter.setLabel("日");
        threeWheel.setViewAdapter(mNDayAdapter);

        // Called last, after all three adapters exist, so setCurrentItem has items to move to.
        curDate(TimeUtil.getTodayData2());
    }

    /**
     * 根据当前年和月设置日期时间
     */
    private void initDay(int year, int month) {
        // A new adapter replaces the old one, but the day wheel's current item is not changed
        // here, so the caller has to keep it in range.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, TimeUtil.getDay(year, month), "%d");
        adapter.setLabel("日");
        threeWheel.setViewAdapter(adapter);
    }

    /**
     * 设置当前选择的日期
     */
    private void curDate(String today) {
        // Expects year, month and day separated by '-'; a string with fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        String[] split = today.split("-");
        String c_year = split[0];
        String c_month = split[1];
        String c_day = split[2];
        String substring = "";
        String c_day_m = "";
        // One leading zero is removed before parsing, e.g. '03' becomes '3' and '12' stays as it
        // is.
        if (c_month.startsWith("0")) {
            substring = c_month.substring(1, 2);
        } else {
            substring = c_month;
        }
        if (c_day.startsWith("0")) {
            c_day_m = c_day.substring(1, 2);
        } else {
            c_day_m = c_day;
        }
        timeInt[0] = Integer.valueOf(c_year);
        timeInt[1] = Integer.valueOf(substring);
        timeInt[2] = Integer.valueOf(c_day_m);
        // Wheel indexes are offsets: the year minus minYear, and the month and day minus 1. For
        // year 2019, month 3 and day 7 the wheels move to items 3, 2 and 6.
        oneWheel.setCurrentItem(timeInt[0] - minYear);
        twoWheel.setCurrentItem(timeInt[1] - 1);
        threeWheel.setCurrentItem(timeInt[2] - 1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel://取消
                finish();
                break;
            case R.id.tv_ok://确定

                break;
            case R.id.tv_time_start://开始时间

                // The flag only decides which text view receives the next scroll result; the
                // wheels keep their position when the user switches.
                isStartSelected = true;
                startTimeTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
                endTimeTv.setTextColor(getResources().getColor(R.color.text_black));
                lineOne.setBackgroundColor(getResources().getColor(R.color.color_main_ff6633));
                lineTwo.setBackgroundColor(getResources().getColor(R.color.color_div_dddddd));
                break;
            case R.id.tv_time_end://结束时间

                isStartSelected = false;
                startTimeTv.setTextColor(getResources().getColor(R.color.text_black));
                endTimeTv.setTextColor(getResources().getColor(R.color.color_main_ff6633));
                lineOne.setBackgroundColor(getResources().getColor(R.color.color_div_dddddd));
                lineTwo.setBackgroundColor(getResources().getColor(R.color.color_main_ff6633));
                break;
        }
    }

    /**
     * Shared by all three wheels, so a scroll on any of them rereads the whole date;
     * onScrollingStarted does nothing.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {


        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

            chooseYear = oneWheel.getCurrentItem() + minYear;
            chooseMonth = twoWheel.getCurrentItem() + 1;
            // The day adapter is rebuilt for the newly chosen year and month before the day is
            // read, so the day count fits that month.
            initDay(chooseYear, chooseMonth);
            int maxDay = TimeUtil.getDay(chooseYear, chooseMonth);
            // Clamps a day past the new month's end. With day index 30 (day 31) and a month for
            // which getDay gives 28, the index becomes 27 and the day becomes 28.
            if (threeWheel.getCurrentItem() >= maxDay) {
                threeWheel.setCurrentItem(maxDay - 1);
            }
            chooseDay = threeWheel.getCurrentItem() + 1;
            if (isStartSelected) {
                // The date is written without zero padding, e.g. 2019年3月7日.
                startTimeTv.setText(chooseYear + "年" + chooseMonth + "月" + chooseDay + "日");
            } else {
                endTimeTv.setText(chooseYear + "年" + chooseMonth + "月" + chooseDay + "日");
            }

        }
    };
}
