package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.HeartRateRecord;

/**
 * Receives sleep records: today's (frame 0x32) and past days' (frame 0x33 with the day type).
 */
public interface HeartRateListener {

    void onRecordReceived(HeartRateRecord record);

    void onHistoryRecordReceived(byte type, HeartRateRecord record);
}
