package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the switch state from frame command 0x2D here.
 */
public interface SwitchListener {
    /**
     * switch changed.
     *
     * @param isOn on/off
     */
    void onSwitchChanged(boolean isOn);
}
