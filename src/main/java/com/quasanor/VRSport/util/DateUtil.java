package com.quasanor.VRSport.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pattern-based date helpers: the patterns are those of SimpleDateFormat, in the default time
 * zone. DateUtil2 holds the fixed-format ones.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Formats epoch millis with a pattern, e.g. (millis, "yyyy-MM-dd HH:mm").
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A day as "yyyy-MM-dd"; month counts from 1.
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * The current time formatted with a pattern, e.g. "yyyyMMddHHmmss" for a file name.
     */
    public static String formatCurrentTime(String pattern) {
        return formatDate(System.currentTimeMillis(), pattern);
    }

    /**
     * Formats a number of seconds after a template of up to three ':'-separated fields, hours,
     * minutes and seconds from the right. A field of zeros is padded to its width ("00:00:00"
     * gives "01:02:05"); a leading field of other characters ("-+:00:00") marks hours that show
     * only when there are any, unpadded ("02:05", "1:02:05"). The leading field does not wrap.
     */
    public static String formatDuration(int seconds, String template) {
        String[] fields = template.split(":");
        int total = Math.max(seconds, 0);
        int[] values;
        if (fields.length >= 3) {
            values = new int[]{total / 3600, total / 60 % 60, total % 60};
        } else if (fields.length == 2) {
            values = new int[]{total / 60, total % 60};
        } else {
            values = new int[]{total};
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            String field = fields[i];
            if (field.matches("0+")) {
                text.append(String.format(Locale.US, "%0" + field.length() + "d", values[i]));
            } else if (i > 0 || values[i] > 0) {
                text.append(values[i]);
            } else {
                continue; // an empty optional leading field, with its ':'
            }
            if (i < values.length - 1) {
                text.append(':');
            }
        }
        return text.toString();
    }

    /**
     * Minutes from start to end, both "HH:mm" or ending with "HH:mm" (a leading date is ignored).
     * An end earlier than the start is taken to be on the next day: "23:30" to "06:00" gives 390.
     */
    public static int getMinutesBetween(String start, String end) {
        int minutes = minuteOfDay(end) - minuteOfDay(start);
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return minutes;
    }

    private static int minuteOfDay(String time) {
        String clock = time.trim();
        int space = clock.lastIndexOf(' ');
        if (space >= 0) {
            clock = clock.substring(space + 1);
        }
        String[] parts = clock.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * Days in a month; month counts from 1.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whether the first time is strictly earlier than the second. Both are written the same way,
     * most significant part first ("yyyy-MM-dd HH:mm:ss"), so their text order is their time
     * order.
     */
    public static boolean isBefore(String first, String second) {
        return first.compareTo(second) < 0;
    }

    /**
     * Whether two dates or times ("yyyy-MM-dd", "yyyy-MM-dd HH:mm"...) fall on the same day.
     */
    public static boolean isSameDay(String first, String second) {
        if (first == null || second == null || first.length() < 10 || second.length() < 10) {
            return false;
        }
        return first.substring(0, 10).equals(second.substring(0, 10));
    }
}
