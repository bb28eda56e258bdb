package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the interval parsed from frame command 0x29 here.
 */
public interface SleepCountListener {
    /**
     * interval changed.
     *
     * @param interval interval
     */
    void onSleepCountChanged(int interval);
}
