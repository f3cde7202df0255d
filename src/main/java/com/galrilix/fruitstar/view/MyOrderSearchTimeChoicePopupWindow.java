/*
 * Shows a bottom popup with year, month and day wheels for picking a start date and an end date.
 * The constructor inflates the layout, sets up the wheels and sets both dates to today. Tapping
 * the start or end label chooses which set of fields the shared scroll listener writes when any
 * wheel stops. Confirm checks both labels and the TimeUtil.compareDate result, then passes the six
 * values to OnDateChoice and closes the popup; cancel only closes it. showPopupWindow toggles
 * visibility, so the same call both opens and closes the popup.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.util.ScreenUtil;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.taro.wheel.widget.OnWheelScrollListener;
import com.taro.wheel.widget.WheelView;
import com.taro.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * @desc 时间选择器
 * <p/>
 */
public class MyOrderSearchTimeChoicePopupWindow extends PopupWindow implements View.OnClickListener {


    private Context context;
    private View parentView;//点击按钮的View，主要是获取View的位置
    private View rootView;//寄居布局
    private TextView cancelTv;//取消按钮
    private TextView okTv;//确定按钮
    private TextView startTimeTv;//开始时间
    private View lineOne;
    private TextView endTimeTv;//结束时间
    private View lineTwo;
    /**
     * Set from the device calendar in initData; curMonth is 1-based.
     */
    private int curYear;
    private int curMonth;
    public WheelView oneWheel; //滚轮的引用
    public WheelView twoWheel;
    public WheelView threeWheel;
    /**
     * Year, month and day parsed by curDate, with month and day 1-based.
     */
    private int[] timeInt = new int[3]; //订阅的日期
    /**
     * Year wheel item 0 is minYear, and the adapter covers minYear to this year. A year becomes
     * item year - minYear, e.g. 2019 gives item 3.
     */
    private int minYear = 2016;
    /**
     * When true, wheel scrolls write the s* fields, and when false the e* fields; only the start
     * and end label taps change it.
     */
    private boolean isStartSelected = true; //是否是选择的开始时间
    private int sYear;//时间选择起始年
    private int sMonth;//时间选择起始月，从1开始
    private int sDay;//时间选择起始日
    private int eYear;//时间选择截止年
    private int eMonth;//时间选择截止月，从1开始
    private int eDay;//时间选择结束日

    /**
     * Receives the chosen range on confirm; it is set through setOnDateChoice.
     */
    protected OnDateChoice mOnDateChoice; //订阅器

    public void setOnDateChoice(OnDateChoice mOnDateChoice) {
        this.mOnDateChoice = mOnDateChoice;
    }

    public MyOrderSearchTimeChoicePopupWindow(Context context, View parentView) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        // Field initializers such as minYear, timeInt and scrollListener have already run once
        // super returns, so initPop can use them here.
        initPop();
    }

    private void initPop() {
        rootView = View.inflate(context, R.layout.activity_my_order_search_time_chioce, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        int screenHeight = ScreenUtil.getScreenHeight(context);//获取手机屏幕高度
        int statusBarHeight = ScreenUtil.getStatusHeight(context);//获取手机Statebar(状态栏)高度

        //高度为屏幕高度减去根布局的测量高度和状态栏高度
        this.setHeight(screenHeight - rootView.getMeasuredHeight() - statusBarHeight);

        // A background, together with the focusable and outside-touchable flags, lets a tap
        // outside the popup dismiss it.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(rootView);
        // Applies the size and flags set above to the popup.
        update();

        initView();
    }

    private void initView() {
        cancelTv = (TextView) rootView.findViewById(R.id.tv_cancel);
        okTv = (TextView) rootView.findViewById(R.id.tv_ok);
        startTimeTv = (TextView) rootView.findViewById(R.id.tv_time_start);
        lineOne = rootView.findViewById(R.id.line1);
        endTimeTv = (TextView) rootView.findViewById(R.id.tv_time_end);
        lineTwo = rootView.findViewById(R.id.line2);

        oneWheel = (WheelView) rootView.findViewById(R.id.id_selector_one);
        twoWheel = (WheelView) rootView.findViewById(R.id.id_selector_two);
        threeWheel = (WheelView) rootView.findViewById(R.id.id_selector_three);

        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);

        oneWheel.setWheelForeground(R.drawable.wheel_val_holo);
        oneWheel.setShadowColor(0xB3FFFFFF, 0xB3FFFFFF, 0xB3FFFFFF);
        oneWheel.setVisibleItems(7);
        // A non-cyclic year wheel cannot wrap from this year back to minYear, while month and day
        // wrap around.
        oneWheel.setCyclic(false);//滚轮的 第一个 滚子 设置为不可循环同时 设置它的监听器 为该监听器
        oneWheel.addScrollingListener(scrollListener);

        twoWheel.setWheelForeground(R.drawable.wheel_val_holo);
        twoWheel.setShadowColor(0xB3FFFFFF, 0xB3FFFFFF, 0xB3FFFFFF);
        twoWheel.setVisibleItems(7);
        twoWheel.setCyclic(true);//第二个滚子设置为可以循环
        twoWheel.addScrollingListener(scrollListener);

        threeWheel.setWheelForeground(R.drawable.wheel_val_holo);
        threeWheel.setShadowColor(0xB3FFFFFF, 0xB3FFFFFF, 0xB3FFFFFF);
        threeWheel.setVisibleItems(7);
        threeWheel.setCyclic(true);//第三个滚子设置为可以循环
        threeWheel.addScrollingListener(scrollListener);
        // initData must run after the wheels are looked up, because it attaches their adapters and
        // moves them to today.
        initData();
        //初始时间值
        startTimeTv.setText(TimeUtil.getTodayData());
        endTimeTv.setText(TimeUtil.getTodayData());
    }

    /**
     * 初始化年月日
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so May comes back as 4 and becomes 5.
        curMonth = calendar.get(Calendar.MONTH) + 1;
        // NumericWheelAdapter bounds are inclusive, so this year is the last item.
        NumericWheelAdapter numericWheel = new NumericWheelAdapter(context, minYear, curYear); //年份范围为最小年份至今年
        numericWheel.setLabel("年");
        oneWheel.setViewAdapter(numericWheel);

        // Months 1 to 12 map to items 0 to 11, which is why curDate subtracts 1 and the scroll
        // listener adds 1.
        numericWheel = new NumericWheelAdapter(context, 1, 12, "%d");
        numericWheel.setLabel("月");
        twoWheel.setViewAdapter(numericWheel);

        // The day wheel starts sized for the current month, and initDay rebuilds it when the
        // chosen year or month changes.
        numericWheel = new NumericWheelAdapter(context, 1, TimeUtil.getDay(curYear, curMonth), "%d");
        numericWheel.setLabel("日");
        threeWheel.setViewAdapter(numericWheel);
        //设置年月日当前值
        curDate(TimeUtil.getTodayData2());
    }


    /**
     * 根据选择的年月变换天数
     *
     * @param year0  年
     * @param month0 月
     */
    private void initDay(int year0, int month0) {
        // Each call replaces the day adapter, with its upper bound taken from
        // TimeUtil.getDay(year0, month0).
        NumericWheelAdapter numericWheel = new NumericWheelAdapter(context, 1, TimeUtil.getDay(year0, month0), "%d");
        numericWheel.setLabel("日");
        threeWheel.setViewAdapter(numericWheel);
    }


    /**
     * 指设置订阅日期当前值
     *
     * @param date 格式为 2012-05-24
     */
    private void curDate(String date) {
        // The date needs at least three dash-separated parts, or the index lookups throw
        // ArrayIndexOutOfBoundsException; a non-numeric part makes Integer.valueOf throw
        // NumberFormatException.
        String yearDate = date.split("-")[0];
        String monthDate = date.split("-")[1];
        String dayDate = date.split("-")[2];

        if (monthDate.startsWith("0")) { //如果是 05 这样就取后面一位
            monthDate = monthDate.substring(1, 2);
        }
        if (dayDate.startsWith("0")) {
            dayDate = dayDate.substring(1, 2);
        }
        // For "2018-05-08" this yields 2018, 5 and 8.
        timeInt[0] = Integer.valueOf(yearDate);
        timeInt[1] = Integer.valueOf(monthDate);
        timeInt[2] = Integer.valueOf(dayDate);
        //初始时间项初始化时间项
        sYear = timeInt[0];
        sMonth = timeInt[1];
        sDay = timeInt[2];
        // Start and end begin at the same date, so an immediate confirm reports a range whose
        // start equals its end.
        eYear = timeInt[0];
        eMonth = timeInt[1];
        eDay = timeInt[2];

        //初始化三个滚子上对应年月日的当前项
        oneWheel.setCurrentItem(timeInt[0] - minYear);
        // Wheel items are zero-based, so 2018-05-08 puts the year wheel on item 2, the month wheel
        // on 4 and the day wheel on 7.
        twoWheel.setCurrentItem(timeInt[1] - 1);
        threeWheel.setCurrentItem(timeInt[2] - 1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The popup is showing when this button can be tapped, so the toggle closes it.
                showPopupWindow();
                break;
            case R.id.tv_ok:
                if (!TextUtils.isEmpty(startTimeTv.getText()) && !TextUtils.isEmpty(endTimeTv.getText())) {
                    // Dates are joined without zero padding, e.g. 2019-5-8 and 2019-6-1, and the
                    // callback fires only when TimeUtil.compareDate on them returns zero or more;
                    // otherwise a toast is shown.
                    if (TimeUtil.compareDate(sYear + "-" + sMonth + "-" + sDay, eYear + "-" + eMonth + "-" + eDay) >= 0) {
                        if (mOnDateChoice != null) {
                            mOnDateChoice.getDate(sYear, sMonth, sDay, eYear, eMonth, eDay);
                            // The popup closes only after the listener has received the dates.
                            showPopupWindow();
                        }


                    } else {
                        Toast.makeText(context, "开始时间应在结束时间之前", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请选择一个确定的时间区间", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_time_start:
                // The start label and first underline take the accent colour while the end pair is
                // greyed, and later scrolls write sYear, sMonth and sDay.
                isStartSelected = true;
                startTimeTv.setTextColor(context.getResources().getColor(R.color.color_main_ff6633));
                endTimeTv.setTextColor(context.getResources().getColor(R.color.text_black));
                lineOne.setBackgroundColor(context.getResources().getColor(R.color.color_main_ff6633));
                lineTwo.setBackgroundColor(context.getResources().getColor(R.color.color_div_dddddd));
                break;
            case R.id.tv_time_end:
                // Mirrors the start case: the end pair is highlighted, and scrolls now write
                // eYear, eMonth and eDay.
                isStartSelected = false;
                startTimeTv.setTextColor(context.getResources().getColor(R.color.text_black));
                endTimeTv.setTextColor(context.getResources().getColor(R.color.color_main_ff6633));
                lineOne.setBackgroundColor(context.getResources().getColor(R.color.color_div_dddddd));
                lineTwo.setBackgroundColor(context.getResources().getColor(R.color.color_main_ff6633));
                break;
        }
    }

    /**
     * 滚轮监听接口
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) { //滚轮停止之后就直接获取当前的年月日信息
            if (isStartSelected) {
                sYear = minYear + oneWheel.getCurrentItem(); //年为最小年份加当前项，月加1，日加1
                sMonth = twoWheel.getCurrentItem() + 1;
                initDay(sYear, sMonth); //根据当前是哪一个年月变换天数
                // The day item is read only after initDay has resized the day wheel for the chosen
                // month.
                sDay = threeWheel.getCurrentItem() + 1;
                // The label then shows the 年月日 form, e.g. 2019年5月8日.
                startTimeTv.setText(sYear + "年" + sMonth + "月" + sDay + "日");
            } else {
                eYear = minYear + oneWheel.getCurrentItem(); //年为最小年份加当前项，月加1，日加1
                eMonth = twoWheel.getCurrentItem() + 1;
                initDay(eYear, eMonth); //根据当前是哪一个年月变换天数
                eDay = threeWheel.getCurrentItem() + 1;
                endTimeTv.setText(eYear + "年" + eMonth + "月" + eDay + "日");
            }

        }
    };

    /**
     * Cancel and confirm call this to close the popup, so other callers should call it to open
     * only while the popup is hidden.
     */
    public void showPopupWindow() {
        if (isShowing()) {
            this.dismiss();
        } else {
            this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 订阅接口
     */
    public interface OnDateChoice {
        /**
         * Called only from confirm, after TimeUtil.compareDate has returned zero or more for start
         * against end; months are 1-based.
         */
        public void getDate(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay);
    }
}
