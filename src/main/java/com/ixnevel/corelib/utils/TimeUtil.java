package com.ixnevel.corelib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app writes them: days as yyyy-MM-dd, analytics stamps as yyyy-MM-dd HH:mm:ss.
 */
public class TimeUtil {

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static String getTodayData() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String getCurrentDateForAnalytics() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * The time of a day name (yyyy-MM-dd); a name that is no day throws IllegalArgumentException.
     */
    public static long getMillis(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(day, e);
        }
    }
}
