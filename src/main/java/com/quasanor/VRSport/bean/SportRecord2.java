/*
 * One sport session record: id, name, type, position as longitude, latitude and altitude, date,
 * start and end times, duration, remark and a beat percentage. All are mutable fields with no
 * validation. Position is stored as doubles but read back as strings; every other field comes back
 * as it was set.
 */
package com.quasanor.VRSport.bean;

public class SportRecord2 {

    private int id;
    private String name;
    private String type;
    /**
     * Default to 0.0 until set, so their getters never return null.
     */
    private double longitude;
    private double latitude;
    private double altitude;
    private String date;
    private String startTime;
    private String endTime;
    /**
     * Kept as text, like the date and time fields, so no arithmetic on durations happens here.
     */
    private String duration;
    private String remark;
    private String beatPercent;

    /**
     * String.valueOf uses Double.toString, so 31.2304 gives "31.2304", an unset field gives "0.0",
     * and very small or very large values use exponent form: 0.00001 gives "1.0E-5".
     */
    public String getLatitude() {
        return String.valueOf(latitude);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    /**
     * Same string conversion as getLatitude, while the setter still takes a double.
     */
    public String getLongitude() {
        return String.valueOf(longitude);
    }

    public void setLongitude(double Longitude) {
        this.longitude = Longitude;
    }

    public void setType(String Type) {
        this.type = Type;
    }

    /**
     * Same conversion again: an altitude of 12.5 gives "12.5".
     */
    public String getAltitude() {
        return String.valueOf(altitude);
    }

    public void setAltitude(double Altitude) {
        this.altitude = Altitude;
    }

    public void setDate(String Date) {
        this.date = Date;
    }

    public int getId() {
        return id;
    }

    public void setStartTime(String StartTime) {
        this.startTime = StartTime;
    }

    public String getName() {
        return name;
    }

    public void setEndTime(String EndTime) {
        this.endTime = EndTime;
    }

    public String getType() {
        return type;
    }

    public void setDuration(String Duration) {
        this.duration = Duration;
    }

    public String getDate() {
        return date;
    }

    public void setRemark(String Remark) {
        this.remark = Remark;
    }

    public String getStartTime() {

        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemark() {
        return remark;
    }

    public String getBeatPercent() {
        return beatPercent;
    }

    public void setBeatPercent(String beatPercent) {
        this.beatPercent = beatPercent;
    }
}
