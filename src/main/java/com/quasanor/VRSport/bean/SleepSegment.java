/*
 * Plain mutable holder for one sleep span. Its start, end and total time are kept as strings and
 * never parsed, and no conversion or validation happens. Every string field defaults to null and
 * the type to 0.
 */
package com.quasanor.VRSport.bean;

public class SleepSegment {
    private String startTime;
    private int type;
    /**
     * A string, unlike SleepStage's int duration, so callers must parse it themselves.
     */
    private String totalTime;
    private String endTime;
    private String extra;

    public String getStartTime() {
        return startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
