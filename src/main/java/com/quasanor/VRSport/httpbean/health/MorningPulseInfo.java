/*
 * One morning pulse reading with its date and user id; helpers read the day part of a yyyy-MM-dd
 * recordDate.
 */
package com.quasanor.VRSport.httpbean.health;

public class MorningPulseInfo {

	private String recordDate;
	private int veinRate;
	private String userId;

	public int getDayInt() {
		if (recordDate == null) {
			return -1;
		}
		return Integer.parseInt(recordDate.substring(8, 10));
	}

	/**
	 * Keeps the leading zero, returning "07" where getDayInt gives 7; a null date gives null.
	 */
	public String getDayString() {
		if (recordDate == null) {
			return null;
		}
		return recordDate.substring(8, 10);
	}

	public String getRecordDate() {
		return recordDate;
	}

	public String getUserId() {
		return userId;
	}

	public int getVeinRate() {
		return veinRate;
	}
}
