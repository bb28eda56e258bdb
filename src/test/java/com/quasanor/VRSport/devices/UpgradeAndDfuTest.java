/*
 * Checks the firmware upgrade check against a local HTTP server reached through a TLS tunnel, the
 * DFU device finders against Robolectric's shadow scanners, Gson parsing of the firmware image
 * manifest, and two SDK services. The upgrade test redirects the https.proxyPort system property
 * to the tunnel and puts the old value back in finally, so later tests see the original setting.
 * Finders block while scanning, so find runs them on a separate thread while the test thread feeds
 * scan results into the registered callbacks. UpgradeListener callbacks are turned into strings in
 * a list, so whole call sequences can be compared by index.
 */
package com.quasanor.VRSport.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import com.caltenex.ble.conn.bean.DeviceInfo;
import com.caltenex.ble.conn.listener.UpgradeListener;
import com.caltenex.ble.nrf.dfu.internal.model.FirmwareImages;
import com.caltenex.ble.nrf.dfu.internal.scan.DeviceFinder;
import com.caltenex.ble.nrf.dfu.internal.scan.LegacyDeviceFinder;
import com.caltenex.ble.nrf.dfu.internal.scan.LollipopDeviceFinder;
import com.caltenex.ble.upgrade.UpgradePaths;
import com.caltenex.ble.upgrade.check.UpgradeChecker;
import com.caltenex.ble.upgrade.transfer.UpgradeManager;
import com.google.gson.Gson;
import com.jaldero.sdk.band.Ble.BluetoothLeService;
import com.jaldero.sdk.band.Ble.UpdateService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import vrsport.server.TlsTunnel;

/** #130 upgrade check, #132 DFU device finder and images, #136 the jaldero services as written. */
public class UpgradeAndDfuTest extends DeviceTestCase {

    @Test
    public void upgradeCheckAsksTheVendor() throws Exception {
        // One entry per request to the local server: Host header, path, a space, then the form
        // body.
        List<String> forms = new ArrayList<>();
        // A one-element array lets the handler lambda read a reply the test replaces later with
        // code 1.
        String[] reply = {"{\"code\":0,\"version\":\"MOY-NM2-1.2.0\",\"md5\":\"a1\",\"log\":\"fixes\",\"url\":\"/fw.bin\"}"};
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer vendor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        vendor.createContext("/", ex -> {
            forms.add(ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        vendor.start();
        TlsTunnel tls = new TlsTunnel(vendor.getAddress().getPort());     // the vendor is asked over https
        String appServer = System.getProperty("https.proxyPort");
        // Requests using the https.proxyPort property now reach the tunnel, which forwards them to
        // the local server.
        System.setProperty("https.proxyPort", String.valueOf(tls.port()));
        try {
            List<String> heard = new ArrayList<>();
            UpgradeListener listener = listener(heard::add);
            UpgradeChecker.getInstance().checkUpgrade("", listener);       // no version: nothing asked
            UpgradeChecker.getInstance().checkUpgrade("MOY-NM2-1.1.0", listener);
            // The check answers on another thread; this waits for the first callback.
            waitFor(() -> !heard.isEmpty());
            // The reply's version and log come back as filePath and datPath, shown through the
            // Gson form of DeviceInfo.
            assertEquals("{\"filePath\":\"MOY-NM2-1.2.0\",\"datPath\":\"fixes\"}", heard.get(0));
            // One request only: the empty version sent earlier asked nothing.
            assertEquals(1, forms.size());
            assertTrue(forms.get(0), forms.get(0).startsWith("api.ble-vendor.example/iot/upgrade "));
            // The form carries the token and the version being checked.
            assertTrue(forms.get(0), forms.get(0).contains("token=111111") && forms.get(0).contains("version=MOY-NM2-1.1.0"));
            new File(UpgradePaths.firmwarePath).delete();                   // not downloaded yet:
            UpgradeManager.getInstance().resume();                          // the transfer reports to the same listener
            assertEquals("error", heard.get(1));
            reply[0] = "{\"code\":1}";                                      // nothing newer
            UpgradeChecker.getInstance().checkUpgrade("MOY-NM2-1.2.0", listener);
            // A reply with code 1 is reported through onConnected, recorded as "connected".
            waitFor(() -> heard.size() == 3);
            assertEquals("connected", heard.get(2));
        } finally {
            System.setProperty("https.proxyPort", appServer);
            tls.stop();
            vendor.stop(0);
        }
    }

    /**
     * Records only the connected, device-info and error callbacks; version, progress and
     * completion are ignored.
     */
    static UpgradeListener listener(Consumer<String> heard) {
        return new UpgradeListener() {
            public void onConnected() {
                heard.accept("connected");
            }

            public void onDeviceInfo(DeviceInfo info) {
                // Gson writes DeviceInfo's fields by name, which is the JSON compared in the
                // upgrade test.
                heard.accept(new Gson().toJson(info));
            }

            public void onVersionReceived(String version) {
            }

            public void onUpgradeProgressChanged(int progress, float speed) {
            }

            public void onUpgradeError(int type, String message) {
                heard.accept("error");
            }

            public void onUpgradeCompleted() {
            }
        };
    }

    /** The finder blocks while it scans; the test advertises from here. */
    CompletableFuture<String> find(DeviceFinder finder, String address) {
        CompletableFuture<String> found = new CompletableFuture<>();
        // findDeviceAddress blocks until a matching advertisement or its own end, so it runs off
        // the test thread and its return value completes the future.
        new Thread(() -> found.complete(finder.findDeviceAddress(address))).start();
        return found;
    }

    @Test
    public void dfuFinderTakesTheAddressOrTheNextOne() throws Exception {
        // the DFU bootloader may advertise at the address + 1 (FF wraps to 00)
        CompletableFuture<String> found = find(new LollipopDeviceFinder(), "AA:BB:CC:DD:EE:FF");
        // Scan results can only be fed once the finder has registered its callback with the shadow
        // scanner.
        waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // EE:01 is neither the address nor the address plus one and is passed over; EE:00 is FF
        // plus one, wrapped.
        for (String a : new String[]{"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:00"}) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(a), null, -40, 0));
        }
        // get blocks until the finder thread returns its answer.
        assertEquals("AA:BB:CC:DD:EE:00", found.get());

        // For EE:0A the next address would be EE:0B, so EE:0C is passed over and the exact EE:0A
        // match is returned.
        found = find(new LegacyDeviceFinder(), "AA:BB:CC:DD:EE:0A");
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback le = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        le.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:0C"), -40, null);
        le.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:0A"), -40, null);
        assertEquals("AA:BB:CC:DD:EE:0A", found.get());
    }

    @Test
    public void dfuImagesPickTheFirstCombinedSet() {
        Gson gson = new Gson();
        // bootloader_application has only a bin file; softdevice_application has both bin and dat.
        FirmwareImages images = gson.fromJson("{\"bootloader_application\":{\"bin_file\":\"ba.bin\"},"
                + "\"softdevice_application\":{\"bin_file\":\"sa.bin\",\"dat_file\":\"sa.dat\"}}", FirmwareImages.class);
        assertTrue(images.hasImages());
        // The selection lands on softdevice_application, whose dat file is sa.dat.
        assertEquals("sa.dat", images.getSelectedFiles().getDatFile());
        // Neither entry here has a dat file, so no set is selected, yet the sizes of
        // softdevice_bootloader are still parsed.
        images = gson.fromJson("{\"application\":{\"bin_file\":\"a.bin\"},"
                + "\"softdevice_bootloader\":{\"bin_file\":\"sb.bin\",\"sd_size\":1024,\"bl_size\":512}}", FirmwareImages.class);
        assertEquals(false, images.hasImages());
        assertNull(images.getSelectedFiles());
        assertEquals(1024, images.getSoftdeviceBootloaderInfo().getSdSize());
    }

    @Test
    public void jalderoServicesAsWritten() {
        // Robolectric builds the service and runs onCreate without starting it through a context.
        BluetoothLeService le = Robolectric.buildService(BluetoothLeService.class).create().get();
        assertNull(le.onBind(new Intent()));
        // onStartCommand asks to be restarted if killed, and with a null intent it still returns
        // START_STICKY.
        assertEquals(android.app.Service.START_STICKY, le.onStartCommand(null, 0, 1));
        // A local subclass gives the test access to the protected onHandleIntent.
        class Template extends UpdateService {
            void handle(Intent intent) {
                onHandleIntent(intent);
            }
        }
        Template update = new Template();
        // An action other than FOO returns without throwing.
        update.handle(new Intent("com.jaldero.upgrade.upgrad.action.OTHER"));
        try {
            update.handle(new Intent("com.jaldero.upgrade.upgrad.action.FOO"));
            throw new AssertionError("FOO is a template");
        } catch (UnsupportedOperationException e) {
            assertEquals("Not yet implemented", e.getMessage());
        }
    }
}
