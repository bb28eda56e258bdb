/*
 * Lazily created singleton that holds the GattCharacteristics from the latest service discovery
 * and decides whether the connection continues. discoverServices posts the discovery request
 * through TaskExecutor with a delay of 500. onServicesDiscovered then builds the characteristics
 * and returns true only when they are complete; otherwise it closes the connection.
 */
package com.caltenex.ble.conn.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.task.TaskExecutor;
import com.caltenex.ble.conn.gatt.GattCloser;

import java.util.List;

public class GattServiceManager {

    private static GattServiceManager instance;
    private GattCharacteristics characteristics;

    public static GattServiceManager getInstance() {
        if (instance == null) {
            synchronized (GattServiceManager.class) {
                if (instance == null) {
                    instance = new GattServiceManager();
                }
            }
        }
        return instance;
    }

    private boolean hasCharacteristics() {
        return characteristics != null && characteristics.isReady();
    }

    public boolean onServicesDiscovered(List<BluetoothGattService> services) {
        boolean isToAuthenticate = false;
        // A null list keeps the previous characteristics and leads to a disconnect. An incomplete
        // set still replaces the previous characteristics before the disconnect.
        if (services != null) {
            characteristics = new GattCharacteristics(services);
            isToAuthenticate = hasCharacteristics();
        }

        //关闭蓝牙连接
        if (!isToAuthenticate) {
            GattCloser gattCloser = new GattCloser();
            gattCloser.disconnectGatt();
        }

        return isToAuthenticate;
    }

    public void discoverServices() {
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = GattManager.getInstance().getGatt();
                // When no gatt is available when the task runs, the connection is closed instead.
                if (gatt != null) {
                    gatt.discoverServices();
                } else {
                    GattCloser gattCloser = new GattCloser();
                    gattCloser.disconnectGatt();
                }
            }
        }, 500);
    }

    public GattCharacteristics getCharacteristics() {
        return characteristics;
    }
}
