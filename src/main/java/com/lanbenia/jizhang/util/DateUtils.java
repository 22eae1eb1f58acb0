package com.lanbenia.jizhang.util;

import com.lanbenia.jizhang.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text and month steps, in Config.TIME_ZONE.
 */
public class DateUtils {

    public static String getStringFromLong(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(Config.TIME_ZONE);
        return format.format(new Date(millis));
    }

    /**
     * The current month, 1 to 12.
     */
    public static int getNowMonth() {
        return Calendar.getInstance(Config.TIME_ZONE).get(Calendar.MONTH) + 1;
    }

    /**
     * The same day n months after ts (before it when n is negative); a day the month lacks becomes its last day.
     */
    public static Date addMonths(long ts, int n) {
        Calendar calendar = Calendar.getInstance(Config.TIME_ZONE);
        calendar.setTimeInMillis(ts);
        calendar.add(Calendar.MONTH, n);
        return calendar.getTime();
    }
}
