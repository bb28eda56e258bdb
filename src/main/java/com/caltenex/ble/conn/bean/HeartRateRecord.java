/*
 * Plain mutable bean passed to HeartRateListener. The int fields start at 0 and the list at null
 * until their setters run. The nested SleepDetail holds one stage.
 */
package com.caltenex.ble.conn.bean;

import java.util.List;

/**
 * One night's sleep as the band reports it: minutes per state and the stages in order. The
 * details stay null while no stage was added.
 */
public class HeartRateRecord {
    private int totalSleep;
    /**
     * Minutes awake.
     */
    private int wideAwake;
    /**
     * Minutes of light sleep.
     */
    private int shallowSleep;
    /**
     * Minutes of deep sleep.
     */
    private int depthSleep;
    /**
     * Null rather than empty while no stage was set, so readers must check for null before
     * iterating.
     */
    private List<SleepDetail> sleepDetails;

    public int getTotalSleep() {
        return totalSleep;
    }

    public void setTotalSleep(int totalSleep) {
        this.totalSleep = totalSleep;
    }

    public int getWideAwake() {
        return wideAwake;
    }

    public void setWideAwake(int wideAwake) {
        this.wideAwake = wideAwake;
    }

    public int getShallowSleep() {
        return shallowSleep;
    }

    public void setShallowSleep(int shallowSleep) {
        this.shallowSleep = shallowSleep;
    }

    public int getDepthSleep() {
        return depthSleep;
    }

    public void setDepthSleep(int depthSleep) {
        this.depthSleep = depthSleep;
    }

    public List<SleepDetail> getSleepDetails() {
        return sleepDetails;
    }

    public void setSleepDetails(List<SleepDetail> sleepDetails) {
        // Keeps the caller's list itself, so changes made to it afterwards show here.
        this.sleepDetails = sleepDetails;
    }

    /**
     * One stage: type 0 awake, 1 light, 2 deep; times as "HH:mm".
     */
    public static class SleepDetail {
        private int type;
        private int duration;
        /**
         * Times carry no date, so a stage across midnight such as 23:40 to 00:25 has an end string
         * that sorts before its start; ordering by these strings breaks there.
         */
        private String startTime;
        private String endTime;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
