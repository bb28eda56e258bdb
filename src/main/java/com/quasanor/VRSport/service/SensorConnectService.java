/*
 * Keeps one Bluetooth LE connection to a sensor and sends its speed readings to a bound client.
 * Clients bind, get the binder of serviceMessenger, and send messages that ServiceHandler turns
 * into connect2, disconnect or a change of replyMessenger. connect2 picks one of two callback
 * classes by the device name prefix. Each callback class runs a chain of GATT operations, where
 * the result of one step starts the next write, read or notification request, and the chain ends
 * in notifications that carry speed. Connection changes go out as local broadcasts with the action
 * com.quasanor.VRSport.action.SensorConnect, and each speed value goes to replyMessenger in arg1.
 */
package com.quasanor.VRSport.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.quasanor.VRSport.util.SensorDataUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/**
 * 跟传感器的连接
 *
 */
public class SensorConnectService extends Service {

    /**
     * Static, so it can be read without a service instance; it is true from onCreate until
     * onDestroy.
     */
    public static boolean running = false;

    // 当前是否在发送进展状态，即是否在接收到有效的传感器数据
    public static boolean connected = false;

    /**
     * Handles client messages sent to serviceMessenger and holds the service weakly, so messages
     * that arrive after the service is collected are dropped. The what codes are: 0 reconnects, 1
     * disconnects, 2 stores msg.replyTo as the reply target and 3 clears it; any other code is
     * ignored.
     */
    private static class ServiceHandler extends Handler {

        private WeakReference<SensorConnectService> serviceRef;

        private ServiceHandler(SensorConnectService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SensorConnectService service = serviceRef.get();
            if (service == null) {
                return;
            }
            Messenger m;
            switch (msg.what) {
                case 0: //MSG_CONNECT
                    service.connect2();
                    break;
                case 1: //MSG_DISCONNECT
                    service.disconnect();
                    break;
                // Clearing the reply target stops speed messages, because both GATT callbacks
                // check replyMessenger for null before each send.
                case 3: //MSG_UNREGISTER_REPLY
                    m = null;
                    service.replyMessenger = m;
                    break;
                case 2: //MSG_REGISTER_REPLY
                    // The client supplies its own Messenger in replyTo; a later register replaces
                    // the earlier one, so only one client gets speed data at a time.
                    m = msg.replyTo;
                    service.replyMessenger = m;
                    break;
            }
        }
    }

    private BaseApplication app;

    private Messenger serviceMessenger;
    /**
     * Target for speed messages; null until a client registers, and read by both GATT callback
     * classes.
     */
    private Messenger replyMessenger;

    /**
     * Current connection handle; connect2 replaces it and disconnect sets it to null.
     */
    private BluetoothGatt gatt;
    /**
     * Starts a connection to the stored device. If the value used as the address is null, it
     * broadcasts a disconnected state and stops there. Otherwise, once BluetoothUtil.ensureEnabled
     * calls back, it drops any earlier connection and opens a new GATT connection with autoConnect
     * false and a callback chosen by the name prefix.
     */
    private void connect2() {
        Log.i("SensorConnectService", "The connect() is doing");
        final String deviceName = app.getDeviceAddress();
        final String deviceAddress = app.getDeviceName();
        Log.i("SensorConnectService", "The bluetooth name is " + deviceName + " and address is " + deviceAddress);

        // Receivers get battery -1 and an empty name and address under the same keys that
        // broadcastState uses, so this reads as a failed connect.
        if (deviceAddress == null) {
            Log.w("SensorConnectService", "The bluetooth address is null!");
            final Intent intent = new Intent("com.quasanor.VRSport.action.SensorConnect");
            final Bundle bundle = new Bundle();
            bundle.putInt("battery", -1);
            bundle.putBoolean("isConnect", false);
            bundle.putString("btName", "");
            bundle.putString("address", "");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(SensorConnectService.this).sendBroadcast(intent);	//发送广播
        } else {
            BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
                @Override
                public void onEnabled() {
                    BluetoothGattCallback callback;
                    // Names starting with QiDong0 take the standard path; every other name takes
                    // the proprietary f8f1 path. Each connect creates a new callback, so
                    // firstNotify, batteryLevel and writeCount start fresh for every connection.
                    if (deviceName.startsWith("QiDong0")) {  //标准（SIG）协议标准
                        callback = new StandardGattCallback();
                    } else {
                        callback = new ProprietaryGattCallback();
                    }

                    // Drops the previous connection first, so gatt only ever holds the newest
                    // handle; this also clears connected.
                    SensorConnectService.this.disconnect();
                    gatt = BluetoothUtil.getDeviceByAddress(deviceAddress).connectGatt(SensorConnectService.this, false, callback);
                    gatt.connect();
                }
            });
        }
    }

    /**
     * Requests a disconnect and forgets the handle. Closing the handle happens in the callback's
     * onConnectionStateChange when the disconnected state arrives. With no connection, this only
     * clears connected.
     */
    private void disconnect() {
        if (gatt != null) {
            Log.i("SensorConnectService", "Now will be disconnect the gatt connect");
            gatt.disconnect();
            gatt = null;
        }
        connected = false;
    }

    /**
     * Runs the proprietary command exchange over service f8f1. Notifications come from f8f3, and
     * commands are written to f8f2 as arrays whose first byte is 1 and whose second byte is the
     * command. The second byte of each reply picks the next step: enable notifications, send
     * command 2, answer reply 2 with command 3 and settings, answer reply 3 with three key writes
     * (command 1), and answer reply 1 with command 4. After that, notifications whose second byte
     * is 4 carry speed.
     */
    private class ProprietaryGattCallback extends BluetoothGattCallback {

        private boolean firstNotify = true;
        /**
         * Stays -1 until a reply to command 2 arrives; it is sent as the battery extra in every
         * state broadcast.
         */
        private int batteryLevel = -1;
        private byte[] sentKey;
        /**
         * Counts successful key writes; a new key follows while the count is below 3, so three
         * keys go out in total.
         */
        private int writeCount;

        /**
         * Broadcasts the connection state with the battery level and the device's name and
         * address, using the same action and keys as connect2.
         */
        private void broadcastState(boolean isConnect, BluetoothGatt gatt) {
            final Intent intent = new Intent("com.quasanor.VRSport.action.SensorConnect");
            final Bundle bundle = new Bundle();
            bundle.putBoolean("isConnect", isConnect);
            bundle.putInt("battery", batteryLevel);
            bundle.putString("btName", gatt.getDevice().getName());
            bundle.putString("address", gatt.getDevice().getAddress());
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(SensorConnectService.this).sendBroadcast(intent);	//发送广播
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] data = characteristic.getValue();
            if (data[1] == 4) { //传感器返回数据
                connected = true;
                // Only the first speed notification of a connection broadcasts the connected
                // state, while connected is set on every one.
                if (firstNotify) {  //第一次返回
                    firstNotify = false;
                    broadcastState(true, gatt);
                }
                // Builds a big-endian 16-bit speed from bytes 3 and 4, masked so that sign
                // extension can't leak in: the bytes 0x01 and 0x2C give 300.
                final int speed = ((data[4] & 0xFF) | ((data[3] << 8) & 0xFF00));

                if (replyMessenger != null) {
                    Message msg = Message.obtain();
                    // what 5 marks proprietary speed; the standard path uses 4.
                    msg.what = 5;
                    msg.arg1 = speed;
                    try {
                        replyMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            
            // Commands are written to f8f2, taken from the same service as the characteristic that
            // notified.
            final BluetoothGattCharacteristic writeCharacteristic = characteristic.getService().getCharacteristic(UUID.fromString("0000f8f2-0000-1000-8000-00805f9b34fb"));
            byte sendData[];
            switch (data[1]) {
                case 3: //设置设备类型的返回
                    Log.i("SensorConnectService", "Set device type " + (data[2] == 1 ? "success" : "fail"));

                    // Builds a four-byte key whose third byte comes from the other three. With
                    // check = k0 ^ k1 ^ k3, the third byte keeps check's high nibble and takes
                    // check's low nibble inverted. For example, k0 0x12, k1 0x34 and k3 0x56 give
                    // check 0x70, so k2 is 0x7F.
                    byte[] key = SensorDataUtil.intToBytes(new Random().nextInt());
                    byte check = (byte) (key[0] ^ key[1] ^ key[3]);
                    key[2] = (byte) (~check & 0x0F | check & 0xF0);
                    writeCharacteristic.setValue(new byte[]{1, 1, key[0], key[1], key[2], key[3]});
                    gatt.writeCharacteristic(writeCharacteristic);

                    Log.i("SensorConnectService",  writeCount + ". Secret key value : " + SensorDataUtil.bytesToString(key));
                    break;
                case 1: //可以发送密钥的返回
                    Log.i("SensorConnectService", "Write secret key " + (data[2] == 1 ? "success" : "fail"));
                    // After this command, the branch above treats notifications whose second byte
                    // is 4 as speed.
                    writeCharacteristic.setValue(new byte[]{1, 4});
                    gatt.writeCharacteristic(writeCharacteristic);
                    break;
                case 2: //初始化固件返回
                    // Masked so the byte reads as 0 to 255.
                    batteryLevel = data[2] & 0xFF;
                    Log.i("SensorConnectService", "The battery is " + batteryLevel);

                    sendData = new byte[7];
                    sendData[0] = 1;
                    sendData[1] = 3;

                    // Maps the sport level to the byte that is sent: 0 to 0, 1 to 1, 2 to 3, 3 to
                    // 2, 4 to 5 and 5 to 7; any other level sends 0.
                    switch (app.getSportLevel()) {
                        case 0:
                            sendData[2] = 0;
                            break;
                        case 1:
                            sendData[2] = 1;
                            break;
                        case 2:
                            sendData[2] = 3;
                            break;
                        case 3:
                            sendData[2] = 2;
                            break;
                        case 4:
                            sendData[2] = 5;
                            break;
                        case 5:
                            sendData[2] = 7;
                            break;
                        default:
                            sendData[2] = 0;
                    }

                    // The factor is scaled by 1000 and truncated to int, so 1.25 becomes 1250, and
                    // its four bytes fill sendData[3] to sendData[6].
                    final float real = BaseApplication.levelFactor * 1000;
                    System.arraycopy(SensorDataUtil.intToBytes((int) real), 0,
                            sendData, 3, 4);

                    writeCharacteristic.setValue(sendData);
                    gatt.writeCharacteristic(writeCharacteristic);
                    break;
            }
        }

        /**
         * Only key writes (second byte 1) lead to further action. The first key comes from the
         * reply to command 3. After each success the count is raised, and while it is below 3 a
         * fresh key is sent, so the count runs 1, 2, 3 and stops. A failed write of any kind
         * broadcasts disconnected and ends the connection.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //写成功
                Log.i("SensorConnectService", "The characteristic has success write and value is " + SensorDataUtil.bytesToString(characteristic.getValue()));
                if (characteristic.getValue()[1] == 1) {
                    writeCount++;
                    if (writeCount < 3) {
                        sentKey = SensorDataUtil.intToBytes(new Random().nextInt());
                        byte check = (byte) (sentKey[0] ^ sentKey[1] ^ sentKey[3]);
                        sentKey[2] = (byte) (~check & 0x0F | check & 0xF0);
                        characteristic.setValue(new byte[]{1, 1, sentKey[0], sentKey[1], sentKey[2], sentKey[3]});
                        gatt.writeCharacteristic(characteristic);
                        Log.i("SensorConnectService", writeCount + ". Secret key value : " + SensorDataUtil.bytesToString(sentKey));
                    }
                }
            } else {
                Log.w("SensorConnectService", "Write characteristic fail!");
                broadcastState(false, gatt);

                gatt.disconnect();
            }
        }

        /**
         * A successful connect moves on to service discovery. Any other status or state counts as
         * a drop: connected is cleared, the handle is closed and disconnected is broadcast.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("SensorConnectService", "The gatt status is " + status + " and new status is " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS
                    && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("SensorConnectService", "Connect to " + gatt.getDevice().getName() + " " + gatt.getDevice().getAddress());
                gatt.discoverServices();
            } else {
                connected = false;
                gatt.close();
                broadcastState(false, gatt);
            }
        }

        /**
         * Runs after the f8f3 notification descriptor is written; on success it starts the
         * exchange with command 2, the battery request.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //成功
                Log.i("SensorConnectService", "The descriptor has success write");
                final BluetoothGattCharacteristic characteristic2 = gatt.getService(UUID.fromString("0000f8f1-0000-1000-8000-00805f9b34fb"))
                        .getCharacteristic(UUID.fromString("0000f8f2-0000-1000-8000-00805f9b34fb"));
                if (characteristic2 != null) {
                    characteristic2.setValue(new byte[]{1, 2});	//2命令：获取电池电量
                    gatt.writeCharacteristic(characteristic2);
                } else {
                    Log.w("SensorConnectService", "The f8f2 write characteristic is null!");
                    connected = false;
                    broadcastState(false, gatt);
                    gatt.disconnect();
                }
            } else {
                Log.w("SensorConnectService", "Write descriptor fail!");
                broadcastState(false, gatt);
                gatt.disconnect();
            }
        }

        /**
         * Turns on f8f3 notifications locally, then writes the enable value to each of its
         * descriptors. writeDescriptor returns false when the request isn't started, so each write
         * is tried up to 10 times; after the tenth failure the connection is dropped.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //成功
                Log.i("SensorConnectService", "Discover services success!");
                final BluetoothGattCharacteristic notifyCharacteristic = gatt.getService(UUID.fromString("0000f8f1-0000-1000-8000-00805f9b34fb"))
                        .getCharacteristic(UUID.fromString("0000f8f3-0000-1000-8000-00805f9b34fb"));
                if (notifyCharacteristic != null) {
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    for (BluetoothGattDescriptor descriptor : notifyCharacteristic.getDescriptors()) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                for (int i = 0; i < 10; i++) {
                                if (gatt.writeDescriptor(descriptor)) {
                                    break;
                                }
                                if (i == 9) {
                                    Log.w("SensorConnectService", "Write f8f3 notify characteristic descriptor fail!");
                                    broadcastState(false, gatt);
                                    gatt.disconnect();
                                }
                            }
                    }
                } else {
                    Log.w("SensorConnectService", "The f8f3 notify characteristic is null!");
                    connected = false;
                    broadcastState(false, gatt);
                    gatt.disconnect();
                }
            } else {
                Log.w("SensorConnectService", "Discover services fail!");
                broadcastState(false, gatt);
                gatt.disconnect();
            }
        }
    }
    
    /**
     * Runs the standard path: read the battery level, write three four-byte key-shaped values to
     * 2a5c in service 1816, then subscribe to 2a5b in the same service. Notifications from 2a5b
     * are decrypted with the last key written. Each step is started from the callback of the step
     * before it.
     */
    private class StandardGattCallback extends BluetoothGattCallback {

        private boolean firstNotify = true;
        private int batteryLevel = -1;
        /**
         * Counts successful writes to 2a5c; at 3 the key writes stop and notifications are turned
         * on.
         */
        private int writeCount;
        /**
         * Holds the last key written, which onCharacteristicChanged uses to decrypt.
         */
        private byte[] sentKey;

        private void broadcastState(boolean isConnect, BluetoothGatt gatt) {
            final Intent intent = new Intent("com.quasanor.VRSport.action.SensorConnect");
            final Bundle bundle = new Bundle();
            bundle.putBoolean("isConnect", isConnect);
            bundle.putInt("battery", batteryLevel);
            bundle.putString("btName", gatt.getDevice().getName());
            bundle.putString("address", gatt.getDevice().getAddress());
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(SensorConnectService.this).sendBroadcast(intent);	//发送广播
        }

        /**
         * Decrypts five bytes. First each byte is XORed with a key byte, where byte 0 uses k0's
         * high nibble joined with k1's low nibble. Then bytes 0, 2 and 4 are inverted when k2 is
         * even, and bytes 1 and 3 when it is odd. A first byte of 51 after decryption marks valid
         * data; anything else is dropped without touching connected. Bytes 1 to 4 form the speed.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] originalData = characteristic.getValue();
            // 用最后发送的密钥解密
            final byte[] data = {
                    (byte) (originalData[0] ^ (sentKey[0] & 0xF0 | sentKey[1] & 0x0F)),
                    (byte) (originalData[1] ^ sentKey[3]),
                    (byte) (originalData[2] ^ sentKey[2]),
                    (byte) (originalData[3] ^ sentKey[1]),
                    (byte) (originalData[4] ^ sentKey[0])};

            if ((sentKey[2] & 0x01) == 0) { //either even numbers of 0 or 2 or 4 will be reversal
                data[0] = (byte) (data[0] ^ (byte) 0xFFFFFFFF);
                data[2] = (byte) (data[2] ^ (byte) 0xFFFFFFFF);
                data[4] = (byte) (data[4] ^ (byte) 0xFFFFFFFF);
            } else {			//either odd numbers of 1 or 3 will be reversal
                data[1] = (byte) (data[1] ^ (byte) 0xFFFFFFFF);
                data[3] = (byte) (data[3] ^ (byte) 0xFFFFFFFF);
            }

            if (data[0] != 51) { //decrypt failed!
                return;
            }
            connected = true;
            final int speed = SensorDataUtil.bytesToInt(Arrays.copyOfRange(data, 1, 5));
            if (firstNotify) {  //第一次返回
                firstNotify = false;
                broadcastState(true, gatt);
            }

            if (replyMessenger != null) {
                Message msg = Message.obtain();
                msg.what = 4;   //MSG_REPLY_REAL_SPEED_DATA
                msg.arg1 = speed;
                try {
                    replyMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The battery level comes from the first byte of 2a19 (0 to 255). The key writes start
         * even if the read failed, in which case batteryLevel stays -1.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //成功
                final byte[] data = characteristic.getValue();
                batteryLevel = data[0] & 0xFF;
                Log.i("SensorConnectService", "The battery characteristic value is " + batteryLevel);
            } else {
                Log.w("SensorConnectService", "The battery characteristic read fail!");
            }
            BluetoothGattCharacteristic standardSendCharacteristic = gatt.getService(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"))
                    .getCharacteristic(UUID.fromString("00002a5c-0000-1000-8000-00805f9b34fb"));
            if (standardSendCharacteristic != null) {
                // This first value has the same check byte as a key but isn't kept in sentKey, so
                // only the two later writes can feed decryption.
                byte[] sendData = SensorDataUtil.intToBytes(new Random().nextInt());
                byte check = (byte) (sendData[0] ^ sendData[1] ^ sendData[3]);
                sendData[2] = (byte) (~check & 0x0F | check & 0xF0);
                standardSendCharacteristic.setValue(sendData);
                gatt.writeCharacteristic(standardSendCharacteristic);
                Log.i("SensorConnectService", "0. The send data is " + SensorDataUtil.bytesToString(sendData));
            } else {
                Log.w("SensorConnectService", "The 2a5c characteristic is null!");
                connected = false;
                broadcastState(false, gatt);
                gatt.disconnect();
            }
        }

        /**
         * Only 2a5c is written on this path, so writeCount counts those writes: counts 1 and 2
         * each send a new key into sentKey, and count 3 turns on 2a5b notifications. Each
         * descriptor write is tried up to 10 times, and the tenth failure only writes a log line.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //写成功
                Log.i("SensorConnectService", "The characteristic has success write");
                writeCount++;
                if (writeCount < 3) {
                    BluetoothGattCharacteristic standardSendCharacteristic = gatt.getService(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"))
                            .getCharacteristic(UUID.fromString("00002a5c-0000-1000-8000-00805f9b34fb"));
                    sentKey = SensorDataUtil.intToBytes(new Random().nextInt());
                    byte check = (byte) (sentKey[0] ^ sentKey[1] ^ sentKey[3]);
                    sentKey[2] = (byte) (~check & 0x0F | check & 0xF0);
                    standardSendCharacteristic.setValue(sentKey);
                    gatt.writeCharacteristic(standardSendCharacteristic);
                    Log.i("SensorConnectService", writeCount + ". The send data is " + SensorDataUtil.bytesToString(sentKey));
                } else {
                    final BluetoothGattCharacteristic standardReceiveCharacteristic = gatt.getService(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"))
                            .getCharacteristic(UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb"));
                    if (standardReceiveCharacteristic != null) {
                        gatt.setCharacteristicNotification(standardReceiveCharacteristic, true);
                        for (BluetoothGattDescriptor descriptor : standardReceiveCharacteristic.getDescriptors()) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            for (int i = 0; i < 10; i++) {
                                if (gatt.writeDescriptor(descriptor)) {
                                    break;
                                }
                                if (i == 9) {
                                    Log.w("SensorConnectService", "Write descriptor fail!");
                                }
                            }
                        }
                    } else {
                        // Without 2a5b there is nothing to subscribe to, so the connection is
                        // ended.
                        connected = false;
                        broadcastState(false, gatt);

                        gatt.disconnect();
                    }
                }
            } else {
                Log.w("SensorConnectService", "Write characteristic fail!");
                broadcastState(false, gatt);

                gatt.disconnect();
            }
        }

        /**
         * Handled the same way as in the proprietary callback: discover services on connect,
         * otherwise clear connected, close the handle and broadcast.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("SensorConnectService", "The gatt status is " + status + " and new status is " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS
                    && newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("SensorConnectService", "Connect to " + gatt.getDevice().getName() + " " + gatt.getDevice().getAddress());
                gatt.discoverServices();
            } else {
                connected = false;
                gatt.close();
                broadcastState(false, gatt);
            }
        }

        /**
         * A successful write needs no follow-up, since notifications were already requested; a
         * failed write ends the connection.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //成功
                Log.i("SensorConnectService", "The descriptor has success write");
            } else {
                Log.w("SensorConnectService", "Write descriptor fail!");
                broadcastState(false, gatt);
                gatt.disconnect();
            }
        }

        /**
         * Starts the chain by reading 2a19 from service 180f; a missing service or characteristic
         * ends the connection.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) { //成功
                Log.i("SensorConnectService", "Discover services success!");
                final BluetoothGattService batteryService = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"));
                final BluetoothGattCharacteristic readCharacteristic = batteryService == null ? null
                        : batteryService.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
                if (readCharacteristic != null) {
                    gatt.readCharacteristic(readCharacteristic);
                } else {
                    Log.w("SensorConnectService", "The battery characteristic is null!");
                    broadcastState(false, gatt);

                    gatt.disconnect();
                }
            } else {
                Log.w("SensorConnectService", "Discover services fail!");
                broadcastState(false, gatt);

                gatt.disconnect();
            }
        }
    }

    /**
     * Clients reach the service only through this Messenger, which onCreate sets; Android runs
     * onCreate before onBind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("SensorConnectService", "The onBind() is doing");
        return serviceMessenger.getBinder();
    }

    /**
     * Connects right away to the stored device, so binding alone starts a connection; clients can
     * send what 0 to reconnect later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SensorConnectService", "The service onCreate() is doing");
        running = true;
        app = (BaseApplication) getApplication();

        serviceMessenger = new Messenger(new ServiceHandler(this));

        connect2();
    }

    /**
     * Drops the connection and clears running; the GATT callback keeps its own handle and closes
     * it when the disconnect arrives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("SensorConnectService", "The onDestroy() is doing");
        disconnect();
        running = false;
    }

    /**
     * START_NOT_STICKY means the system doesn't recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SensorConnectService", "The onStartCommand() is doing");
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("SensorConnectService", "The onUnbind() is doing");
        return super.onUnbind(intent);
    }

}
