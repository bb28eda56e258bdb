package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the flag parsed from frame command 0x28 here.
 */
public interface EnabledListener {
    /**
     * enabled changed.
     *
     * @param isEnable enable
     */
    void onEnabledChanged(boolean isEnable);
}
