package com.quasanor.VRSport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A FIT band on Robolectric's Bluetooth shadows: service FEE7 (steps on FEE1, commands written to
 * FEE2, framed answers notified on FEE3, FEE5), 180A, battery 180F/2A19, heart rate 180D/2A37.
 * It keeps what the app writes. When it answers, it answers each command as the band does (goal
 * 0x26, sync 0x32/0x33, daily heart rate 0x35, blood pressure 0x69) from its data, and its steps
 * are read from the sport characteristic; otherwise the test plays the band's side.
 */
public class FitBand {
    private static final int N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final String name, address;
    public final BluetoothDevice device;
    public final BluetoothGattCharacteristic sport, write, notify, hrm, battery;
    private final BluetoothGattService[] services;
    public BluetoothGatt gatt;
    /** What the app wrote, in hex, in order. */
    public final List<String> written = new ArrayList<>();

    public boolean answers;
    public int goal = 8000;
    /** steps, kcal, metres: today, yesterday, two days back. */
    public int[][] steps = {{6000, 240, 4200}, {5000, 200, 3500}, {4000, 160, 2800}};
    /** (state, hour, minute) triples: today, yesterday, two days back. */
    public int[][] sleep = {{1, 23, 0, 2, 0, 0, 1, 5, 0, 0, 7, 0}, {1, 22, 0, 2, 1, 0, 0, 6, 30}, {2, 0, 0, 0, 6, 0}};
    /** 288 five-minute slots: today, yesterday. */
    public int[][] heart = {new int[288], new int[288]};
    public int sbp = 120, dbp = 80;

    /** A band in range of the phone, whose Bluetooth is on. */
    public FitBand(String name, String address, int batteryLevel) {
        this.name = name;
        this.address = address;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = AppTestCase.device(name, address);
        BluetoothGattService main = service("FEE7"), info = service("180A"), bat = service("180F"), hr = service("180D");
        sport = ch(main, "FEE1", N | BluetoothGattCharacteristic.PROPERTY_READ);
        write = ch(main, "FEE2", BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = ch(main, "FEE3", N);
        ch(main, "FEE5", BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        ch(info, "2A26", BluetoothGattCharacteristic.PROPERTY_READ);
        battery = ch(bat, "2A19", BluetoothGattCharacteristic.PROPERTY_READ);
        battery.setValue(new byte[]{(byte) batteryLevel});
        hrm = ch(hr, "2A37", N);
        services = new BluetoothGattService[]{main, info, bat, hr};
        shadowOf(device).setGattConnectionInterceptor(g -> {
            for (BluetoothGattService s : services) shadowOf(g).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{sport, notify, hrm})
                shadowOf(g).allowCharacteristicNotification(c);
        });
    }

    /** The Bluetooth base UUID with a 16-bit id. */
    public static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattService service(String id) {
        return new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** Adds a characteristic to a service; one that notifies gets its client configuration descriptor. */
    public static BluetoothGattCharacteristic ch(BluetoothGattService s, String id, int props) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((props & N) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the app has opened a connection to the band. */
    public boolean connecting() {
        return !shadowOf(device).getBluetoothGatts().isEmpty();
    }

    /** Accepts the app's latest connection; keeps (and answers) what the app writes from then on. */
    public void accept() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).setGattCallback(new Proxy(shadowOf(gatt).getGattCallback()));
        gatt.connect();
    }

    /** The band comes in range of the connection the app opened, and the link comes up. */
    public void comeInRange() {
        accept();
        idle(600);
    }

    /** The band notifies this value. */
    public void notify(BluetoothGattCharacteristic c, byte... value) {
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** Steps, distance (m) and kcal as the band's sport characteristic carries them. */
    public void steps(int steps, int metres, int kcal) {
        notify(sport, (byte) 0, (byte) (steps >> 8), (byte) steps, (byte) 0, (byte) 0, (byte) kcal, (byte) 0,
                (byte) (metres >> 8), (byte) metres);
        idle(50);
    }

    public void heartRate(int bpm) {
        notify(hrm, (byte) 0, (byte) bpm, (byte) 0, (byte) 0);
        idle(50);
    }

    public static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                s.append(String.format("%02X ", b & 0xFF));
            }
        }
        return s.toString().trim();
    }

    /** A frame FE EA 10 length command content. */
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

    /** A frame in the 20-byte packets the band notifies it in. */
    public static List<byte[]> packets(int cmd, int... content) {
        byte[] f = frame(cmd, content);
        List<byte[]> packets = new ArrayList<>();
        for (int off = 0; off < f.length; off += 20) {
            packets.add(Arrays.copyOfRange(f, off, Math.min(f.length, off + 20)));
        }
        return packets;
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
    private List<byte[]> answer(byte[] cmd) {
        if (cmd.length < 5 || cmd[0] != (byte) 0xFE) return null;
        int arg = cmd.length > 5 ? cmd[5] : -1;
        switch (cmd[4]) {
            case 0x26:
                return packets(0x26, goal >> 16, goal >> 8, goal);
            case 0x32:
                return packets(0x32, sleep[0]);
            case 0x33:
                return packets(0x33, join(arg, arg <= 2 ? sportData(steps[arg]) : sleep[arg - 2]));
            case 0x35:
                return packets(0x35, join(arg, Arrays.copyOfRange(heart[arg / 4], arg % 4 * 72, arg % 4 * 72 + 72)));
            case 0x69:
                return packets(0x69, 0, sbp, dbp);
            default:
                return null;
        }
    }

    /** Hands the app's callbacks on, keeps each write and, when answering, answers it after its write completes. */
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
            if (answers) {
                sport.setValue(Arrays.copyOfRange(frame(0, sportData(steps[0])), 5, 14));
            }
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
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.add(hex(c.getValue()));
            List<byte[]> reply = answers && c == write ? answer(c.getValue()) : null;
            app.onCharacteristicWrite(g, c, status);
            if (reply != null) {
                main.post(() -> {
                    for (byte[] packet : reply) {
                        notify.setValue(packet);
                        app.onCharacteristicChanged(g, notify);
                    }
                });
            }
        }
    }
}
