/*
 * Holds a BluetoothAdapter and forwards address lookups to its getRemoteDevice, so callers get a
 * BluetoothDevice for an address string.
 */
package com.caltenex.ble.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class AdapterWrapper {
    private final BluetoothAdapter adapter;

    public AdapterWrapper(BluetoothAdapter bluetoothAdapter) {
        adapter = bluetoothAdapter;
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return adapter.getRemoteDevice(address);
    }
}
