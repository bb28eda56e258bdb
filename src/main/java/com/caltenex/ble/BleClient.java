package com.caltenex.ble;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.caltenex.ble.adapter.AdapterWrapper;
import com.caltenex.ble.conn.BleConnection;
import com.caltenex.ble.conn.core.GattDevice;
import com.caltenex.ble.util.TextLogger;

/**
 * Entry point of the SDK: hands out the band of an address.
 */
public class BleClient {

    private Context context;
    private BluetoothManager manager;
    private AdapterWrapper adapter;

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
     * A new connection to the band with this address; its state starts at connecting.
     */
    public BleConnection getDevice(String address) {
        return new GattDevice(context, adapter.getRemoteDevice(address), manager);
    }
}
