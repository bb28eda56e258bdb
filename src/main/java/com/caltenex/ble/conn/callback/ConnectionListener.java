package com.caltenex.ble.conn.callback;

/**
 * Receives the BluetoothProfile connection state (0 to 3); connected is reported once
 * notifications are enabled.
 */
public interface ConnectionListener {

    void onConnectionStateChanged(int state);
}
