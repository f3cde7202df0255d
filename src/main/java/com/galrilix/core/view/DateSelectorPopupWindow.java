/*
 * Shows year, month and day wheels starting at a given date and reports the picked date through
 * OnDateChoice when 确定 is tapped. Years run from the earlier of 2016 and the start year up to the
 * later of the current year and the start year; months and days are cyclic. Whenever the year or
 * month wheel stops, the day wheel is rebuilt for that month's length.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galrilix.core.R;
import com.galrilix.core.util.TimeUtil;
import com.taro.wheel.widget.OnWheelScrollListener;
import com.taro.wheel.widget.WheelView;
import com.taro.wheel.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Year / month / day picker shown at the bottom of the parent's window. 确定 reports the date
 * (month 1-based) and closes it.
 */
public class DateSelectorPopupWindow extends WheelSelectorPopupWindow {

    private Context context;
    private View parentView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private int minYear = 2016;
    private OnDateChoice onDateChoice;

    /** @param date the date the wheels start at, "yyyy-MM-dd" */
    public DateSelectorPopupWindow(Context context, View parentView, String date) {
        super(context, "选择日期");
        this.context = context;
        this.parentView = parentView;
        View rootView = getContentView();
        yearWheel = (WheelView) rootView.findViewById(R.id.core_wheel_one);
        monthWheel = (WheelView) rootView.findViewById(R.id.core_wheel_two);
        dayWheel = (WheelView) rootView.findViewById(R.id.core_wheel_three);

        // The date must have three numeric parts split by '-', or parsing throws; zero padding is
        // optional.
        String[] parts = date.split("-");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        minYear = Math.min(minYear, year);
        // A start year below 2016, say 2014, lowers minYear to it; wheel item k then stands for
        // minYear + k.
        int maxYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);

        NumericWheelAdapter adapter = new NumericWheelAdapter(context, minYear, maxYear);
        adapter.setLabel("年");
        yearWheel.setViewAdapter(adapter);
        adapter = new NumericWheelAdapter(context, 1, 12, "%d");
        adapter.setLabel("月");
        monthWheel.setViewAdapter(adapter);
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        yearWheel.setVisibleItems(5);
        monthWheel.setVisibleItems(5);
        dayWheel.setVisibleItems(5);
        yearWheel.addScrollingListener(scrollListener);
        monthWheel.addScrollingListener(scrollListener);

        // Items are offsets: year item = year - minYear, month item = month - 1, day item = day -
        // 1.
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setCurrentItem(month - 1);
        // The day wheel gets its adapter here, sized for the start month, before its current item
        // is set.
        updateDays();
        dayWheel.setCurrentItem(day - 1);
    }

    /** Shows the picker, or closes it when it is showing. */
    public void showPopupWindow() {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnDateChoice(OnDateChoice onDateChoice) {
        this.onDateChoice = onDateChoice;
    }

    /** Sizes the day wheel to the chosen month, keeping the day where it still exists. */
    private void updateDays() {
        // Example: day 31 of March, then the month moved to February of a non-leap year: days is
        // 28 and dayItem becomes min(30, 27) = 27, the 28th.
        int days = TimeUtil.getDay(minYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1);
        int dayItem = Math.min(dayWheel.getCurrentItem(), days - 1);
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, days, "%d");
        adapter.setLabel("日");
        dayWheel.setViewAdapter(adapter);
        dayWheel.setCurrentItem(dayItem);
    }

    /**
     * Only the year and month wheels carry this listener; a day change needs no rebuild.
     */
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            updateDays();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.core_tv_ok) {
            // Re-clamps the day to the month shown in case the scroll listener has not yet run, so
            // no day past the month's end is reported.
            updateDays();
            if (onDateChoice != null) {
                onDateChoice.getDate(minYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1,
                        dayWheel.getCurrentItem() + 1);
            }
        }
        dismiss();
    }

    public interface OnDateChoice {
        /** @param month 1 to 12 */
        void getDate(int year, int month, int day);
    }
}
