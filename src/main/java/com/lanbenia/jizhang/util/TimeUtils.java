/*
 * Computes a month's start and end in milliseconds by snapping a Calendar in Config.TIME_ZONE, and
 * names the week day of a Calendar; the no-argument forms use the current time.
 */
package com.lanbenia.jizhang.util;

import com.lanbenia.jizhang.Config;

import java.util.Calendar;

/**
 * Month bounds and week days in Config.TIME_ZONE. A month runs from its first to its last millisecond, both included.
 */
public class TimeUtils {

    /**
     * Indexed by DAY_OF_WEEK minus 1, since Calendar counts Sunday as 1.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static long getMonthStart() {
        return getMonthStart(System.currentTimeMillis());
    }

    public static long getMonthEndTime() {
        return getMonthEndTime(System.currentTimeMillis());
    }

    public static long getMonthStart(long ts) {
        Calendar calendar = Calendar.getInstance(Config.TIME_ZONE);
        calendar.setTimeInMillis(ts);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * For a time on 15 Feb this starts at 1 Feb 00:00:00.000, adds a month to reach 1 Mar, then
     * steps back 1 ms to the end of 28 or 29 Feb. December rolls over into January of the next
     * year.
     */
    public static long getMonthEndTime(long ts) {
        Calendar calendar = Calendar.getInstance(Config.TIME_ZONE);
        calendar.setTimeInMillis(getMonthStart(ts));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static String getWeekDay(Calendar calendar) {
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
