package com.quasanor.VRSport.devices;

import static com.quasanor.VRSport.FitBand.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Messenger;

import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BandManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** R5S bands (#114) through the jaldero SDK (#133 link and queue, #134 settings, #135 data). */
public class R5sBandTest extends DeviceTestCase {
    static final String NAME = "R5S-02", ADDR = "AA:BB:CC:DD:EE:02";
    final BluetoothGattService main = service("FFF0", "FFF1", N, "FFF2", WN);
    final BluetoothGattService hr = service("180D", "2A37", N);
    BluetoothDevice dev;
    BluetoothGatt gatt;
    Messenger band;
    BTConnectUtil util;
    byte[] seen;

    /** The user connects the band as the screens do; the band answers the battery query. */
    List<Boolean> connect() throws Exception {
        dev = peer(NAME, ADDR, main, hr);
        List<Boolean> results = new ArrayList<>();
        util = new BTConnectUtil((byte) 1, startApp());
        util.connect(NAME, ADDR, results::add);
        bandComesUp(66);
        band = BandManager.getInstance().getBandMessenger(NAME);
        send(band, -1, 0, client());
        return results;
    }

    /**
     * A radio link takes longer to come up than a thread takes to start: the band's link comes up
     * once the SDK has made the handler that times its commands out, which it makes on a thread of
     * its own (with none, its first command stalls the queue).
     */
    @Override
    protected void linking(BluetoothGatt gatt) {
        Object sdk = ReflectionHelpers.getField(shadowOf(gatt).getGattCallback(), "this$0");
        long end = System.currentTimeMillis() + 15000;
        while (ReflectionHelpers.getField(sdk, "timeOutHandler") == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    void bandComesUp(int battery) throws Exception {
        idle(50);
        gatt = lastGatt(dev);
        assertEquals("68 03 00 00 6B 16", next("68 03"));
        answer(0x83, battery);
    }

    /** A frame 68 id length(2) data checksum 16 from the band. */
    static byte[] frame(int id, int... data) {
        byte[] f = new byte[data.length + 6];
        System.arraycopy(bytes(0x68, id, data.length, data.length >> 8), 0, f, 0, 4);
        System.arraycopy(bytes(data), 0, f, 4, data.length);
        for (int i = 0; i < data.length + 4; i++) {
            f[data.length + 4] += f[i];
        }
        f[data.length + 5] = 0x16;
        return f;
    }

    void answer(int id, int... data) throws Exception {
        feed(frame(id, data));
    }

    void feed(byte[] value) throws Exception {
        notify(gatt, main.getCharacteristic(uuid("FFF1")), value);
        Thread.sleep(50);
        idle(50);
    }

    /** The app's next write that starts so, or null when none comes. */
    String next(String prefix) throws Exception {
        for (int i = 0; i < 160; i++) {
            idle(10);
            byte[] b = shadowOf(gatt).getLatestWrittenBytes();
            if (b != seen && hex(b).startsWith(prefix)) {
                seen = b;
                return hex(b);
            }
            Thread.sleep(15);
        }
        return null;
    }

    /** Sends a message and expects this write, which the band answers with a frame of this id. */
    void command(int what, int arg1, String expected, int answerId, int... answer) throws Exception {
        send(band, what, arg1, null);
        assertEquals("what " + what, expected, next(expected.substring(0, 11)));
        answer(answerId, answer);
    }

    @Test
    public void r5sBandLink() throws Exception {
        listen("com.quasanor.VRSport.action.BandConnect");
        List<Boolean> results = connect();
        assertEquals(Arrays.asList(true), results);
        assertEquals(66, casts.get(casts.size() - 1).getInt("battery"));
        assertEquals(NAME, prefs().getString("BTBandName", null));
        BandManager manager = BandManager.getInstance();
        assertEquals(2, manager.getDeviceType());
        assertEquals(band, manager.getBandMessenger());

        send(band, -3, 0, null);
        assertFalse(manager.isBandConnected());
        assertEquals(Arrays.asList(true, false), results);
        // connecting again lets the bound band go (-3) and reconnects it (-4) with a new connection
        util.connect(NAME, ADDR, results::add);
        bandComesUp(65);
        assertTrue(manager.isBandConnected());
        assertEquals(Arrays.asList(true, false, false, true), results);
        assertEquals(65, casts.get(casts.size() - 1).getInt("battery"));
    }

    @Test
    public void r5sSettings() throws Exception {
        prefs().edit().putInt("goalStep", 10000).commit();
        connect();
        // no saved profile: 170 cm, 50 kg, sex "1" (0), age 20
        command(1, 0, "68 04 04 00 00 14 AA 32 60 16", 0x84, 0);
        command(36, 0, "68 02 03 00 01 00 00 6E 16", 0x82, 1, 0);
        command(36, 1, "68 02 03 00 01 00 01 6F 16", 0x82, 1, 0);
        command(76, 0, "68 02 03 00 01 06 01 75 16", 0x82, 1, 6);
        command(76, 1, "68 02 03 00 01 06 00 74 16", 0x82, 1, 6);
        command(51, 1, "68 05 03 00 00 06 01 77 16", 0x85, 0);
        command(51, 0, "68 05 03 00 00 06 00 76 16", 0x85, 0);
        command(56, 1, "68 14 08 00 01 00 01 00 08 00 14 1E C0 16", 0x94, 0);
        command(56, 0, "68 14 08 00 01 00 00 00 08 00 14 1E BF 16", 0x94, 0);
        command(20, 0, "68 02 03 00 01 04 01 73 16", 0x82, 1, 4);
        command(21, 0, "68 02 03 00 01 04 00 72 16", 0x82, 1, 4);
        command(24, 0, "68 2A 03 00 05 4B 73 58 16", 0xaa, 5);
        send(band, 3, 0, null);
        assertTrue(next("68 20 04 00") != null);
        answer(0xa0, 0);
        int count = got.size();
        for (int what : new int[]{12, 13, 15, 16, 23, 35, 41, 46, 75}) {
            send(band, what, 0, null);
        }
        assertEquals(count, got.size());
        send(band, 9, 0, null);
        assertEquals(9, last().what);
        assertEquals(10000, last().arg1);
    }

    @Test
    public void r5sData() throws Exception {
        connect();
        command(2, 0, "68 03 00 00 6B 16", 0x83, 55);
        assertEquals(2, last().what);
        assertEquals(55, last().arg1);

        // steps: a frame with a bad checksum is dropped, the query resent; junk before 0x68 is skipped
        send(band, 11, 0, null);
        assertEquals("68 06 01 00 00 6F 16", next("68 06"));
        byte[] steps = frame(0x86, 0, 1, 0xD0, 0x07, 0, 0, 90, 0, 0, 0, 0xF4, 0x01, 0, 0, 0);
        byte[] bad = steps.clone();
        bad[19]++;
        int count = got.size();
        feed(bad);
        assertEquals(count, got.size());
        idle(1200);
        assertEquals("68 06 01 00 00 6F 16", next("68 06"));
        feed(concat(bytes(0x11, 0x16), Arrays.copyOf(steps, 9)));
        feed(Arrays.copyOfRange(steps, 9, steps.length));
        assertEquals(11, last().what);
        BandStepInfo s = (BandStepInfo) last().getData().getSerializable("stepInfo");
        assertEquals(2000, s.getSteps());
        assertEquals(90.0, s.getCalories(), 0);
        assertEquals(500, s.getDistance());

        // step monitor: each query written asks for the next one a second later, until 8
        send(band, 7, 0, null);
        for (int i = 0; i < 3; i++) {
            assertEquals("68 06 01 00 00 6F 16", next("68 06"));
            feed(steps);
            if (i == 1) {
                send(band, 8, 0, null);
            }
            idle(1000);
        }
        assertNull(next("68 06"));

        // sleep today (0xa6, kind 2): 0xA5 = deep, deep, light, light (10 minutes each)
        send(band, 14, 0, null);
        String q = next("68 26 04 00");
        int[] sleep = new int[19];
        Arrays.fill(sleep, 0xFF);
        for (int i = 0; i < 3; i++) {
            sleep[i] = Integer.parseInt(q.substring(12 + 3 * i, 14 + 3 * i), 16);
        }
        sleep[3] = 2;
        sleep[4] = 0xA5;
        answer(0xa6, sleep);
        assertEquals(14, last().what);
        SleepInfo info = (SleepInfo) last().obj;
        assertEquals(40, info.getTotalSleep());
        assertEquals(20, info.getDepthSleep());
        send(band, 14, 0, null);
        next("68 26 04 00");
        sleep[4] = 0xFF;
        answer(0xa6, sleep);
        assertEquals(14, last().what);
        assertNull(last().obj);

        // heart rate of the day: one packet per started three hours, 36 samples, 255 = none
        send(band, 22, 0, null);
        count = got.size();
        int packets = 0;
        for (String request; (request = next("68 26 06 00")) != null; packets++) {
            int[] data = new int[184];
            Arrays.fill(data, 70);
            data[3] = 3;
            data[5] = Integer.parseInt(request.substring(27, 29), 16);
            data[6] = 255;
            answer(0xa6, data);
        }
        if (packets > 0) {
            assertEquals(22, last().what);
            List<Integer> rates = ((HeartRateInfo) last().obj).getMeasureData();
            assertEquals(288, rates.size());
            assertEquals(Arrays.asList(0, 70), rates.subList(0, 2));
        } else {
            assertEquals(count, got.size());                 // 00:00: no packet to ask for
        }

        command(17, 0, "68 06 01 00 01 70 16", 0x86, 1);
        notify(gatt, hr.getCharacteristic(uuid("2A37")), bytes(0, 0xB4));
        assertEquals(17, last().what);
        assertEquals(180, last().arg1);
        command(18, 0, "68 06 01 00 02 71 16", 0x86, 2);
        command(4, 0, "68 13 01 00 00 7C 16", 0x93, 0);
        command(5, 0, "68 13 01 00 01 7D 16", 0x93, 1);

        // blood pressure uploads are acknowledged; shown while monitoring; today's last record wins
        int now = (int) (System.currentTimeMillis() / 1000) + 28800, before = now - 86400;
        send(band, 25, 0, null);
        answer(0xaa, 0, now, now >> 8, now >> 16, now >> 24, 80, 120, 0, 0, 0, 0);
        assertEquals("68 2A 01 00 00 93 16", next("68 2A"));
        assertEquals(25, last().what);
        assertEquals(80, last().arg1);
        assertEquals(120, last().arg2);
        answer(0xaa, 0, now, now >> 8, now >> 16, now >> 24, 85, 125, 0, 0, 0, 0,
                before, before >> 8, before >> 16, before >> 24, 90, 140, 0, 0, 0, 0);
        assertEquals(85, last().arg1);
        assertEquals(125, last().arg2);
        send(band, 26, 0, null);
        count = got.size();
        answer(0xaa, 0, now, now >> 8, now >> 16, now >> 24, 81, 121, 0, 0, 0, 0);
        assertEquals(count, got.size());
    }

    @Test
    public void r5sBandInitiatedFrames() throws Exception {
        connect();
        answer(0xa6, 5, 6, 7, 1);                  // an unasked day upload is echoed back
        assertEquals("68 26 04 00 05 06 07 01 A5 16", next("68 26"));
        answer(0xad, 1);                            // the band asks for the goals
        assertEquals("68 2D 0B 00 01 40 1F 00 00 E0 01 00 00 00 16 F7 16", next("68 2D"));
        answer(0xb3, 0);                            // the band sets its message length
        assertEquals("68 33 04 00 01 00 02 00 A2 16", next("68 33"));
        // the battery query is not answered: after three resends the reply is -1
        send(band, 2, 0, null);
        for (int i = 0; i < 40 && (got.isEmpty() || last().what != 2); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertEquals(2, last().what);
        assertEquals(-1, last().arg1);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
