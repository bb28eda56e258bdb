/*
 * Enables notifications one characteristic at a time. enableNotifications starts with the notify
 * characteristic. Each completed descriptor write then reaches onDescriptorWrite, which picks the
 * next characteristic from the UUID of the one just written. Notify leads to primary, sport leads
 * to status, and heart rate ends the chain. A failure to start a write, or a missing connection,
 * disconnects the GATT.
 */
package com.caltenex.ble.conn.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.caltenex.ble.util.GattUuids;
import com.caltenex.ble.conn.service.GattCharacteristics;

import java.util.UUID;

/**
 * describe notify flag.
 */
public class NotifyEnabler extends BaseGattHandler {

    /**
     * Returns false for any null argument or when setCharacteristicNotification refuses; otherwise
     * returns the result of writing value into the client configuration descriptor.
     */
    private boolean enableNotification(BluetoothGatt bluetoothGatt,
                                       BluetoothGattCharacteristic gattCharacteristic, byte[] value) {
        boolean result = false;
        if (bluetoothGatt != null && gattCharacteristic != null && value != null) {
            boolean isSuccess = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
            if (isSuccess) {
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(GattUuids.CLIENT_CONFIG_UUID);
                descriptor.setValue(value);
                result = bluetoothGatt.writeDescriptor(descriptor);
            }
        }
        return result;
    }

    public void enableNotifications(BluetoothGatt gatt) {
        boolean result = false;
        GattCharacteristics connection = getConnection();
        if (connection != null) {
            BluetoothGattCharacteristic characteristic = connection.getNotifyCharacteristic();
            result = enableNotification(gatt, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // Also reached when no characteristics are loaded, since result stays false.
        if (!result) {
            closeGatt();
        }
    }

    /**
     * Enables the next notification in the chain; returns true once all notifications are enabled.
     */
    public boolean onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        boolean success = true;
        GattCharacteristics connection = getConnection();
        // Set only at the heart-rate UUID, or when no status characteristic exists; any other UUID
        // returns false without starting a write.
        boolean finish = false;
        if (connection != null) {
            UUID notifyUuid = descriptor.getCharacteristic().getUuid();

            BluetoothGattCharacteristic characteristic;

            if (GattUuids.NOTIFY_UUID.equals(notifyUuid)) {
                characteristic = connection.getPrimaryCharacteristic();
                success = enableNotification(gatt, characteristic,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else if (GattUuids.SPORT_UUID.equals(notifyUuid)) {
                characteristic = connection.getStatusCharacteristic();
                // A device without a status characteristic ends the chain here.
                if (characteristic != null) {
                    success = enableNotification(gatt, characteristic,
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    finish = true;
                }

            } else if (GattUuids.HEART_RATE_UUID.equals(notifyUuid)) {
                finish = true;
            }
        }

        // With no connection, success is still true but finish is false, so the method returns
        // false after disconnecting.
        if (connection == null || !success) {
            closeGatt();
        }
        return success && finish;
    }
}
