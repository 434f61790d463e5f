package com.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the default time zone.
 */
public class DateUtils {

    /**
     * The time the given number of days ago, in ms.
     */
    public static long getDayBeforeOfTime(int days) {
        return System.currentTimeMillis() - days * android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Midnight at the end of today, in ms.
     */
    public static long getTimesTodayNight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * The day of the time as MM-dd.
     */
    public static String getDateMonthDay(long time) {
        return format("MM-dd", new Date(time));
    }
}
