package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the count parsed from frame command 0x24 here.
 */
public interface CountListener {

    /**
     * count changed.
     *
     * @param count count
     */
    void onCountChanged(int count);
}
