/*
 * Date and time helpers for minute differences between clock times, plus same-day checks and date
 * bytes in the default time zone.
 */
package com.jaldero.sdk.band.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * To get time by this tool
 *
 */
public class TimeUtils {

    /**
     * Minutes from t1 forward to t2 on a 24-hour clock. For example, "23:30" to "01:15" gives h =
     * 2, then m = -15 borrows an hour, giving 1*60 + 45 = 105. Extra fields such as seconds are
     * ignored, and equal times give 0.
     */
    public static int minutesBetween(String t1, String t2) {
        String[] sup = t1.split(":");
        String[] inf = t2.split(":");
        if (sup.length < 2 || inf.length < 2) throw new NumberFormatException();

        int ph = Integer.valueOf(sup[0]);
        int pm = Integer.valueOf(sup[1]);
        int gh = Integer.valueOf(inf[0]);
        int gm = Integer.valueOf(inf[1]);
        int h, m;
        h = gh - ph;
        m = gm - pm;
        if (h < 0) {
            h += 24;
        }
        if (m < 0) {
            h = (h + 23) % 24;
            m += 60;
        }
        return h * 60 + m;
    }

    /**
     * 判断时间戳是否为当前日。
     */
    public static boolean isSameDay(long timestamp) {
        // SimpleDateFormat uses the default time zone, so this compares local calendar days;
        // timestamp is in milliseconds.
        String day1 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        String day2 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(timestamp));
        return day1.equals(day2);
    }

    /**
     * Returns day, month (1 to 12, since Calendar.MONTH starts at 0) and year minus 2000, each as
     * one byte.
     */
    public static byte[] currentDateBytes() {
        byte[] data = new byte[3];
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        data[0] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
        data[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        data[2] = (byte) (cal.get(Calendar.YEAR) - 2000);
        return data;
    }

    public static byte[] previousDateBytes() {
        byte[] data = new byte[3];
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.add rolls back across month and year boundaries.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        data[0] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
        data[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        data[2] = (byte) (cal.get(Calendar.YEAR) - 2000);
        return data;
    }
}
