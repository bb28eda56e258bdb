/*
 * Ties a device to one GattCallback: the constructor builds the GattCommandSender for it, connect
 * starts the GATT connection and returns that sender, and disconnect hands off to a new
 * GattCloser.
 */
package com.caltenex.ble.conn.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.caltenex.ble.conn.CommandApi;
import com.caltenex.ble.conn.GattConnector;
import com.caltenex.ble.conn.gatt.GattCloser;

public class GattConnection implements GattConnector {

    private Context context;
    private CommandApi commandSender;
    private BluetoothDevice device;
    private GattCallback callback;


    public GattConnection(Context c, BluetoothDevice dev, GattCallback gattCallback) {
        context = c;
        device = dev;
        callback = gattCallback;
        commandSender = new GattCommandSender(callback);
    }

    @Override
    public CommandApi connect() {
        // autoConnect is false, and the sender is returned without waiting for any connection
        // state.
        device.connectGatt(context, false, callback);
        return commandSender;
    }

    @Override
    public void disconnect() {
        new GattCloser().disconnectGatt();
    }
}
