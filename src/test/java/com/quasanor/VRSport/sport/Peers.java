package com.quasanor.VRSport.sport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.queue.CommandDispatcher;
import com.caltenex.ble.conn.service.GattServiceManager;
import com.quasanor.VRSport.fragment.WatchFragment;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.service.R5SBandConnectService;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BandManager;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The Bluetooth peers of the sport tests (a FIT band, a sensor) on Robolectric's shadows. */
final class Peers {
    private Peers() {
    }

    static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Clears what the app keeps in static fields, so every test starts with no device. */
    static void reset() {
        for (Class<?> c : new Class<?>[]{BandManager.class, WriteQueue.class, CommandDispatcher.class,
                GattManager.class, GattServiceManager.class}) { // the band SDK keeps its queues in singletons
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null); // earlier tests' receivers
        FITBandConnectService.bandConnected = false;
        FITBandConnectService.serviceRunning = false;
        R5SBandConnectService.isBandConnected = false;
        R5SBandConnectService.isServiceRunning = false;
        SensorConnectService.connected = false;
        SensorConnectService.running = false;
        WatchFragment.connecting = false;
        WatchFragment.pendingBtName = null;
        WatchFragment.pendingBtAddress = null;
        DeviceChooseFragment.pendingDeviceName = null;
        DeviceChooseFragment.pendingDeviceAddress = null;
        HomeFragment.pendingTab = -1;
        com.quasanor.VRSport.application.BaseApplication.levelFactor = 5;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static UUID u(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    static BluetoothGattCharacteristic ch(BluetoothGattService s, String id, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u(id), props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(u("2902"),
                    BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        }
        s.addCharacteristic(c);
        return c;
    }

    /** Delivers advertisements of these devices to every running LE scan. */
    static void advertise(BluetoothDevice... devices) {
        List<ScanCallback> callbacks = new java.util.ArrayList<>(
                shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
        for (ScanCallback cb : callbacks) {
            for (BluetoothDevice d : devices) {
                cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(d, null, -50, 0));
            }
        }
    }

    static BluetoothDevice device(String name, String address) {
        BluetoothDevice d = adapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** A FIT band: steps on FEE1, framed answers on FEE3, battery 2A19, heart rate 2A37. */
    static final class Fit {
        final BluetoothDevice dev;
        final BluetoothGattCharacteristic sport, notify, battery, heart;
        BluetoothGatt gatt;

        Fit(String name, String address, int batteryLevel) {
            dev = device(name, address);
            int n = BluetoothGattCharacteristic.PROPERTY_NOTIFY, r = BluetoothGattCharacteristic.PROPERTY_READ;
            BluetoothGattService prim = svc("FEE7");
            sport = ch(prim, "FEE1", n | r);
            ch(prim, "FEE2", BluetoothGattCharacteristic.PROPERTY_WRITE);
            notify = ch(prim, "FEE3", n);
            ch(prim, "FEE5", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            BluetoothGattService info = svc("180A");
            ch(info, "2A26", r);
            BluetoothGattService bat = svc("180F");
            battery = ch(bat, "2A19", r);
            battery.setValue(new byte[]{(byte) batteryLevel});
            BluetoothGattService hr = svc("180D");
            heart = ch(hr, "2A37", n);
            final BluetoothGattService[] all = {prim, info, bat, hr};
            final BluetoothGattCharacteristic[] notifying = {sport, notify, heart};
            shadowOf(dev).setGattConnectionInterceptor(g -> {
                for (BluetoothGattService s : all) shadowOf(g).addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : notifying) shadowOf(g).allowCharacteristicNotification(c);
            });
        }

        final List<String> written = new java.util.ArrayList<>();

        /** The band comes in range of the connection the app opened; what the app writes is kept. */
        void comeInRange() {
            List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
            gatt = gatts.get(gatts.size() - 1);
            final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicRead(g, c, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    written.add(hex(shadowOf(g).getLatestWrittenBytes()));
                    app.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                    app.onCharacteristicChanged(g, c);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }
            });
            gatt.connect();
            idle(600);
        }

        static String hex(byte[] b) {
            StringBuilder s = new StringBuilder();
            for (byte x : b) s.append(String.format("%02X ", x & 0xFF));
            return s.toString().trim();
        }

        void push(BluetoothGattCharacteristic c, byte... value) {
            c.setValue(value);
            ShadowBluetoothGatt sg = shadowOf(gatt);
            sg.getGattCallback().onCharacteristicChanged(gatt, c);
            idle(50);
        }

        /** Steps, distance (m) and kcal as the band's sport characteristic carries them. */
        void steps(int steps, int metres, int kcal) {
            push(sport, (byte) 0, (byte) (steps >> 8), (byte) steps, (byte) 0, (byte) 0, (byte) kcal, (byte) 0,
                    (byte) (metres >> 8), (byte) metres);
        }

        void heartRate(int bpm) {
            push(heart, (byte) 0, (byte) bpm, (byte) 0, (byte) 0);
        }

        private static BluetoothGattService svc(String id) {
            return new BluetoothGattService(u(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }
    }
}
