package com.caltenex.ble.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CRPBleDateUtil {

    /**
     * The current time in the given pattern, e.g. "HH".
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * A clock time as "HH:mm"; hours past 23 wrap to the next day, so 25:15 gives "01:15".
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour % 24, minute);
    }
}
