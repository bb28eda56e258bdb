package com.caltenex.ble.conn.manager;

import android.bluetooth.BluetoothGatt;

/**
 * Holds the gatt of the current connection, as the connection callback last reported it.
 */
public class GattManager {

    private static GattManager instance;

    private BluetoothGatt gatt;

    public static synchronized GattManager getInstance() {
        if (instance == null) {
            instance = new GattManager();
        }
        return instance;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void updateGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }
}
