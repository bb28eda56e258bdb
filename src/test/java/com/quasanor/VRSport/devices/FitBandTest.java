/*
 * Tests FIT band support end to end against a simulated FitBand peer. connect() goes through
 * BTConnectUtil, takes the band service's Messenger from BandManager and registers a recording
 * client with message -1. After that the tests send numbered messages and compare either the hex
 * frames the app wrote (writes) or the replies collected in got. frame() plays the band's answers
 * as notifications on its notify characteristic. Every test except caltenexParserRules calls
 * connect() first, because band, gatt, writes and the client are only set there.
 */
package com.quasanor.VRSport.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import com.caltenex.ble.conn.command.AlarmParser;
import com.caltenex.ble.conn.parser.SleepDataParser;
import com.caltenex.ble.conn.parser.SportDataParser;
import com.caltenex.ble.conn.queue.CommandPacket;
import com.caltenex.ble.conn.queue.CommandQueue;
import com.caltenex.ble.upgrade.UpgradePaths;
import com.caltenex.ble.upgrade.transfer.Crc16;
import com.google.gson.Gson;
import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BandManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FIT bands (#113) through the caltenex SDK (#127 link, #128 commands, #129 data, #131 firmware transfer). */
public class FitBandTest extends DeviceTestCase {
    static final String NAME = "FIT-01", ADDR = "AA:BB:CC:DD:EE:01";
    FitBand fit;
    /**
     * The same list object as fit.written, so it grows as the app writes and a saved size marks a
     * point in time.
     */
    List<String> writes;
    BluetoothGatt gatt;
    Messenger band, me;
    BTConnectUtil util;

    /** The user connects the band as the screens do (BTConnectUtil); the service is then a client's. */
    List<Boolean> connect() throws Exception {
        // The third argument is the battery level the band reports, which fitBandLink expects to
        // find in the connect broadcast.
        fit = new FitBand(NAME, ADDR, 80);
        writes = fit.written;
        List<Boolean> results = new ArrayList<>();
        util = new BTConnectUtil((byte) 1, startApp());
        util.connect(NAME, ADDR, results::add);
        // Lets the service start and open its GATT connection before the band is made to answer.
        idle(50);
        bandComesUp();
        band = BandManager.getInstance().getBandMessenger(NAME);
        me = client();
        // Message -1 with replyTo registers that Messenger as a client. fitBandLink shows that a
        // second registration is not counted twice, and that -2 removes the client.
        send(band, -1, 0, me);
        return results;
    }

    /** The band accepts the connection; the app's writes are recorded. */
    void bandComesUp() {
        // The system Bluetooth manager is told the device is GATT-connected before the band comes
        // into range.
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, fit.device);
        fit.comeInRange();
        // Read after comeInRange, since a reconnect opens a new gatt.
        gatt = fit.gatt;
    }

    /** The band answers with a frame FE EA 10 len cmd content on its notify characteristic. */
    void frame(int cmd, int... content) {
        // One frame may be split into several packets, and each notify idles 20 ms so the service
        // can handle it.
        for (byte[] packet : FitBand.packets(cmd, content)) {
            notify(gatt, fit.notify, packet);
        }
    }

    void assertSteps(int what, int steps, double calories, int distance) {
        assertEquals(what, last().what);
        // The step info travels in the message's data bundle under "stepInfo", and calories must
        // match exactly.
        BandStepInfo s = (BandStepInfo) last().getData().getSerializable("stepInfo");
        assertEquals(steps, s.getSteps());
        assertEquals(calories, s.getCalories(), 0);
        assertEquals(distance, s.getDistance());
    }

    @Test
    public void fitBandLink() throws Exception {
        listen("com.quasanor.VRSport.action.BandConnect");
        List<Boolean> results = connect();
        assertEquals(Arrays.asList(true), results);
        assertEquals(80, casts.get(casts.size() - 1).getInt("battery"));
        assertEquals(NAME, prefs().getString("BTBandName", null));
        assertEquals(ADDR, prefs().getString("BTBandAddress", null));
        BandManager manager = BandManager.getInstance();
        assertTrue(manager.isBandConnected());
        assertEquals(1, manager.getDeviceType());
        assertEquals(band, manager.getBandMessenger());
        // The band is already connected, so the callback fires before any idle.
        util.connect(NAME, ADDR, results::add);                     // already connected: at once
        assertEquals(Arrays.asList(true, true), results);
        // Registering me a second time still yields a single reply to the battery query (2).
        send(band, -1, 0, me);                                      // a client is registered once
        send(band, 2, 0, null);
        assertEquals(1, got.size());
        send(band, -2, 0, me);
        send(band, 2, 0, null);
        assertEquals(1, got.size());

        // Message -3 disconnects: the callback gets false and the last broadcast carries isConnect
        // false.
        send(band, -3, 0, null);
        ShadowBluetoothManager.reset();
        assertFalse(manager.isBandConnected());
        assertEquals(Arrays.asList(true, true, false), results);
        assertFalse(casts.get(casts.size() - 1).getBoolean("isConnect"));

        // connecting again goes to the bound service (-4), which opens a new connection
        int gatts = shadowOf(fit.device).getBluetoothGatts().size();
        util.connect(NAME, ADDR, results::add);
        idle(50);
        // A reconnect opens exactly one new GATT connection.
        assertEquals(gatts + 1, shadowOf(fit.device).getBluetoothGatts().size());
        bandComesUp();
        assertEquals(Arrays.asList(true, true, false, true), results);
    }

    @Test
    public void fitCommandPackets() throws Exception {
        // The profile frame is checked against these values. Weight 65.5 becomes 0x41 (65), height
        // 175.9 becomes 0xAF (175), sex "2" becomes 01 and age 30 becomes 0x1E.
        prefs().edit().putFloat("weightFloat", 65.5f).putFloat("heightFloat", 175.9f)
                .putString("sex", "2").putString("age", "30").commit();
        connect();
        // Each row holds what, arg1 and the expected frame. The fourth byte of each frame is its
        // total length, for example 09 for the nine-byte profile frame. A null frame means the
        // message must write nothing.
        Object[][] table = {
                {1, 0, "FE EA 10 09 12 41 AF 01 1E"}, {4, 0, "FE EA 10 05 61"}, {9, 0, "FE EA 10 05 26"},
                {12, 0, "FE EA 10 06 33 01"}, {13, 0, "FE EA 10 06 33 02"}, {14, 0, "FE EA 10 05 32"},
                {15, 0, "FE EA 10 06 33 03"}, {16, 0, "FE EA 10 06 33 04"}, {17, 0, "FE EA 10 06 68 01"},
                {18, 0, "FE EA 10 06 68 00"}, {20, 0, "FE EA 10 06 1F 01"}, {21, 0, "FE EA 10 06 1F 00"},
                {22, 0, "FE EA 10 06 35 00"}, {23, 0, "FE EA 10 06 35 04"}, {24, 0, null},
                {25, 0, "FE EA 10 08 69 FF FF FF"}, {26, 0, "FE EA 10 08 69 00 00 00"}, {35, 0, "FE EA 10 05 27"},
                {36, 0, "FE EA 10 06 17 00"}, {36, 2, "FE EA 10 06 17 01"}, {41, 3, "FE EA 10 06 19 03"},
                {41, 5, "FE EA 10 06 19 01"}, {46, 1, "FE EA 10 06 14 01"}, {46, 7, "FE EA 10 06 14 00"},
                {51, 0, "FE EA 10 06 18 00"}, {51, 3, "FE EA 10 06 18 01"}, {56, 0, "FE EA 10 06 1D 00"},
                {56, 1, "FE EA 10 06 1D 01"}, {76, 0, "FE EA 10 06 1B 00"}, {76, 1, "FE EA 10 06 1B 01"}};
        for (Object[] row : table) {
            int before = writes.size();
            send(band, (Integer) row[0], (Integer) row[1], null);
            // A null row must leave the write count unchanged, and every other row must add
            // exactly one write.
            assertEquals("what " + row[0], row[2] == null ? before : before + 1, writes.size());
            if (row[2] != null) {
                assertEquals("what " + row[0], row[2], writes.get(writes.size() - 1));
            }
        }
        send(band, 3, 0, null);
        String time = writes.get(writes.size() - 1);
        // The set-time frame depends on the clock, so only its header and last byte are compared.
        assertTrue(time, time.startsWith("FE EA 10 0A 31") && time.endsWith(" 08"));
    }

    @Test
    public void fitBandData() throws Exception {
        connect();
        BluetoothGattCharacteristic sport = fit.sport, hrm = fit.hrm;
        // Three-byte big-endian fields: 00 03 E8 gives 1000 steps, 00 00 32 gives 50 calories and
        // 00 03 20 gives 800 distance. Query 7 reads them and the reply is message 11.
        sport.setValue(bytes(0, 0x03, 0xE8, 0, 0, 50, 0, 0x03, 0x20));
        send(band, 7, 0, null);
        assertSteps(11, 1000, 50, 800);
        // A notification on the sport characteristic produces message 11 by itself, without a
        // query.
        notify(gatt, sport, bytes(0, 0, 5, 0, 0, 0, 0, 0, 9));     // a zero field zeroes all three
        assertSteps(11, 0, 0, 0);
        send(band, 12, 0, null);
        // After the 01 marker: 00 07 D0 gives 2000 steps, 00 00 5A gives 90 and 00 05 DC gives
        // 1500.
        frame(0x33, 1, 0, 0x07, 0xD0, 0, 0, 90, 0, 0x05, 0xDC);
        assertSteps(12, 2000, 90, 1500);
        send(band, 13, 0, null);
        frame(0x33, 2, 0, 0, 10, 0, 0, 1, 0, 0, 8);
        assertSteps(13, 10, 1, 8);

        // sleep: 23:00 deep until 01:30, light until 06:00, then awake (total leaves awake out)
        send(band, 14, 0, null);
        // 23:00 to 01:30 is 150 deep minutes and 01:30 to 06:00 is 270 light ones, so the total is
        // 420.
        frame(0x32, 2, 23, 0, 1, 1, 30, 0, 6, 0);
        assertEquals(14, last().what);
        SleepInfo sleep = (SleepInfo) last().obj;
        assertEquals(420, sleep.getTotalSleep());
        assertEquals(150, sleep.getDepthSleep());
        assertEquals(270, sleep.getShallowSleep());
        send(band, 15, 0, null);
        frame(0x33, 3, 0, 22, 0);                       // no sleep segment: null
        assertEquals(15, last().what);
        assertNull(last().obj);
        send(band, 16, 0, null);
        frame(0x33, 4, 1, 22, 0, 0, 23, 0);
        assertEquals(16, last().what);
        assertEquals(60, ((SleepInfo) last().obj).getShallowSleep());

        // heart rate: 2A37 notifications (unsigned above 127) and 0x68 frames
        send(band, 17, 0, null);
        notify(gatt, hrm, bytes(0, 72, 0, 0));
        assertEquals(72, last().arg1);
        // 0x9C is read as 156, not as -100.
        notify(gatt, hrm, bytes(0, 0x9C, 0, 0));
        assertEquals(156, last().arg1);
        // An 0x68 frame reports heart rate as message 17 without a 2A37 notification.
        frame(0x68, 80);
        assertEquals(17, last().what);
        assertEquals(80, last().arg1);
        // measured history (0x34): head and body packets each ask for the next one
        frame(0x34, 0, 0x5F, 0x5E, 0x10, 0, 70, 71);
        assertEquals("FE EA 10 05 34", writes.get(writes.size() - 1));

        // 24 h heart rate: packets 0-3 today, 4-7 yesterday, 72 samples each; above 200 is no reading
        for (int what : new int[]{22, 23}) {
            send(band, what, 0, null);
            for (int p = what == 22 ? 0 : 4, end = p + 4; p < end; p++) {
                assertEquals("FE EA 10 06 35 0" + p, writes.get(writes.size() - 1));
                int[] content = new int[73];
                Arrays.fill(content, 60);
                content[0] = p;
                content[1] = 250;
                frame(0x35, content);
            }
            assertEquals(what, last().what);
            List<Integer> rates = ((HeartRateInfo) last().obj).getMeasureData();
            assertEquals(288, rates.size());
        }
        List<Integer> yesterday = ((HeartRateInfo) last().obj).getMeasureData();
        // Each packet's first sample is 250, which is above 200 and so becomes 0, while the second
        // sample keeps its 60.
        assertEquals(Arrays.asList(0, 60), yesterday.subList(0, 2));

        // blood pressure (0x69): diastolic, systolic; other lengths are not read
        send(band, 25, 0, null);
        // The content after 00 is 120 then 80, and the reply puts 80 in arg1 and 120 in arg2.
        frame(0x69, 0, 120, 80);
        assertEquals(25, last().what);
        assertEquals(80, last().arg1);
        assertEquals(120, last().arg2);
        int count = got.size();
        // Content two bytes long gives no reply.
        frame(0x69, 0, 130);
        assertEquals(count, got.size());

        // Query 2 reads the battery characteristic, which is set to 75 here.
        fit.battery.setValue(bytes(75));
        send(band, 2, 0, null);
        assertEquals(2, last().what);
        assertEquals(75, last().arg1);
        send(band, 9, 0, null);
        // 0x1F40 is read as 8000.
        frame(0x26, 0, 0x1F, 0x40);
        assertEquals(9, last().what);
        assertEquals(8000, last().arg1);
        send(band, 35, 0, null);
        frame(0x27, 1);
        assertEquals(35, last().what);
        assertEquals(1, last().arg1);
    }

    @Test
    public void firmwareTransfer() throws Exception {
        connect();
        // 130 bytes in blocks of 64 give blocks 0 and 1 full and block 2 of two bytes.
        byte[] image = new byte[130];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        // The transfer reads the image from this fixed path, so it must exist before the band
        // asks.
        File file = new File(UpgradePaths.firmwarePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);

        int before = writes.size();
        frame(0x63, 0, 0);                         // opens the file
        assertEquals(before, writes.size());
        // The band's request for block 0 is answered with FF FF, a CRC-16 with seed 65258, the
        // length 0x40 and the 64 bytes. These go out in 20-byte writes that are joined back here.
        frame(0x63, 0, 0);                         // block 0 in 20-byte writes
        String block = String.join(" ", writes.subList(before, writes.size()));
        byte[] crc = Crc16.compute(Arrays.copyOf(image, 64), 65258);
        assertEquals("FF FF " + hex(crc) + " 40 " + hex(Arrays.copyOf(image, 64)), block);
        frame(0x63, 0, 2);                         // the short last block
        crc = Crc16.compute(bytes(128, 129), 65258);
        assertEquals("FF FF " + hex(crc) + " 02 80 81", writes.get(writes.size() - 1));
        // With block 3 past the end, the reply is the length frame, whose 00 00 00 82 is 130.
        frame(0x63, 0, 3);                         // past the end: the length again
        assertEquals("FE EA 10 09 63 00 00 00 82", writes.get(writes.size() - 1));

        // FFFF ends it with the band's CRC of the file: a wrong one is refused and the length resent
        crc = Crc16.compute(image, 65258);
        before = writes.size();
        // The CRC's first byte is flipped.
        frame(0x63, 0xFF, 0xFF, crc[0] ^ 1, crc[1]);
        assertEquals(Arrays.asList("FE EA 10 09 63 FF FF FF FF", "FE EA 10 09 63 00 00 00 82"),
                writes.subList(before, writes.size()));
        frame(0x63, 0xFF, 0xFF, crc[0], crc[1]);
        // A matching CRC is answered with zeros in place of the length.
        assertEquals("FE EA 10 09 63 00 00 00 00", writes.get(writes.size() - 1));
    }

    @Test
    public void caltenexParserRules() {
        // Three bytes are too short to hold the sport fields, so the parser returns null.
        assertNull(new SportDataParser().parseSportData(bytes(0, 1, 2)));
        // A sleep payload of two bytes yields no sleep details.
        assertNull(new SleepDataParser().parseSleepData(bytes(2, 23), true).getSleepDetails());
        // alarms, 8 bytes each: status 1 repeats daily (127), 0 never, others as byte 7; count 1 = on
        assertEquals("[{\"id\":1,\"hour\":7,\"minute\":30,\"repeat\":127,\"enabled\":true},"
                        + "{\"id\":2,\"hour\":8,\"minute\":0,\"repeat\":0,\"enabled\":false},"
                        + "{\"id\":3,\"hour\":9,\"minute\":5,\"repeat\":21,\"enabled\":true}]",
                new Gson().toJson(AlarmParser.parseAlarms(bytes(1, 1, 1, 7, 30, 0, 0, 0, 2, 0, 0, 8, 0, 0, 0, 9,
                        3, 1, 2, 9, 5, 0, 0, 21))));
        // past 20 queued commands, a new one goes in at place 20, ahead of the later ones
        CommandQueue queue = new CommandQueue();
        for (int i = 0; i < 21; i++) {
            queue.enqueue(new CommandPacket(0, bytes(i)));
        }
        CommandPacket late = new CommandPacket(0, bytes(99));
        queue.enqueue(late);
        for (int i = 0; i < 19; i++) {
            queue.dequeue();
        }
        assertEquals(late, queue.peek());
    }
}
