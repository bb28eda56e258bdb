/*
 * Tests, under Robolectric, the Bluetooth plumbing the screens use. It covers BTScanUtil's paired
 * band-and-sensor scan, its scan for one kind of device and its alive check. It also covers
 * BandManager's mapping from device names to band services and messengers, and the rebinding of a
 * running band service when MainActivity starts again. Each test feeds simulated advertisements
 * through advertise and advances the main looper with idle, so timeouts and callbacks fire in a
 * fixed order.
 */
package com.quasanor.VRSport.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Messenger;

import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.service.FITBandConnectService;
import com.quasanor.VRSport.service.R5SBandConnectService;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BTScanUtil;
import com.quasanor.VRSport.util.BandManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device plumbing the screens use: BTScanUtil, BandManager, BluetoothUtil (through BTConnectUtil). */
public class DevicePlumbingTest extends DeviceTestCase {
    @Test
    public void scanForBandAndSensor() {
        BluetoothDevice band = device("FIT-01", "AA:BB:CC:DD:EE:01"), otherBand = device("R5S-09", "AA:BB:CC:DD:EE:09");
        BluetoothDevice sensorC = device("QiDongC-1", "AA:BB:CC:DD:EE:20"), sensorE = device("QiDongE-1", "AA:BB:CC:DD:EE:21");
        BluetoothDevice sensorD = device("QiDongD-1", "AA:BB:CC:DD:EE:10"), otherD = device("QiDongD-2", "AA:BB:CC:DD:EE:12");
        List<BluetoothDevice> found = new ArrayList<>();
        BTScanUtil util = new BTScanUtil();
        // The callback gets the chosen band and sensor together, so found lists them as band
        // first, then sensor.
        util.setDeviceCallback((b, s) -> found.addAll(Arrays.asList(b, s)));

        // none saved: the first band and the first accepted sensor end the scan at once
        util.startScanForDevice((byte) 0, null, null);
        assertTrue(BandManager.getInstance().isScanning());
        // Type 0 does not accept QiDongC sensors, so sensorC is passed over and sensorD is the
        // sensor that ends the scan together with the band.
        advertise(sensorC, band, sensorD);
        assertEquals(Arrays.asList(band, sensorD), found);
        // 3000 ms runs past the scan's time limit, after which BandManager no longer reports a
        // scan.
        idle(3000);
        assertFalse(BandManager.getInstance().isScanning());
        assertEquals(2, found.size());                          // the timeout adds nothing

        // saved ones not seen: on timeout the first other band and sensor of the kind stand in
        found.clear();
        // Neither saved address is advertised, so nothing is reported before the timeout. Then
        // otherBand, the first band seen, and otherD, the first QiDongD seen, stand in, while
        // sensorE and FIT-03 are passed over.
        util.startScanForDevice((byte) 0, "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:10");
        advertise(otherBand, sensorE, otherD, device("FIT-03", "AA:BB:CC:DD:EE:03"));
        assertTrue(found.isEmpty());
        idle(3000);
        assertEquals(Arrays.asList(otherBand, otherD), found);
        // type 3 takes QiDongE sensors and skips QiDongD ones; a saved band seen wins over others
        found.clear();
        // The saved sensor EE:99 never appears, so sensorE stands in. The saved band EE:01 is
        // chosen even though otherBand was advertised before it.
        util.startScanForDevice((byte) 3, "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:99");
        advertise(otherBand, band, otherD, sensorE);
        idle(3000);
        assertEquals(Arrays.asList(band, sensorE), found);
    }

    @Test
    public void scanByKindAndAliveCheck() {
        BluetoothDevice band = device("R5S-02", "AA:BB:CC:DD:EE:02"), sensorD = device("QiDongD-1", "AA:BB:CC:DD:EE:10");
        BluetoothDevice sensorE = device("QiDongE-1", "AA:BB:CC:DD:EE:21"), sensorC = device("QiDongC-1", "AA:BB:CC:DD:EE:20");
        List<String> seen = new ArrayList<>();
        BTScanUtil util = new BTScanUtil();
        util.setOneDeviceCallback((type, d) -> seen.add(type + d.getName()));
        util.setScanFinishCallback(type -> seen.add("done" + type));
        // The first scan reports only the band, tagged 1, and the second reports only the QiDongE
        // sensor, tagged 0. Each ends with one finish call carrying the same tag once its 1000 ms
        // pass.
        util.startScan(1000, (byte) 0, (byte) 1);
        advertise(sensorD, band);
        idle(1000);
        util.startScan(1000, (byte) 3, (byte) 0);
        advertise(band, sensorC, sensorD, sensorE);
        idle(1000);
        assertEquals(Arrays.asList("1R5S-02", "done1", "0QiDongE-1", "done0"), seen);

        List<Boolean> alive = new ArrayList<>();
        util.setAliveCallback(alive::add);
        // EE:10 is advertised twice within the window, yet only one true is recorded. The later
        // check for the unseen EE:99 records false when its 2000 ms end.
        util.checkDeviceAlive(2000, "AA:BB:CC:DD:EE:10");
        advertise(band, sensorD, sensorD);
        idle(2000);
        util.checkDeviceAlive(2000, "AA:BB:CC:DD:EE:99");
        advertise(band, sensorD);
        idle(2000);
        assertEquals(Arrays.asList(true, false), alive);
    }

    @Test
    public void bandServicesByNameAndRebindAtLaunch() throws Exception {
        BandManager manager = BandManager.getInstance();
        assertEquals(FITBandConnectService.class, manager.getBandServiceClass("FIT-01"));
        assertEquals(R5SBandConnectService.class, manager.getBandServiceClass("R5S-02"));
        // A sensor's name maps to no band service.
        assertNull(manager.getBandServiceClass("QiDongD-1"));
        assertNull(manager.getBandMessenger());

        // a band service that runs is bound again when MainActivity starts anew
        MainActivity first = startApp();
        new BTConnectUtil((byte) 1, first).connect("FIT-01", "AA:BB:CC:DD:EE:01", ok -> { });
        idle(50);
        assertTrue(FITBandConnectService.serviceRunning);
        // With only the FIT service bound, the current band messenger is FIT's.
        assertEquals(manager.getBandMessenger("FIT-01"), manager.getBandMessenger());
        assertNull(manager.getBandMessenger("R5S-02"));
        Messenger before = manager.getBandMessenger("FIT-01");
        startApp();
        idle(50);
        // The two assertions together mean a different Messenger object, one that Messenger.equals
        // still matches because it targets the same binder.
        assertNotSame(before, manager.getBandMessenger("FIT-01"));  // a new binding
        assertEquals(before, manager.getBandMessenger("FIT-01"));   // to the same service
        assertNull(manager.getBandMessenger("R5S-02"));
        // Rebinding alone leaves the band counted as not connected and the device type at 0.
        assertFalse(manager.isBandConnected());
        assertEquals(0, manager.getDeviceType());
    }

    @Test
    public void bandServiceTurnsBluetoothOn() throws Exception {
        // Bluetooth starts off here, so the GATT connection that waitFor watches for can only open
        // after the service has enabled the adapter.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice dev = device("R5S-02", "AA:BB:CC:DD:EE:02");
        new BTConnectUtil((byte) 1, startApp()).connect("R5S-02", "AA:BB:CC:DD:EE:02", ok -> { });
        waitFor(() -> !shadowOf(dev).getBluetoothGatts().isEmpty());
        assertTrue(adapter.isEnabled());
    }
}
