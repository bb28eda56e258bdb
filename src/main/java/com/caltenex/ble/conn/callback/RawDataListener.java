package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.SportInfo;

/**
 * Receives sport data: the current values (read or notified) and past days' values (frame 0x33
 * with the day type).
 */
public interface RawDataListener {

    void onSportInfo(SportInfo sportInfo);

    void onSportDataReceived(byte type, SportInfo sportInfo);
}
