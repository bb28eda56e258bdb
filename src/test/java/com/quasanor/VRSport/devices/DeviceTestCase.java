package com.quasanor.VRSport.devices;

import static com.quasanor.VRSport.FitBand.uuid;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.FitBand;

import org.junit.Before;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device tests' side: simulated GATT peers (Robolectric's Bluetooth shadows) and a client that
 * records what the services send it.
 */
public abstract class DeviceTestCase extends AppTestCase {
    protected static final int N = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    protected static final int R = BluetoothGattCharacteristic.PROPERTY_READ;
    protected static final int W = BluetoothGattCharacteristic.PROPERTY_WRITE;
    protected static final int WN = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

    protected final List<Message> got = new ArrayList<>();
    protected final List<Bundle> casts = new ArrayList<>();
    protected BluetoothAdapter adapter;

    /** The phone's Bluetooth is on (AppTestCase forgets the device state of earlier tests). */
    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** A service with characteristics given as id, properties, id, properties, ... */
    protected static BluetoothGattService service(String id, Object... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            FitBand.ch(service, (String) characteristics[i], (Integer) characteristics[i + 1]);
        }
        return service;
    }

    /** A device in range whose gatt offers these services and lets every characteristic notify. */
    protected BluetoothDevice peer(String name, String address, BluetoothGattService... services) {
        BluetoothDevice device = device(name, address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService s : services) {
                shadowOf(gatt).addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    shadowOf(gatt).allowCharacteristicNotification(c);
                }
            }
            linking(gatt);
        });
        return device;
    }

    /** Runs when the app opens a connection to a peer, before the link comes up (the shadows connect at once). */
    protected void linking(BluetoothGatt gatt) {
    }

    protected static BluetoothGatt lastGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The device notifies this value. */
    protected static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte... value) {
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(20);
    }

    protected static String written(BluetoothGatt gatt) {
        return hex(shadowOf(gatt).getLatestWrittenBytes());
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String hex(byte[] bytes) {
        return FitBand.hex(bytes);
    }

    protected static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** A client of a service's Messenger protocol; copies of what it receives go to got. */
    protected Messenger client() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(Message.obtain(m));
            }
        });
    }

    protected Message last() {
        return got.get(got.size() - 1);
    }

    protected static void send(Messenger to, int what, int arg1, Messenger replyTo) throws Exception {
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        m.replyTo = replyTo;
        to.send(m);
        idle(50);
    }

    /** Records the extras of the app's local broadcasts of this action into casts. */
    protected void listen(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                casts.add(intent.getExtras());
            }
        }, new IntentFilter(action));
    }
}
