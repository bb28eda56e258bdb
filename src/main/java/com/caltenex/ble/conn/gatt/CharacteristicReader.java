/*
 * Drives characteristic reads and routes the values they return. sendInitRequest and
 * setValueListener enqueue one-byte type-1 packets on the queue package's dispatcher.
 * onValueCompleted maps the codes 0x10, 0x11 and 0x12 to the primary, sport and extra
 * characteristics and starts a read of that characteristic. onCharacteristicChanged then hands the
 * returned value to the upgrade, value or sport-data consumer, chosen by UUID. Completion is
 * signalled through completeCurrent on that dispatcher, and the three read cases return without
 * it, leaving that call to onCharacteristicChanged.
 */
package com.caltenex.ble.conn.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.ble.util.GattUuids;
import com.caltenex.ble.util.TextLogger;
import com.caltenex.ble.conn.parser.SportDataParser;
import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.queue.CommandPacket;
import com.caltenex.ble.conn.queue.CommandDispatcher;
import com.caltenex.ble.conn.service.GattCharacteristics;
import com.caltenex.ble.conn.callback.RawDataListener;
import com.caltenex.ble.conn.listener.UpgradeListener;
import com.caltenex.ble.conn.listener.ValueListener;
import com.caltenex.ble.upgrade.check.UpgradeChecker;

import java.util.UUID;

/**
 * characteristic read value。
 */
public class CharacteristicReader extends BaseGattHandler {

    private UpgradeListener upgradeListener;
    private ValueListener valueListener;
    private RawDataListener rawListener;

    private SportDataParser dataAssembler = new SportDataParser();

    /**
     * Passes the version string and the current upgrade listener to UpgradeChecker; that listener
     * can be null, as the check above it shows.
     */
    private void reportUpgradeVersion(String upgradeVersion) {
        UpgradeChecker.getInstance().checkUpgrade(upgradeVersion, upgradeListener);
    }

    private GattCharacteristics currentConnection() {
        return getConnection();
    }

    /**
     * Starts a read on the shared GATT; if readCharacteristic refuses to start it, the connection
     * is disconnected instead.
     */
    private void readCharacteristic2(BluetoothGattCharacteristic characteristic2){
        if (!GattManager.getInstance().getGatt().readCharacteristic(characteristic2)) {
            closeGatt();
        }
    }

    public void sendInitRequest() {
        byte[] con = {0x10};
        CommandPacket commandPacket = new CommandPacket(1, con);
        CommandDispatcher.getInstance().enqueue(commandPacket);
    }

    public void onValueCompleted(int code) {
        GattCharacteristics connection = currentConnection();
        if (connection != null) {

            switch (code) {
                case 0x10:
                    BluetoothGattCharacteristic characteristic2 = connection.getPrimaryCharacteristic();
                    readCharacteristic2(characteristic2);
                    return;
                case 0x11:
                    BluetoothGattCharacteristic characteristic3 = connection.getSportCharacteristic();
                    readCharacteristic2(characteristic3);
                    return;
                case 0x12:
                    BluetoothGattCharacteristic characteristic4 = connection.getExtraCharacteristic();
                    readCharacteristic2(characteristic4);
                    return;
                default:
            }
        }
        // Reached only for an unknown code or a null connection, because the three read cases
        // return above it.
        CommandDispatcher.getInstance().completeCurrent();
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] version = characteristic.getValue();
        // A null or empty value returns before completeCurrent is called.
        if (version == null || version.length <= 0) {
            return;
        }
        UUID uuid = characteristic.getUuid();
        if (GattUuids.VERSION_UUID.equals(uuid)) {
            // Decoded with the platform default charset.
            String upgradeVersion = new String(version);
            TextLogger.write(upgradeVersion);
            if (upgradeListener != null) {
                upgradeListener.onVersionReceived(upgradeVersion);
            }
            reportUpgradeVersion(upgradeVersion);
        } else if (GattUuids.VALUE_UUID.equals(uuid)) {
            // The first byte is sign-extended, so 0xC8 is reported as -56.
            int value = version[0];
            valueListener.onValueChanged(value);
        } else if (GattUuids.SPORT_UUID.equals(uuid)) {
            dataAssembler.parseAndDeliver(version, rawListener);
        }
        CommandDispatcher.getInstance().completeCurrent();
    }

    public void setValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
        byte[] con = {0x12};
        CommandPacket commandPacket = new CommandPacket(1, con);
        CommandDispatcher.getInstance().enqueue(commandPacket);
    }

    public void setRawListener(RawDataListener rawListener) {
        this.rawListener = rawListener;
    }
}
