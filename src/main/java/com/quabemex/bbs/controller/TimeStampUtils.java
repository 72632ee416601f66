/*
 * Computes local-time boundaries from epoch milliseconds (start of the day, the previous day and
 * the year) and ages in whole years, all in the default time zone through Calendar.getInstance.
 */
package com.quabemex.bbs.controller;

import java.util.Calendar;
import java.util.Date;

public class TimeStampUtils {

    private static final TimeStampUtils sInstance = new TimeStampUtils();

    public static TimeStampUtils getInstance() {
        return sInstance;
    }

    public long getTimeWhenDayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public long getTimeWhenYesterdayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        // 24*60*60*1000 evaluates to 86,400,000 and fits in an int, so it does not overflow before
        // the long subtraction.
        calendar.setTimeInMillis(getTimeWhenDayStart(time) - 24*60*60*1000);
        return calendar.getTimeInMillis();
    }

    public long getTimeWhenYearStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeWhenDayStart(time));
        // Month 0 is January; the year start keeps the midnight time set by getTimeWhenDayStart.
        calendar.set(calendar.get(Calendar.YEAR), 0, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Counts only completed years: with a birth day of month 5, day 15 and today month 5, day 14,
     * a year difference of 24 gives 23.
     */
    public int getAge(Date dob) {
        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.setTime(dob);

        Calendar nowCalendar = Calendar.getInstance();
        int age = nowCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);

        if(nowCalendar.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)) {
            age--;
        } else if(nowCalendar.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH) && nowCalendar.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }

        return age;
    }
}
