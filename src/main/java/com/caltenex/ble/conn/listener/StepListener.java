package com.caltenex.ble.conn.listener;

/**
 * CommandDispatcher passes the step parsed from frame command 0x26 here.
 */
public interface StepListener {
    /**
     * step changed.
     *
     * @param step step
     */
    void onStepChanged(int step);
}
