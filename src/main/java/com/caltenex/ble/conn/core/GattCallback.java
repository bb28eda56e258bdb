/*
 * Receives Android GATT callbacks for one connection and routes them: notifications go to the
 * CommandDispatcher, read results to the CharacteristicReader, and each write completion tells the
 * WriteQueue to send its next packet. Connecting runs in order: link up, service discovery through
 * GattServiceManager, notification enabling, and only when NotifyEnabler.onDescriptorWrite returns
 * true is the state set to connected. Other state changes are published at once; a disconnect also
 * refreshes and closes the GATT through GattCloser and clears the TextLogger tag. The current
 * state is kept here and pushed to a ConnectionListener.
 */
package com.caltenex.ble.conn.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.caltenex.ble.conn.callback.ConnectionListener;
import com.caltenex.ble.conn.gatt.CharacteristicReader;
import com.caltenex.ble.conn.gatt.CommandDispatcher;
import com.caltenex.ble.conn.gatt.GattCloser;
import com.caltenex.ble.conn.gatt.NotifyEnabler;
import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.service.GattServiceManager;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.ble.util.Logger;
import com.caltenex.ble.util.TextLogger;

public class GattCallback extends BluetoothGattCallback {
    private GattManager gattManager;

    private GattCloser closer;
    private NotifyEnabler notifyEnabler;
    private CharacteristicReader reader;
    private CommandDispatcher dispatcher;

    private ConnectionListener listener;
    /**
     * Starts as STATE_CONNECTING and holds BluetoothProfile state constants; it changes only
     * through setConnectionState.
     */
    private int connectionState;

    {
        connectionState = BluetoothProfile.STATE_CONNECTING;
        gattManager = GattManager.getInstance();
        closer = new GattCloser();
        notifyEnabler = new NotifyEnabler();
        reader = new CharacteristicReader();
        dispatcher = new CommandDispatcher();
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Stores the state, then notifies the listener if one is set; changes made before a listener
     * exists are not replayed, but setListener reports the current state on registration.
     */
    public void setConnectionState(int newState) {
        connectionState = newState;
        if (listener != null) {
            listener.onConnectionStateChanged(connectionState);
        }
    }

    /**
     * The listener is told the current state before it is stored, so it learns the state at once;
     * a null listener throws a NullPointerException on this call.
     */
    public void setListener(ConnectionListener listener) {
        listener.onConnectionStateChanged(getConnectionState());
        this.listener = listener;
    }

    public CharacteristicReader getReader() {
        return reader;
    }

    /**
     * Returns the CommandDispatcher that handles notifications; GattCommandSender registers most
     * of its listeners on it.
     */
    public CommandDispatcher getWriter() {
        return dispatcher;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristDic) {
        super.onCharacteristicChanged(gatt, characteristDic);
        Logger.log("onCharacteristicChanged: " + ByteUtils.toHex(characteristDic.getValue()));
        // Notifications are logged as hex and handed to the dispatcher, where the step, data,
        // sensor, heart rate and raw listeners are registered.
        dispatcher.onCharacteristicChanged(characteristDic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Logger.log("onCharacteristicRead: " + ByteUtils.toHex(characteristic.getValue()));
        // Read results go to the reader rather than the dispatcher, so the value and raw listeners
        // set on the reader receive them.
        reader.onCharacteristicChanged(characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Logger.log("onCharacteristicWrite: " + ByteUtils.toHex(characteristic.getValue()));
        // The status is not checked, so a failed write also advances the queue to its next packet.
        WriteQueue.getInstance().sendNext();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Logger.log("BleGattCallback：onConnectionStateChange \nstatus: " + status + "\nnewState: " + newState);
        // The gatt is stored on every state change before any branch, so GattManager holds the
        // object from the latest callback.
        gattManager.updateGatt(gatt);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Reported as connected only once notifications are enabled.
            GattServiceManager.getInstance().discoverServices();
        } else {
            // Connecting, disconnecting and disconnected states are published immediately, unlike
            // connected.
            setConnectionState(newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // After a disconnect the GATT is refreshed and closed, and the logging tag set by
                // GattDevice.connect is cleared.
                closer.refreshAndClose();
                TextLogger.resetTag("");
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Logger.log("onCharacteristicChanged: " + ByteUtils.toHex(descriptor.getValue()));
        // NotifyEnabler decides when enabling is complete; a true result is the only place in this
        // class where STATE_CONNECTED is published.
        if (notifyEnabler.onDescriptorWrite(gatt, descriptor)) {
            setConnectionState(BluetoothProfile.STATE_CONNECTED);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // The status argument is ignored; notifications are enabled only when GattServiceManager
        // accepts the discovered services, otherwise nothing further is started here.
        if (GattServiceManager.getInstance().onServicesDiscovered(gatt.getServices())) {
            notifyEnabler.enableNotifications(gatt);
        }
    }

}
