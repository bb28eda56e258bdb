package com.caltenex.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.caltenex.ble.adapter.AdapterWrapper;
import com.caltenex.ble.conn.BleConnection;
import com.caltenex.ble.conn.core.GattDevice;
import com.caltenex.ble.util.TextLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK: one connection per band address.
 */
public class BleClient {

    private Context context;
    private BluetoothManager manager;
    private AdapterWrapper adapter;
    private Map<String, GattDevice> devices = new HashMap<>();

    private BleClient(Context context) {
        this.context = context.getApplicationContext();
        TextLogger.init(this.context);
        manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = new AdapterWrapper(manager.getAdapter());
    }

    public static BleClient create(Context context) {
        return new BleClient(context);
    }

    /**
     * The band with this address, the same one for every call.
     */
    public BleConnection getDevice(String address) {
        GattDevice device = devices.get(address);
        if (device == null) {
            device = new GattDevice(context, adapter.getRemoteDevice(address), manager);
            devices.put(address, device);
        }
        return device;
    }
}
