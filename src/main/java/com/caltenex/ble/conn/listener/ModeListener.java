package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the BrightnessCommand value from frame command 0x2B here.
 */
public interface ModeListener {

    /**
     * 模式改变。
     *
     * @param mode 模式
     */
    void onModeChanged(int mode);
}
