package com.caltenex.ble.conn.listener;

/**
 * CharacteristicReader reports the first byte of VALUE_UUID reads here.
 */
public interface ValueListener {
    /**
     * value changed.
     *
     * @param value value
     */
    void onValueChanged(int value);
}
