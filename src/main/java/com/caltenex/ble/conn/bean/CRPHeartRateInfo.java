/*
 * Holds one heart rate series handed to SensorListener; the type tells whether it is a partial
 * measurement or today's or yesterday's record.
 */
package com.caltenex.ble.conn.bean;

import java.util.List;

/**
 * Heart rate samples from startMillis on, one every interval minutes.
 */
public class CRPHeartRateInfo {

    public enum HeartRateType {
        PART_HEART_RATE, TODAY_HEART_RATE, YESTERDAY_HEART_RATE
    }

    private long startMillis;
    /**
     * The list is kept as passed, not copied, so later changes to the caller's list show through
     * getHeartRates.
     */
    private List<Integer> heartRates;
    private int interval;
    private HeartRateType type;

    public CRPHeartRateInfo(long startMillis, List<Integer> heartRates, int interval, HeartRateType type) {
        this.startMillis = startMillis;
        this.heartRates = heartRates;
        this.interval = interval;
        this.type = type;
    }

    public List<Integer> getHeartRates() {
        return heartRates;
    }

    public HeartRateType getType() {
        return type;
    }
}
