/*
 * One weight record: body weight and its difference from yesterday kept as strings, plus date,
 * time and user id. It has setters, and helpers that split recordDate into year, month and day.
 */
package com.quasanor.VRSport.httpbean.health;

public class WeightInfo {

	private String recordDate;
	private String time;

	// 体重
	private String bodyWeight;

	private String userId;

	// 与昨天的差值
	private String differFromYesterday;

	public String getBodyWeight() {
		return bodyWeight;
	}

	/**
	 * Each numeric part helper returns -1 for a null date and otherwise slices a fixed yyyy-MM-dd
	 * layout: year at 0-3, month at 5-6, day at 8-9.
	 */
	public int getDayInt() {
		if (recordDate == null) {
			return -1;
		}
		return Integer.parseInt(recordDate.substring(8, 10));
	}

	/**
	 * Returns the two day characters unparsed, so day 7 stays "07"; a null date gives null.
	 */
	public String getDayString() {
		if (recordDate == null) {
			return null;
		}
		return recordDate.substring(8, 10);
	}

	public String getDifferFromYesterday() {
		return differFromYesterday;
	}

	public int getMonthInt() {
		if (recordDate == null) {
			return -1;
		}
		return Integer.parseInt(recordDate.substring(5, 7));
	}

	public String getRecordDate() {
		return recordDate;
	}

	public String getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}

	public int getYearInt() {
		if (recordDate == null) {
			return -1;
		}
		return Integer.parseInt(recordDate.substring(0, 4));
	}

	public void setBodyWeight(String bodyWeight) {
		this.bodyWeight = bodyWeight;
	}

	public void setDifferFromYesterday(String differFromYesterday) {
		this.differFromYesterday = differFromYesterday;
	}

	/**
	 * The argument is stored as recordDate, and the part helpers expect it in yyyy-MM-dd form.
	 */
	public void setRecordDate(String recordTime) {
		this.recordDate = recordTime;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
