/*
 * Drives the speed sensor through the app's Bluetooth path: a peer with faked GATT services is
 * offered to the connect helper, which refuses it, and the sensor service is then bound directly
 * so its handshake can be exercised. Each test sends messages to the service's messenger, fakes
 * notifications on the receiving characteristic and reads what the app wrote on the sending one.
 * The shared fields are filled by connectBehindCheck, so it must run before a test touches gatt,
 * sensor, main or util. assertKey and encrypt model the sensor's side of the key rule and of the
 * speed encryption, so a test can check the keys it receives and craft frames for the app.
 */
package com.quasanor.VRSport.devices;

import static com.quasanor.VRSport.FitBand.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.view.KeyEvent;

import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.SQLiteManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The speed sensor (#115), behind the device legitimacy check (request 9), which refuses here. */
public class SensorTest extends DeviceTestCase {
    /**
     * Every boolean the connect helper reports through its callback, in arrival order; assertions
     * compare the whole list, so a refusal, a later connection and each immediate reply all show
     * up as separate entries.
     */
    final List<Boolean> results = new ArrayList<>();
    /**
     * The GATT the bound service opened to the faked peer; it stays null until connectBehindCheck
     * has run.
     */
    BluetoothGatt gatt;
    /**
     * The messenger BandManager holds for the bound service; tests send their numbered requests to
     * it.
     */
    Messenger sensor;
    MainActivity main;
    BTConnectUtil util;

    /** The user connects the sensor: the check refuses it; behind it, the service is bound as the app binds it. */
    void connectBehindCheck(String name, String address, BluetoothGattService... services) {
        // The returned device is kept so that the GATT the service opens to it can be looked up
        // once binding has finished.
        BluetoothDevice dev = peer(name, address, services);
        main = startApp();
        util = new BTConnectUtil((byte) 0, main);
        util.connect(name, address, results::add);
        // The connect attempt answers asynchronously, so this blocks until the callback has
        // reported once.
        waitFor(() -> !results.isEmpty());
        // Exactly one false: the check refuses the sensor, and the service must not be running
        // yet.
        assertEquals(Arrays.asList(false), results);
        assertEquals(main.getString(com.quasanor.VRSport.R.string.bluetooth_overdue), latestToast());
        assertFalse(SensorConnectService.running);

        // Binding with the connection object BandManager owns is what makes BandManager's sensor
        // messenger available below.
        main.bindService(new Intent(main, SensorConnectService.class),
                BandManager.getInstance().getSensorConnection(), Context.BIND_AUTO_CREATE);
        // Lets the binding and the service's GATT connect run before the GATT and messenger are
        // read.
        idle(50);
        gatt = lastGatt(dev);
        sensor = BandManager.getInstance().getSensorMessenger();
    }

    /** The sensor's check on a key: byte 2 is built from the other three. */
    static void assertKey(byte[] k) {
        // The check byte is the XOR of bytes 0, 1 and 3.
        byte check = (byte) (k[0] ^ k[1] ^ k[3]);
        // Byte 2 keeps the check's high nibble and inverts its low one. Example: bytes 0x12, 0x34,
        // 0x56 give check 0x70, so byte 2 must be 0x7F.
        assertEquals((byte) (~check & 0x0F | check & 0xF0), k[2]);
    }

    @Test
    public void proprietarySensor() throws Exception {
        // Captures broadcasts of this action into casts, read later for the isConnect and battery
        // extras.
        listen("com.quasanor.VRSport.action.SensorConnect");
        // Level 3 decides the configuration frame the app writes after the battery reply.
        app.setSportLevel((byte) 3);
        // rx is the characteristic the test notifies on, tx the one the app writes its commands
        // to.
        BluetoothGattService s = service("f8f1", "f8f3", N, "f8f2", W);
        BluetoothGattCharacteristic rx = s.getCharacteristic(uuid("f8f3")), tx = s.getCharacteristic(uuid("f8f2"));
        connectBehindCheck("QiDongD-1", "AA:BB:CC:DD:EE:10", s);
        // Request 2 with a reply messenger starts the handshake; replies for the test arrive
        // through client() and are read back via got and last().
        send(sensor, 2, 0, client());
        assertEquals("01 02", hex(tx.getValue()));                 // battery?
        // Answers command 02 with 90, the battery level later broadcast.
        notify(gatt, rx, bytes(0, 2, 90));
        assertEquals("01 03 02 00 00 09 C4", hex(tx.getValue()));   // level 3: type 2, factor 2.5 x 1000
        // Acknowledging 03 makes the app send command 01 followed by a four-byte key.
        notify(gatt, rx, bytes(0, 3, 1));
        byte[] key = tx.getValue();
        assertEquals("01 01", hex(Arrays.copyOf(key, 2)));
        // Bytes 2 to 5 of the frame are the key.
        assertKey(Arrays.copyOfRange(key, 2, 6));
        // Acknowledging 01 makes the app ask with command 04.
        notify(gatt, rx, bytes(0, 1, 1));
        assertEquals("01 04", hex(tx.getValue()));
        // Answers 04 with speed 0x012C, which is 300; the app relays it as message what 5 with
        // arg1 300.
        notify(gatt, rx, bytes(0, 4, 0, 0x01, 0x2C));
        assertTrue(BandManager.getInstance().isSensorConnected());
        assertEquals(5, last().what);
        assertEquals(300, last().arg1);
        // The newest broadcast says connected and carries the battery level 90 from the reply to
        // 02.
        assertTrue(casts.get(casts.size() - 1).getBoolean("isConnect"));
        assertEquals(90, casts.get(casts.size() - 1).getInt("battery"));
        // the connect helper, still listening, keeps the QiDongD sensor
        assertEquals(Arrays.asList(false, true), results);
        // The device is stored under the BTDevice keys only; ESensorName stays unset for this
        // kind.
        assertEquals("QiDongD-1", prefs().getString("BTDeviceName", null));
        assertEquals("AA:BB:CC:DD:EE:10", prefs().getString("BTDeviceAddress", null));
        assertNull(prefs().getString("ESensorName", null));
        assertLogged("AA:BB:CC:DD:EE:10");
        util.connect("QiDongD-1", "AA:BB:CC:DD:EE:10", results::add);    // already connected: at once
        assertEquals(Arrays.asList(false, true, true), results);

        send(sensor, 3, 0, null);                                  // no reply messenger: nothing sent
        int count = got.size();
        // A further speed of 0x0140, which is 320, must add nothing to got once the reply
        // messenger is gone.
        notify(gatt, rx, bytes(0, 4, 0, 0x01, 0x40));
        assertEquals(count, got.size());
        // Request 1 disconnects: BandManager reports no sensor, a broadcast says not connected and
        // the helper's callback receives a fourth value, false.
        send(sensor, 1, 0, null);
        assertFalse(BandManager.getInstance().isSensorConnected());
        assertFalse(casts.get(casts.size() - 1).getBoolean("isConnect"));
        assertEquals(Arrays.asList(false, true, true, false), results);
        // leaving the app stops the sensor service
        assertTrue(SensorConnectService.running);
        // A back key on the main activity finishes it, and with it the service goes down.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Gives the unbind and the service's teardown time to finish before its static state is
        // checked.
        idle(500);
        assertFalse(SensorConnectService.running);
        assertNull(BandManager.getInstance().getSensorMessenger());
        assertTrue(main.isFinishing());
    }

    @Test
    public void standardSensor() throws Exception {
        listen("com.quasanor.VRSport.action.SensorConnect");
        // Battery is read from characteristic 2a19 of service 180f, preset here to 55.
        BluetoothGattService battery = service("180f", "2a19", R);
        battery.getCharacteristic(uuid("2a19")).setValue(bytes(55));
        BluetoothGattService csc = service("1816", "2a5b", N, "2a5c", W);
        BluetoothGattCharacteristic rx = csc.getCharacteristic(uuid("2a5b")), tx = csc.getCharacteristic(uuid("2a5c"));
        connectBehindCheck("QiDong01", "AA:BB:CC:DD:EE:11", battery, csc);
        // Starting the handshake makes the app write keys to tx; its value afterwards is the last
        // one written.
        send(sensor, 2, 0, client());
        byte[] k = tx.getValue();                                  // the last of three keys
        assertKey(k);
        notify(gatt, rx, encrypt(k, 1, 2, 3, 4, 5));               // does not decrypt to 51: dropped
        assertTrue(got.isEmpty());
        // Plain frame 51, 0, 0, 0x01, 0xA4: the leading 51 lets it through and 0x01A4, which is
        // 420, is relayed as message what 4 with arg1 420.
        notify(gatt, rx, encrypt(k, 51, 0, 0, 0x01, 0xA4));
        assertEquals(4, last().what);
        assertEquals(420, last().arg1);
        // The broadcast's battery comes from the standard battery characteristic, not from a
        // handshake reply.
        assertEquals(55, casts.get(casts.size() - 1).getInt("battery"));
        // another sensor kind is kept under both sensor keys
        assertEquals("QiDong01", prefs().getString("ESensorName", null));
        assertEquals("QiDong01", prefs().getString("BTDeviceName", null));
        assertLogged("AA:BB:CC:DD:EE:11");
    }

    /** The connect helper logs a sensor connection in SQLite and sends it (request 8). */
    void assertLogged(String address) throws Exception {
        SQLiteManager db = new SQLiteManager(app);
        db.openDatabase();
        // The record is written in the background, so this polls until the table returns
        // something.
        waitFor(() -> db.getBTRecords() != null);
        // The first record's getStartTime value must equal the sensor's address.
        assertEquals(address, db.getBTRecords().get(0).getStartTime());
        db.close();
        // Pauses and idles so the helper's follow-up work settles before the next assertion or
        // test runs.
        Thread.sleep(300);
        idle(50);
    }

    /** The sensor's side of the speed encryption with the app's last key. */
    static byte[] encrypt(byte[] k, int... plain) {
        // plain must have at least five values, since indexes 0 to 4 are used below.
        byte[] p = bytes(plain);
        // Bit 0 of key byte 2 picks the bytes to invert: 0, 2 and 4 when clear, 1 and 3 when set.
        int[] flip = (k[2] & 1) == 0 ? new int[]{0, 2, 4} : new int[]{1, 3};
        for (int i : flip) {
            p[i] ^= (byte) 0xFF;
        }
        // Mask byte 0 takes the high nibble of key byte 0 and the low nibble of key byte 1; the
        // rest are key bytes 3, 2, 1, 0. Example: key 12 34 7F 56 gives mask 14 56 7F 34 12, and
        // with bit 0 set the leading 0x33 (51) is not inverted and encrypts to 0x27.
        byte[] mask = {(byte) (k[0] & 0xF0 | k[1] & 0x0F), k[3], k[2], k[1], k[0]};
        for (int i = 0; i < 5; i++) {
            p[i] ^= mask[i];
        }
        return p;
    }
}
