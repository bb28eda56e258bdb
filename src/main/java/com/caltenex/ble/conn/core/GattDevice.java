/*
 * Represents one remote device as a BleConnection, creating its GattCallback and GattConnection
 * and delegating connect and disconnect to that connector. connect first sets the TextLogger tag
 * to the device address, which GattCallback clears on disconnect. Equality and hashing follow the
 * wrapped BluetoothDevice.
 */
package com.caltenex.ble.conn.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.caltenex.ble.conn.BleConnection;
import com.caltenex.ble.conn.CommandApi;
import com.caltenex.ble.conn.GattConnector;
import com.caltenex.ble.util.TextLogger;

public class GattDevice implements BleConnection {
    private Context context;
    private BluetoothDevice device;

    private BluetoothManager manager;
    private GattConnector connector;

    public GattDevice(Context c, BluetoothDevice dev, BluetoothManager bluetoothManager) {
        context = c;
        device = dev;
        manager = bluetoothManager;
        GattCallback callback = new GattCallback();
        connector = new GattConnection(context, device, callback);
    }

    @Override
    public CommandApi connect() {
        TextLogger.setTag(device.getAddress());
        return connector.connect();
    }

    @Override
    public void disconnect() {
        connector.disconnect();
    }

    @Override
    public boolean isConnected() {
        // Asks the system for the GATT profile state, so the result can differ from the callback's
        // state, which reaches connected only after notifications are enabled.
        return manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothGatt.STATE_CONNECTED;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GattDevice)) {
            return false;
        }
        GattDevice other = (GattDevice) o;
        // Two instances are equal when their BluetoothDevice objects are equal, which for
        // BluetoothDevice means the same address.
        return device.equals(other.getDevice());
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
