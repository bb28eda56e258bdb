/*
 * Shared base for the GATT handlers: getConnection fetches the characteristics held by
 * GattServiceManager, and closeGatt posts a disconnect through a new GattCloser.
 */
package com.caltenex.ble.conn.gatt;

import com.caltenex.ble.conn.service.GattCharacteristics;
import com.caltenex.ble.conn.service.GattServiceManager;

/**
 * gatt callback implement.
 */
public abstract class BaseGattHandler {

    protected GattCharacteristics getConnection() {
        return GattServiceManager.getInstance().getCharacteristics();
    }

    protected void closeGatt() {
        GattCloser closeGatt = new GattCloser();
        closeGatt.disconnectGatt();
    }
}
