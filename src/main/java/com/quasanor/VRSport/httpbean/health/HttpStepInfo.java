/*
 * One day's step record: step count, calories, distance, date, user id and a text difference from
 * the previous day, all read through getters.
 */
package com.quasanor.VRSport.httpbean.health;

public class HttpStepInfo {

	private String stepDate;
	private float userCalories; // 卡路里
	private float userKm; // 公里数
	private int userStepCount;

	private String userId;
	private String differFromYesterday;

	public int getDayInt() {
		// A null date gives -1; otherwise characters 8-9 of a yyyy-MM-dd date are parsed, so "07"
		// gives 7.
		if (stepDate == null) {
			return -1;
		}
		return Integer.parseInt(stepDate.substring(8, 10));
	}

	public String getDifferFromYesterday() {
		return differFromYesterday;
	}

	public String getStepDate() {
		return stepDate;
	}

	public float getUserCalories() {
		return userCalories;
	}

	public String getUserId() {
		return userId;
	}

	public float getUserKm() {
		return userKm;
	}

	public int getUserStepCount() {
		return userStepCount;
	}
}
