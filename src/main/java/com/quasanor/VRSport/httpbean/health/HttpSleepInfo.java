/*
 * Holds one night's sleep summary (deep, light and awake amounts, a pulse rate, user id and record
 * date) plus a list of SleepDetailInfo segments. Both the summary and its segments are Parcelable.
 * Totals add only depthSleep and shallowSleep; wideAwake is reported on its own. In writeToParcel
 * and each CREATOR the fields must match one for one and in order. The segment list is written as
 * a typed list and rebuilt by SleepDetailInfo.CREATOR.
 */
package com.quasanor.VRSport.httpbean.health;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;

public class HttpSleepInfo implements Parcelable {

	private int depthSleep;
	private int shallowSleep;
	private int wideAwake;
	private int veinRate;
	private String userId;
	private String recordDate;

	private List<SleepDetailInfo> detailedList;

	/**
	 * One segment of the detailed list with a type code, total time and start/end strings; the
	 * SLEEP_STATE constants name the codes 0, 1 and 2.
	 */
	public static class SleepDetailInfo implements Parcelable {
		public static final int SLEEP_STATE_SOBER = 0;
		public static final int SLEEP_STATE_LIGHT = 1;
		public static final int SLEEP_STATE_RESTFUL = 2;

		private int type;
		private int totalTime;
		private String startTime;
		private String endTime;

		public int describeContents() {
			return 0;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getStartTime() {
			return startTime;
		}

		public int getTotalTime() {
			return totalTime;
		}

		public int getType() {
			return type;
		}

		/**
		 * Writes in the order type, totalTime, startTime, endTime, which is the order
		 * createFromParcel reads.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(type);
			out.writeInt(totalTime);
			out.writeString(startTime);
			out.writeString(endTime);
		}

		public static final Parcelable.Creator<SleepDetailInfo> CREATOR = new Parcelable.Creator<SleepDetailInfo>() {
			@Override
			public SleepDetailInfo createFromParcel(Parcel in) {
				SleepDetailInfo info = new SleepDetailInfo();
				info.type = in.readInt();
				info.totalTime = in.readInt();
				info.startTime = in.readString();
				info.endTime = in.readString();
				return info;
			}

			@Override
			public SleepDetailInfo[] newArray(int size) {
				return new SleepDetailInfo[size];
			}
		};
	}

	public int describeContents() {
		return 0;
	}

	public int getDepthSleep() {
		return depthSleep;
	}

	public List<SleepDetailInfo> getDetailedList() {
		return detailedList;
	}

	/**
	 * Slices month and day out of a yyyy-MM-dd recordDate to form "MM/dd".
	 */
	public String getMonthAndDayString() {
		return recordDate.substring(5, 7) + "/" + recordDate.substring(8, 10);
	}

	public String getRecordDate() {
		return recordDate;
	}

	public int getRecordDay() {
		// Only an exactly ten-character date is parsed, so day "09" gives 9. Null, empty or other
		// lengths return 0 instead of throwing.
		if (!TextUtils.isEmpty(recordDate) && recordDate.length() == 10) {
			return Integer.parseInt(recordDate.substring(8, 10));
		}
		return 0;
	}

	public int getShallowSleep() {
		return shallowSleep;
	}

	public float getTotalSleepTimeHour() {
		// Adds deep and light minutes, so 200 plus 130 gives 5.5 hours. ROUND_DOWN truncates to
		// two places, so 100 minutes (1.666… hours) returns 1.66.
		float hour = (depthSleep + shallowSleep) / 60.0f;
		return new BigDecimal(hour).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
	}

	public int getTotalSleepTimeMinute() {
		return depthSleep + shallowSleep;
	}

	public String getUserId() {
		return userId;
	}

	public int getVeinRate() {
		return veinRate;
	}

	public int getWideAwake() {
		return wideAwake;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(depthSleep);
		out.writeInt(shallowSleep);
		out.writeInt(wideAwake);
		out.writeInt(veinRate);
		out.writeString(userId);
		out.writeString(recordDate);
		// Each segment is written with its own writeToParcel.
		out.writeTypedList(detailedList);
	}

	public static final Parcelable.Creator<HttpSleepInfo> CREATOR = new Parcelable.Creator<HttpSleepInfo>() {
		@Override
		public HttpSleepInfo createFromParcel(Parcel in) {
			HttpSleepInfo info = new HttpSleepInfo();
			info.depthSleep = in.readInt();
			info.shallowSleep = in.readInt();
			info.wideAwake = in.readInt();
			info.veinRate = in.readInt();
			info.userId = in.readString();
			info.recordDate = in.readString();
			// createTypedArrayList builds each segment through the nested CREATOR, matching
			// writeTypedList above.
			info.detailedList = in.createTypedArrayList(SleepDetailInfo.CREATOR);
			return info;
		}
		
		@Override
		public HttpSleepInfo[] newArray(int size) {
			return new HttpSleepInfo[size];
		}
	};
}
