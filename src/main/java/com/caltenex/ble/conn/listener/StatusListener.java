package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the status parsed from frame command 0x2A here.
 */
public interface StatusListener {
    /**
     * 状态改变。
     *
     * @param status 状态
     */
    void onStatusChanged(int status);
}
