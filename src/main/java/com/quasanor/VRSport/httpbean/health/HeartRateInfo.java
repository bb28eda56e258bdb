/*
 * Holds one day of heart-rate samples and derives display strings from them. Samples arrive either
 * as byteCode, a comma-separated number list, or through setMeasureData. Each reader parses
 * byteCode with Gson into measureData whenever that list is null. A sample counts as a valid beat
 * only when it is strictly between 30 and 255, and each list slot stands for five minutes.
 * Parcelling carries only recordDate and the sample list, and fills both first if they are empty.
 */
package com.quasanor.VRSport.httpbean.health;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quasanor.VRSport.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HeartRateInfo implements Parcelable {

	/**
	 * Comma-separated samples without brackets, such as "29,82,90"; this is parsed when
	 * measureData is null.
	 */
	private String byteCode;
	// 记录日期 yyyy-MM-dd
	private String recordDate;
	private long startMeasureTime;
	// 每5分钟一次的心率信息
	private List<Integer> measureData;

	/**
	 * Wrapping the text in brackets turns "29,82,90" into the JSON array [29,82,90], which Gson
	 * reads as a List of Integer.
	 */
	private List<Integer> getMeasureDataFromByteCode() {
		Type type = new TypeToken<List<Integer>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson("[" + byteCode + "]", type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Stores the parsed list, so byteCode is parsed again only if measureData is set back to null.
	 */
	public List<Integer> getMeasureData() {
		if (measureData == null) {
			measureData = getMeasureDataFromByteCode();
		}
		return measureData;
	}

	/**
	 * 返回 "29,82,90" 格式的心率数据字符串
	 */
	public String getMeasureDataString() {
		Gson gson = new Gson();
		// Uses the cached list when there is one, but does not store a freshly parsed list. The
		// substring strips the JSON brackets, so [29,82,90] becomes "29,82,90".
		String a = gson.toJson(measureData == null ? getMeasureDataFromByteCode() : measureData);
		return a.substring(1, a.length() - 1);
	}

	public String getMonthAndDayString() {
		// Same month/day slicing of a yyyy-MM-dd date, giving "MM/dd".
		return recordDate.substring(5, 7) + "/" + recordDate.substring(8, 10);
	}

	public String getNewestHeartRate() {
		if (measureData == null) {
			measureData = getMeasureDataFromByteCode();
		}
		if (measureData != null && measureData.size() != 0) {
			// Scans backward so the latest valid sample wins. For example, [72, 255, 20] skips 20
			// and 255 and returns "72".
			for (int i = measureData.size() - 1; i >= 0; --i) {
				if (measureData.get(i) > 30 && measureData.get(i) < 255) {
					return String.valueOf(measureData.get(i));
				}
			}
			// "--" when no sample is in range; the outer "--" covers an empty or null list.
			return "--";
		}
		return "--";
	}

	public String getNewestHeartRateTime(Context context) {
		if (measureData == null) {
			measureData = getMeasureDataFromByteCode();
		}
		if (measureData != null && measureData.size() != 0) {
			int index = -1;
			for (int i = measureData.size() - 1; i >= 0; --i) {
				if (measureData.get(i) > 30 && measureData.get(i) < 255) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				// Converts the slot index to elapsed time at twelve five-minute slots per hour, so
				// index 27 gives 2 hours 15 minutes.
				int intervalHours = index / 12;
				int intervalMinutes = (index % 12) * 5;

				int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);

				// Subtracts that offset from the current clock. At 10:05 with index 27 this gives
				// 8 hours and -10 minutes, which the borrow below turns into 7 hours 50 minutes.
				int resultHours = nowHour - intervalHours;
				int resultMinutes = nowMinute - intervalMinutes;

				if (resultMinutes < 0) {
					resultMinutes = 60 + resultMinutes;
					resultHours -= 1;
				}

				// Positive hours take priority and are shown with the before_hour string. Minutes
				// are shown only when hours are zero or less. update_just_now is used when both
				// are non-positive.
				if (resultHours > 0) {
					return resultHours + context.getString(R.string.before_hour);
				} else if (resultMinutes > 0) {
					return resultMinutes + context.getString(R.string.minute_hour);
				} else {
					return context.getString(R.string.update_just_now);
				}
			}
			return "--";
		}
		return "--";
	}

	public String getRecordDate() {
		// An empty date defaults to today's device date in yyyy-MM-dd form and is stored, so later
		// calls return the same day.
		if (TextUtils.isEmpty(recordDate)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			recordDate = dateFormat.format(new Date(System.currentTimeMillis()));
		}
		return recordDate;
	}

	public long getStartMeasureTime() {
		return startMeasureTime;
	}

	public String getWarmUpTimeStr() {
		if (measureData == null) {
			measureData = getMeasureDataFromByteCode();
		}
		if (measureData != null) {
			if (measureData.size() != 0) {
				int warmUpTime = 0;
				// Adds five minutes for each sample strictly between 100 and 120, so [105, 119,
				// 120, 90] gives "10".
				Iterator<Integer> iterator = measureData.iterator();
				int i;
				while (iterator.hasNext()) {
					i = iterator.next();
					if (i < 120 && i > 100) {
						warmUpTime += 5;
					}
				}
				return String.valueOf(warmUpTime);
			}
			// An empty list yields "0", the same as the null case below.
			return "0";
		}
		return "0";
	}

	public void setMeasureData(List<Integer> measureData) {
		this.measureData = measureData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Applies the same today default as getRecordDate and parses byteCode if needed, so the
		// receiver gets a date and a list.
		if (TextUtils.isEmpty(recordDate)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			recordDate = dateFormat.format(new Date(System.currentTimeMillis()));
		}
		if (measureData == null) {
			measureData = getMeasureDataFromByteCode();
		}
		// The order is recordDate then list; createFromParcel reads them in the same order.
		dest.writeString(recordDate);
		dest.writeList(measureData);
	}

	/**
	 * 静态变量名称必须是CREATOR！！！
	 */
	public static final Parcelable.Creator<HeartRateInfo> CREATOR = new Parcelable.Creator<HeartRateInfo>() {
		@Override
		public HeartRateInfo createFromParcel(Parcel in) {
			HeartRateInfo homeWorkItem = new HeartRateInfo();
			homeWorkItem.recordDate = in.readString();
			// readList appends into the list it is given, so an empty ArrayList must exist first.
			homeWorkItem.measureData = new ArrayList<Integer>();
			in.readList(homeWorkItem.measureData, Integer.class.getClassLoader());
			return homeWorkItem;
		}

		@Override
		public HeartRateInfo[] newArray(int size) {
			return new HeartRateInfo[size];
		}
	};
}
