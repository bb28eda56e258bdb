package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the first content byte of frame command 0x2E here.
 */
public interface TimeListener {
    /**
     * time changed.
     *
     * @param time time
     */
    void onTimeChanged(int time);
}
