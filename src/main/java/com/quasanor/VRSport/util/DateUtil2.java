/*
 * Static helpers that turn epoch milliseconds into display strings and parse one minute-precision
 * pattern back to milliseconds. Each call builds a new SimpleDateFormat, which uses the default
 * time zone and locale. Other helpers format a millisecond duration as a clock, join strings with
 * commas, test a phone-number pattern and test for blank text. The class has no fields, so no call
 * order matters.
 */
package com.quasanor.VRSport.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil2 {

	/**
	 * Reads a picked "yyyy-MM-dd HH:mm" time in the default time zone. An unparseable date is not
	 * recovered: parsedDate stays null and getTime throws NullPointerException.
	 */
	public static long parseDateToMillis(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parsedDate = null;
        try {
            parsedDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate.getTime();
    }

	/**
	 * Delegates to formatDateTime, so the result has two spaces between the date and the time. The
	 * string round trip through Long.parseLong gives back the same millisecond value.
	 */
	public static String currentDateTime() {
		Date date = new Date();
		String time = "" + date.getTime();
		long timestamp = Long.parseLong(time);
		return DateUtil2.formatDateTime(timestamp);
	}

	/**
	 * Adds one leading zero only below 10, so 7 gives "07" while 123 stays "123".
	 */
	private static String padTwoDigits(int time) {
		String common = time < 10 ? "0" : "";
		return common + time;
	}

	public static String formatMonthDayTime(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
		return simpleDateFormat.format(new Date(timestamp));
	}

	/**
	 * Integer division drops leftover milliseconds before the seconds are split into hours,
	 * minutes and seconds. Example: 3725000 gives 3725 s, then 62 min 5 s, then 1 h 2 min, so
	 * "01:02:05". Hours are not capped, so 100 hours prints "100:00:00".
	 */
	public static String formatDuration(Long duration) {
		int time = duration.intValue() / 1000;
		int min = 0;
		int hour = 0;
		int sec = time;
		if (time >= 60){
			min = time / 60;
			sec = time % 60;
		}
		if (min >= 60){
			hour = min / 60;
			min = min % 60;
		}
		return padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
	}

	/**
	 * Every element except the last is followed by a comma, so [a, b, c] gives "a,b,c". A null or
	 * empty list gives the empty string.
	 */
	public static String joinWithComma(List<String> list) {
		StringBuilder stringBuilder = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				stringBuilder.append(i < list.size() - 1 ? list.get(i) + "," : list.get(i));
			}
		}
		return stringBuilder.toString();
	}

	public static String currentDate() {
		Date date = new Date();
		String time = "" + date.getTime();
		return DateUtil2.formatDateFromMillis(time);
	}

	public static String formatDateTimeMinutes(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}

	/**
	 * The timestamp arrives as decimal text, and Long.parseLong throws NumberFormatException on
	 * anything that is not a whole number.
	 */
	public static String formatDateFromMillis(String timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(Long.parseLong(timestamp));
		return simpleDateFormat.format(date);
	}

	public static String formatDateTime(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}

	/**
	 * 判断字符串是否是phone
	 * @param source 字符串
	 * @return 是否是phone
	 */
	public static boolean isPhoneNumber(String source){
		// The whole string must match one of two forms. The first is 1 followed by exactly ten
		// digits. The second is seven or eight digits, optionally led by a plus sign with two to
		// four digits, an area code that may sit in parentheses, and a hyphen.
		Pattern pattern = Pattern.compile("1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}");
		Matcher matcher = pattern.matcher(source);
		return matcher.matches();
	}

	public static String formatYearMonth(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy . MM");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}

	public static String formatMonthDay(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}

	public static String formatDotDate(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}


	public static String formatHourMinuteSpaced(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH : mm");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}

	public static String formatHourMinute(long timestamp) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		String d = simpleDateFormat.format(new Date(timestamp));
		return d;
	}


	public static String padZero(long n) {
		String s = "" + n;
		String formattedTime = n < 10 ? "0" + s : "" + s;
		return formattedTime;
	}

	/**
	 * 判断字符串是否为空
	 * @param str 字符串
	 * @return 是否为空
	 */
	public static boolean isBlank(String str) {
		// Null, the empty string and the text "null" count as blank. Any other string is blank
		// only when each character is a space, tab, carriage return or line feed, so other
		// whitespace such as a form feed makes it non-blank.
		int strLen;
		if (str == "null"
				|| str == null
				|| (strLen = str.length()) == 0
				|| str.equals("null")) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
}
