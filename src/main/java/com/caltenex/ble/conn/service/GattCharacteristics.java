/*
 * Scans the discovered GATT services once, at construction, and keeps the characteristics it needs
 * from four services matched by UUID against GattUuids. A characteristic that a service lacks
 * stays null. A later service with the same UUID overwrites earlier picks. isReady tells the
 * caller whether enough was found to proceed.
 */
package com.caltenex.ble.conn.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.caltenex.ble.util.GattUuids;
import com.caltenex.ble.util.Logger;

import java.util.List;
import java.util.UUID;

/**
 * GATT 特征.
 */
public class GattCharacteristics {

    /**
     * Kept as passed. The constructor iterates over it, so it must not be null.
     */
    private final List<BluetoothGattService> services;

    private BluetoothGattCharacteristic primaryCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic sportCharacteristic;
    private BluetoothGattCharacteristic extraCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;

    public GattCharacteristics(List<BluetoothGattService> services) {
        this.services = services;

        UUID uuid;
        for (BluetoothGattService service : this.services) {
            uuid = service.getUuid();

            Logger.log("uuid: " + uuid.toString());

            // Each field takes the UUID shown: primary takes WRITE_CHARACTERISTIC, write takes
            // NOTIFY_CHARACTERISTIC, notify takes READ_CHARACTERISTIC, and read takes
            // INTERACT_CHARACTERISTIC.
            if (GattUuids.PRIMARY_SERVICE.equals(uuid)) {
                primaryCharacteristic = service.getCharacteristic(GattUuids.WRITE_CHARACTERISTIC);
                writeCharacteristic = service.getCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC);
                notifyCharacteristic = service.getCharacteristic(GattUuids.READ_CHARACTERISTIC);
                readCharacteristic = service.getCharacteristic(GattUuids.INTERACT_CHARACTERISTIC);
            } else if (GattUuids.SPORT_SERVICE.equals(uuid)) {
                sportCharacteristic = service.getCharacteristic(GattUuids.SPORT_CHARACTERISTIC);
            } else if (GattUuids.EXTRA_SERVICE.equals(uuid)) {
                extraCharacteristic = service.getCharacteristic(GattUuids.EXTRA_CHARACTERISTIC);
            } else if (GattUuids.BATTERY_SERVICE.equals(uuid)) {
                // The battery service fills statusCharacteristic.
                statusCharacteristic = service.getCharacteristic(GattUuids.BATTERY_CHARACTERISTIC);
            }
        }
    }

    public BluetoothGattCharacteristic getPrimaryCharacteristic() {
        return primaryCharacteristic;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public BluetoothGattCharacteristic getExtraCharacteristic() {
        return extraCharacteristic;
    }

    public BluetoothGattCharacteristic getSportCharacteristic() {
        return sportCharacteristic;
    }

    public BluetoothGattCharacteristic getStatusCharacteristic() {
        return statusCharacteristic;
    }

    public BluetoothGattCharacteristic getReadCharacteristic() {
        return readCharacteristic;
    }

    /**
     * Requires primary, write, notify, sport and extra to be found. Read and status may be null
     * and the check still passes.
     */
    public boolean isReady() {
        return primaryCharacteristic != null
                && writeCharacteristic != null
                && notifyCharacteristic != null
                && sportCharacteristic != null
                && extraCharacteristic != null;
    }

}
