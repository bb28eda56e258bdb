/*
 * Local-time helpers based on the default Calendar: the midnight of a day offset and the minute of
 * the current day.
 */
package com.caltenex.ble.util;

import java.util.Calendar;

public class CRPBleTimeUtil {

    /**
     * Midnight of today plus the given number of days, in milliseconds.
     */
    public static long getDayMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding after the reset lets the calendar roll over months and years; offset -1 on the
        // first of a month gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }

    public static int getMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        // 0 at midnight, 1439 at 23:59.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
