/*
 * Callback that receives a device state as one raw byte.
 */
package com.caltenex.ble.conn.callback;

public interface DeviceStateListener {

    void onDeviceStateChanged(byte state);
}
