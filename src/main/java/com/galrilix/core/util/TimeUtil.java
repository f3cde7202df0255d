package com.galrilix.core.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Now, as date and time for the "last updated" label of the pull-to-refresh lists. */
    public static String getCurrentTime(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    /** Today for display, e.g. "2018年3月9日". */
    public static String getTodayData() {
        return format("yyyy年M月d日", new Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getTodayData2() {
        return format("yyyy-MM-dd", new Date());
    }

    /** Number of days in the month (month 1 to 12). */
    public static int getDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Compares two "yyyy-MM-dd" dates (zero padding optional): 1 when date1 is before date2, 0 when
     * equal (or unreadable), -1 when date1 is after date2.
     */
    public static int compareDate(String date1, String date2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date d1 = df.parse(date1);
            Date d2 = df.parse(date2);
            return d1.before(d2) ? 1 : d1.after(d2) ? -1 : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Now as "yyyyMMddHHmmss", usable in a file name. */
    public static String getLocalTime() {
        return format("yyyyMMddHHmmss", new Date());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or a bare "yyyy-MM-dd"); null when the text is neither. */
    public static Date getTranTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
