/*
 * Tears down the shared GATT connection through TaskExecutor: disconnectGatt only disconnects,
 * while refreshAndClose first invokes refresh on the GATT and then closes it.
 */
package com.caltenex.ble.conn.gatt;

import android.bluetooth.BluetoothGatt;

import com.caltenex.ble.util.Logger;
import com.caltenex.ble.conn.task.TaskExecutor;
import com.caltenex.ble.conn.manager.GattManager;

import java.lang.reflect.Method;

/**
 * closing gatt.
 */
public class GattCloser {

    /**
     * Looks up refresh by reflection; any exception, including a missing method, is logged and
     * yields false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method localMethod = BluetoothGatt.class.getMethod("refresh");
            if (localMethod != null) {
                boolean success = (Boolean) localMethod.invoke(gatt);
                Logger.log("refreshDeviceCache, is success:  " + success);
                return success;
            }
        } catch (Exception localException) {
            Logger.log("exception occur while refreshing device: "
                    + localException.getMessage());
            localException.printStackTrace();
        }
        return false;
    }

    public void disconnectGatt() {
        // Posted with zero delay, so the GATT is fetched when the task runs, not when this method
        // is called; a null GATT is skipped.
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = GattManager.getInstance().getGatt();
                if (gatt != null) {
                    gatt.disconnect();
                }
            }
        }, 0L);
    }

    public void refreshAndClose() {
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = GattManager.getInstance().getGatt();
                if (gatt != null) {
                    // The refresh result is ignored; close runs whether it succeeds or not.
                    refreshDeviceCache(gatt);
                }

                if (gatt != null) {
                    gatt.close();
                }
            }
        }, 0L);
    }
}
