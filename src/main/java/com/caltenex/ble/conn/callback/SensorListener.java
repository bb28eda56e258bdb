package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;

/**
 * Receives heart rate: single readings, a finished measurement and the 24 hour records.
 */
public interface SensorListener {

    void onHeartRateChanged(int heartRate);

    void onHeartRateInfo(CRPHeartRateInfo heartRateInfo);

    void onDailyHeartRateInfo(CRPHeartRateInfo heartRateInfo);
}
