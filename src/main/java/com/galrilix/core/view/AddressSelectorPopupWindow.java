/*
 * Lets the user pick a province, city and county from three cascading wheels and reports names and
 * codes through GetAddress when 确定 is tapped. The constructor reads every region row once into a
 * map keyed by parent code, fills the province wheel, cascades into the city and county wheels and
 * shows the popup at once, so setAddress and setCurrentPlace are called on an already visible
 * popup. Finishing a scroll on the province or city wheel rebuilds the wheels below it, each reset
 * to its first item.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.Gravity;
import android.view.View;

import com.galrilix.core.InitDBTask;
import com.galrilix.core.R;
import com.galrilix.model.CodeNameModel;
import com.taro.wheel.widget.OnWheelScrollListener;
import com.taro.wheel.widget.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Province / city / county picker, shown at the bottom of the parent's window as soon as it is
 * built. The regions come from the table region(code, name, parentCode) of fruitstar.db, which
 * InitDBTask fills from the server; until it has, the wheels are empty.
 */
public class AddressSelectorPopupWindow extends WheelSelectorPopupWindow {

    private Context context;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel;
    /** Children by parent code; provinces under "". */
    private Map<String, List<CodeNameModel>> regions = new HashMap<>();
    private List<CodeNameModel> provinces;
    private List<CodeNameModel> cities;
    private List<CodeNameModel> counties;
    private GetAddress getAddress;

    public AddressSelectorPopupWindow(Context context, View parent) {
        super(context, "选择地区");
        this.context = context;
        View rootView = getContentView();
        provinceWheel = (WheelView) rootView.findViewById(R.id.core_wheel_one);
        cityWheel = (WheelView) rootView.findViewById(R.id.core_wheel_two);
        countyWheel = (WheelView) rootView.findViewById(R.id.core_wheel_three);
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        countyWheel.setVisibleItems(5);
        provinceWheel.addScrollingListener(scrollListener);
        cityWheel.addScrollingListener(scrollListener);

        // Regions must be loaded before the first children lookup; updateCities in turn rebuilds
        // the county wheel, so all three wheels are filled here.
        loadRegions();
        provinces = children("");
        provinceWheel.setViewAdapter(new SelectWheelAdapter(context, provinces));
        updateCities();

        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /** Moves the wheels to these codes; a null or unknown code leaves that wheel at its first item. */
    public void setCurrentPlace(String provinceCode, String cityCode, String countyCode) {
        // Order matters: each lower list is rebuilt from the wheel above before its code is looked
        // up, so the city code is searched among the cities of the province just selected.
        provinceWheel.setCurrentItem(indexOf(provinces, provinceCode));
        updateCities();
        cityWheel.setCurrentItem(indexOf(cities, cityCode));
        updateCounties();
        countyWheel.setCurrentItem(indexOf(counties, countyCode));
    }

    public void setAddress(GetAddress getAddress) {
        this.getAddress = getAddress;
    }

    private void loadRegions() {
        File file = context.getDatabasePath(InitDBTask.DB_NAME);
        // Without the database file the map stays empty, every children lookup returns an empty
        // list and the wheels show nothing.
        if (!file.exists()) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Rows come sorted by code, so each child list, and with it each wheel, is in code
            // order.
            Cursor cursor = db.rawQuery("SELECT code, name, parentCode FROM region ORDER BY code", null);
            while (cursor.moveToNext()) {
                // A row with no parent code is filed under "", which is where the provinces are
                // read from.
                String parentCode = cursor.isNull(2) ? "" : cursor.getString(2);
                List<CodeNameModel> list = regions.get(parentCode);
                if (list == null) {
                    list = new ArrayList<>();
                    regions.put(parentCode, list);
                }
                list.add(new CodeNameModel(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        } catch (SQLiteException e) {
            // No region table yet: InitDBTask has not run. The wheels stay empty.
        } finally {
            db.close();
        }
    }

    private List<CodeNameModel> children(String parentCode) {
        // A null parent code, which selected gives for an empty wheel, or a code with no children
        // yields the shared empty list rather than null.
        List<CodeNameModel> list = parentCode == null ? null : regions.get(parentCode);
        return list == null ? Collections.<CodeNameModel>emptyList() : list;
    }

    private void updateCities() {
        cities = children(selected(provinces, provinceWheel).getCode());
        cityWheel.setViewAdapter(new SelectWheelAdapter(context, cities));
        cityWheel.setCurrentItem(0);
        updateCounties();
    }

    private void updateCounties() {
        counties = children(selected(cities, cityWheel).getCode());
        countyWheel.setViewAdapter(new SelectWheelAdapter(context, counties));
        countyWheel.setCurrentItem(0);
    }

    private static CodeNameModel selected(List<CodeNameModel> list, WheelView wheel) {
        int index = wheel.getCurrentItem();
        // Placeholder with a null code and an empty name when the wheel's list is empty or its
        // index is out of range.
        return index >= 0 && index < list.size() ? list.get(index) : new CodeNameModel(null, "");
    }

    private static int indexOf(List<CodeNameModel> list, String code) {
        for (int i = 0; i < list.size(); i++) {
            if (code != null && code.equals(list.get(i).getCode())) {
                return i;
            }
        }
        return 0;
    }

    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Only the province and city wheels have this listener, so any other wheel here is the
            // city wheel.
            if (wheel == provinceWheel) {
                updateCities();
            } else {
                updateCounties();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.core_tv_ok && getAddress != null && !provinces.isEmpty()) {
            // A wheel may still be settling: make the lower wheels follow the upper ones first.
            if (cities != children(selected(provinces, provinceWheel).getCode())) {
                updateCities();
            } else if (counties != children(selected(cities, cityWheel).getCode())) {
                updateCounties();
            }
            CodeNameModel province = selected(provinces, provinceWheel);
            CodeNameModel city = selected(cities, cityWheel);
            CodeNameModel county = selected(counties, countyWheel);
            // City and county codes become "" when their wheel is empty, e.g. a province with no
            // city rows.
            getAddress.Address(province.getName(), province.getCode(), city.getName(), nonNull(city.getCode()),
                    county.getName(), nonNull(county.getCode()));
        }
        // Any click, including one not on 确定, closes the popup.
        dismiss();
    }

    private static String nonNull(String code) {
        return code == null ? "" : code;
    }

    public interface GetAddress {
        void Address(String provinceName, String provinceCode, String cityName, String cityCode,
                     String countyName, String countyCode);
    }
}
