package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the TimeCommand value from frame command 0x27 here.
 */
public interface DataListener {
    /**
     * data changed.
     *
     * @param time time
     */
    void onDataChanged(int time);
}
