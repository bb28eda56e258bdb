/*
 * One blood pressure reading: systolic sbp, diastolic dbp, record date, a separate time string and
 * the user id, with plain getters and setters.
 */
package com.quasanor.VRSport.httpbean.health;

public class BloodPressureInfo  {
	
	private int dbp; // 低血压
	private String recordDate; // 日期
	private int sbp; // 高血压
	private String time; // 时间
	private String userId; // 用户标识
	
	/**
	 * Takes the month (characters 5-6) and day (8-9) of a yyyy-MM-dd recordDate, so month 04, day
	 * 07 and time 08:30 give "04/07 08:30". recordDate must be non-null and at least ten
	 * characters.
	 */
	public String getDateAndTime() {
		return recordDate.substring(5, 7) + "/" + recordDate.substring(8, 10) + " " + this.time;
	}
	
	public int getDbp() {
		return dbp;
	}
	
	public String getRecordDate() {
		return recordDate;
	}
	
	public int getSbp() {
		return sbp;
	}

	public String getTime() {
		return time;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setDbp(int dbp) {
		this.dbp = dbp;
	}
	
	public void setRecordDate(String recordTime) {
		this.recordDate = recordTime;
	}
	
	public void setSbp(int sbp) {
		this.sbp = sbp;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
