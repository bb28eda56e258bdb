package com.quasanor.VRSport.health;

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
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.queue.CommandDispatcher;
import com.caltenex.ble.conn.service.GattServiceManager;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.service.R5SBandConnectService;
import com.quasanor.VRSport.util.BandManager;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A FIT band on Robolectric's Bluetooth shadows: it answers each command the app writes as the
 * band does (goal 0x26, sync 0x32/0x33, daily heart rate 0x35, blood pressure 0x69; steps are
 * read from the sport characteristic).
 */
class FitBand {
    static final String NAME = "FIT-01", ADDRESS = "AA:BB:CC:DD:EE:01";
    private static final int N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    final BluetoothDevice device;
    final BluetoothGattCharacteristic sport, write, notify, hrm, battery;
    private final BluetoothGattService[] services;
    BluetoothGatt gatt;

    int goal = 8000;
    /** steps, kcal, metres: today, yesterday, two days back. */
    int[][] steps = {{6000, 240, 4200}, {5000, 200, 3500}, {4000, 160, 2800}};
    /** (state, hour, minute) triples: today, yesterday, two days back. */
    int[][] sleep = {{1, 23, 0, 2, 0, 0, 1, 5, 0, 0, 7, 0}, {1, 22, 0, 2, 1, 0, 0, 6, 30}, {2, 0, 0, 0, 6, 0}};
    /** 288 five-minute slots: today, yesterday. */
    int[][] heart = {new int[288], new int[288]};
    int sbp = 120, dbp = 80;

    FitBand() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        BluetoothGattService main = service("FEE7"), info = service("180A"), bat = service("180F"), hr = service("180D");
        sport = ch(main, "FEE1", N | BluetoothGattCharacteristic.PROPERTY_READ);
        write = ch(main, "FEE2", BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = ch(main, "FEE3", N);
        ch(main, "FEE5", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        ch(info, "2A26", BluetoothGattCharacteristic.PROPERTY_READ);
        battery = ch(bat, "2A19", BluetoothGattCharacteristic.PROPERTY_READ);
        battery.setValue(new byte[]{80});
        hrm = ch(hr, "2A37", N);
        services = new BluetoothGattService[]{main, info, bat, hr};
        shadowOf(device).setGattConnectionInterceptor(g -> {
            for (BluetoothGattService s : services) shadowOf(g).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{sport, notify, hrm})
                shadowOf(g).allowCharacteristicNotification(c);
        });
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattService service(String id) {
        return new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic ch(BluetoothGattService s, String id, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((props & N) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    /** The band advertises: answers the app's running scans. */
    void advertise() {
        ScanResult result = new ScanResult(device, null, -50, 0);
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    boolean connecting() {
        return !shadowOf(device).getBluetoothGatts().isEmpty();
    }

    /** Accepts the app's latest connection and answers its commands from then on. */
    void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt sg = shadowOf(gatt);
        sg.setGattCallback(new Proxy(sg.getGattCallback()));
        gatt.connect();
    }

    private static byte[] frame(int cmd, int... content) {
        byte[] f = new byte[5 + content.length];
        f[0] = (byte) 0xFE;
        f[1] = (byte) 0xEA;
        f[2] = 0x10;
        f[3] = (byte) f.length;
        f[4] = (byte) cmd;
        for (int i = 0; i < content.length; i++) f[5 + i] = (byte) content[i];
        return f;
    }

    private static int[] join(int first, int[] rest) {
        int[] a = new int[rest.length + 1];
        a[0] = first;
        System.arraycopy(rest, 0, a, 1, rest.length);
        return a;
    }

    private static int[] sportData(int[] s) {
        return new int[]{s[0] >> 16, s[0] >> 8, s[0], s[1] >> 16, s[1] >> 8, s[1], s[2] >> 16, s[2] >> 8, s[2]};
    }

    /** The band's answer to a command frame, or null. */
    private byte[] answer(byte[] cmd) {
        if (cmd.length < 5 || cmd[0] != (byte) 0xFE) return null;
        int arg = cmd.length > 5 ? cmd[5] : -1;
        switch (cmd[4]) {
            case 0x26:
                return frame(0x26, goal >> 16, goal >> 8, goal);
            case 0x32:
                return frame(0x32, sleep[0]);
            case 0x33:
                return frame(0x33, join(arg, arg <= 2 ? sportData(steps[arg]) : sleep[arg - 2]));
            case 0x35:
                return frame(0x35, join(arg, Arrays.copyOfRange(heart[arg / 4], arg % 4 * 72, arg % 4 * 72 + 72)));
            case 0x69:
                return frame(0x69, 0, sbp, dbp);
            default:
                return null;
        }
    }

    /** Hands the app's callbacks on and answers each written command after its write completes. */
    private class Proxy extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final Handler main = new Handler(Looper.getMainLooper());

        Proxy(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sport.setValue(Arrays.copyOfRange(frame(0, sportData(steps[0])), 5, 14));
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] reply = c == write ? answer(c.getValue()) : null;
            app.onCharacteristicWrite(g, c, status);
            if (reply != null) {
                main.post(() -> {
                    for (int off = 0; off < reply.length; off += 20) {
                        notify.setValue(Arrays.copyOfRange(reply, off, Math.min(reply.length, off + 20)));
                        app.onCharacteristicChanged(g, notify);
                    }
                });
            }
        }
    }

    /** Forgets the band between tests: the services', BandManager's, the SDK's and the broadcasts' state is static. */
    static void forget() {
        FITBandConnectService.bandConnected = FITBandConnectService.serviceRunning = false;
        R5SBandConnectService.isBandConnected = R5SBandConnectService.isServiceRunning = false;
        for (Class<?> c : new Class<?>[]{BandManager.class, WriteQueue.class, CommandDispatcher.class,
                GattManager.class, GattServiceManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // the receivers of earlier tests' screens would hear this test's band
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
