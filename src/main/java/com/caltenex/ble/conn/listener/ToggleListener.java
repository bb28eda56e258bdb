/*
 * Callback for the on/off flag parsed from command 0x2C.
 */
package com.caltenex.ble.conn.listener;

public interface ToggleListener {
    /**
     * 设备切换。
     */
    void onToggled(boolean isEnabled);
}
