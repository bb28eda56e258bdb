/*
 * Runs timed Bluetooth LE scans in three modes, each reporting through a callback set beforehand
 * with its setter. startScanForDevice looks for one band (names starting FIT or R5S) and one
 * sensor (names starting QiDong, except QiDongC) and reports the pair. startScan reports every
 * matching device until its time runs out, and checkDeviceAlive reports whether one address is
 * seen. Below API 21 the adapter's startLeScan is used, and from 21 the BluetoothLeScanner, with
 * one inner callback per mode and API level. Each start marks BandManager as scanning and posts a
 * timeout on a Handler of the calling thread, which must have a looper. Results, finish flags and
 * generation counters live in this object and are shared by the callbacks and timeouts.
 */
package com.quasanor.VRSport.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.List;

/**
 * The helper util for scan bluetooth device.
 */
public class BTScanUtil {

    /**
     * Called once for every advertisement that passes startScan's filter, so the same device can
     * arrive many times.
     */
    public interface OneDeviceCallback {
        void onDeviceFound(byte scanType, BluetoothDevice device);
    }

    /**
     * Called once for each startScanForDevice that is not superseded; either device may be null
     * when the timeout fires before one is found.
     */
    public interface DevicesCallback {
        void onDevicesFound(BluetoothDevice band, BluetoothDevice qidong);
    }

    /**
     * Called when startScan's time runs out, with the device type that scan was started for.
     */
    public interface ScanFinishCallback {
        void onScanFinished(byte scanType);
    }

    /**
     * true on the first sighting of the address, false when the scan time passes without one.
     */
    public interface AliveCallback {
        void onAliveResult(boolean isAlive);
    }

    /**
     * Pre-21 callback for startScanForDevice. A device whose address equals the saved one, or any
     * device when none is saved (null), becomes the primary band or sensor; other candidates can
     * only become fallbacks, and the first one is kept. When the second primary arrives and
     * nothing has been reported yet, the scan stops and both primaries are reported at once.
     */
    private class NamedLeScanCallback implements BluetoothAdapter.LeScanCallback {
        private String bandAddress;
        private String qidongAddress;
        /**
         * Filters fallback sensors only: 3 rejects QiDongD names and any other value rejects
         * QiDongE; primaries are not filtered by it.
         */
        private byte deviceType;

        private NamedLeScanCallback(byte deviceType, String bandAddress, String qidongAddress) {
            this.deviceType = deviceType;
            this.bandAddress = bandAddress;
            this.qidongAddress = qidongAddress;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("BTScanUtil", "Name = " + device.getName() + " address = " + device.getAddress());

            // Nameless devices are ignored because all matching goes by name prefix.
            if (device.getName() == null || device.getAddress() == null)
                return;

            String name = device.getName();

            if (name.startsWith("QiDong")) {
                if (name.startsWith("QiDongC")) {
                    return;
                }

                // the saved sensor, or any sensor when none is saved
                if (qidongAddress == null || device.getAddress().equals(qidongAddress)) {
                    // With no saved address, every sensor seen overwrites this, so the last one
                    // wins.
                    qidongDevice = device;
                    // Still waiting for the band, or already reported: nothing more to do.
                    // Example: saved band AA, no saved sensor; a QiDongE at BB sets the sensor and
                    // returns, then FIT at AA sets the band, stops the scan and reports both.
                    if (bandDevice == null || scanFinished) {
                        return;
                    } else {
                        bluetoothAdapter.stopLeScan(this);
                    }
                } else {
                    // Only the first acceptable non-matching sensor becomes the fallback; later
                    // ones are ignored.
                    if (qidongFallbackDevice == null) {
                        // type 3 skips QiDongD sensors, the others skip QiDongE sensors
                        if (deviceType == 3) {
                            if (name.startsWith("QiDongD")) {
                                return;
                            }
                        } else {
                            if (name.startsWith("QiDongE")) {
                                return;
                            }
                        }

                        qidongFallbackDevice = device;
                    }
                    return;
                }
            } else if (name.startsWith("FIT") || name.startsWith("R5S")) {
                // the saved band, or any band when none is saved
                if (bandAddress == null || device.getAddress().equals(bandAddress)) {
                    bandDevice = device;
                    // Same as the sensor case: report once both primaries exist and nothing has
                    // been reported.
                    if (qidongDevice == null || scanFinished) {
                        return;
                    } else {
                        bluetoothAdapter.stopLeScan(this);
                    }
                } else {
                    // The first non-matching band is the fallback; bands have no type filter.
                    if (bandFallbackDevice == null) {
                        bandFallbackDevice = device;
                    }
                    return;
                }
            } else {
                return;
            }

            // Set before the callback so that later results for this scan, and its timeout, do not
            // report again; deviceCallback must already be set.
            scanFinished = true;
            deviceCallback.onDevicesFound(bandDevice, qidongDevice);
        }
    }

    /**
     * API 21+ version of the same selection. Only CALLBACK_TYPE_ALL_MATCHES results are handled,
     * and the scanner is stopped only while Bluetooth is on, because the LE scanner throws
     * IllegalStateException when the adapter is off.
     */
    @TargetApi(21)
    private class NamedScanCallback extends ScanCallback {
        private String bandAddress;
        private String qidongAddress;
        private byte deviceType;

        private NamedScanCallback(byte deviceType, String bandAddress, String qidongAddress) {
            this.deviceType = deviceType;
            this.bandAddress = bandAddress;
            this.qidongAddress = qidongAddress;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                BluetoothDevice device = result.getDevice();
                Log.d("BTScanUtil", "Name = " + device.getName() + " address = " + device.getAddress());

                if (device.getName() == null || device.getAddress() == null)
                    return;

                String name = device.getName();

                if (name.startsWith("QiDong")) {
                    if (name.startsWith("QiDongC")) {
                        return;
                    }

                    // the saved sensor, or any sensor when none is saved
                    if (qidongAddress == null || device.getAddress().equals(qidongAddress)) {
                        qidongDevice = device;
                        if (bandDevice == null || scanFinished) {
                            return;
                        } else {
                            // With Bluetooth off the scan is not stopped explicitly, but the pair
                            // is still reported below.
                            if (BluetoothUtil.isBluetoothEnabled()) {
                                BTScanUtil.this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            }
                        }
                    } else {
                        if (qidongFallbackDevice == null) {
                            // type 3 skips QiDongD sensors, the others skip QiDongE sensors
                            if (deviceType == 3) {
                                if (name.startsWith("QiDongD")) {
                                    return;
                                }
                            } else {
                                if (name.startsWith("QiDongE")) {
                                    return;
                                }
                            }

                            qidongFallbackDevice = device;
                        }
                        return;
                    }
                } else if (name.startsWith("FIT") || name.startsWith("R5S")) {
                    // the saved band, or any band when none is saved
                    if (bandAddress == null || device.getAddress().equals(bandAddress)) {
                        bandDevice = device;
                        if (qidongDevice == null || scanFinished) {
                            return;
                        } else {
                            if (BluetoothUtil.isBluetoothEnabled()) {
                                BTScanUtil.this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                            }
                        }
                    } else {
                        if (bandFallbackDevice == null) {
                            bandFallbackDevice = device;
                        }
                        return;
                    }
                } else {
                    return;
                }

                scanFinished = true;
                deviceCallback.onDevicesFound(bandDevice, qidongDevice);
            }
        }
    }

    /**
     * Pre-21 callback for startScan. deviceType 1 passes FIT and R5S names; 0 passes QiDong names
     * except QiDongC and the prefix excluded by sensorType (3 drops QiDongD, other values drop
     * QiDongE); any other deviceType passes every named device. Each pass is reported at once,
     * with no de-duplication.
     */
    private class TypedLeScanCallback implements BluetoothAdapter.LeScanCallback {
        private byte sensorType;
        private byte deviceType;

        private TypedLeScanCallback(byte deviceType, byte sensorType) {
            this.deviceType = deviceType;
            this.sensorType = sensorType;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("BTScanUtil", "Name = " + device.getName() + " address = " + device.getAddress());

            if (device.getName() == null || device.getAddress() == null)
                return;

            String name = device.getName();
            switch (deviceType) {
                case 1: // band
                    if (!name.startsWith("FIT") && !name.startsWith("R5S"))
                        return;
                    break;
                case 0: // sensor
                    if (!name.startsWith("QiDong"))
                        return;
                    if (name.startsWith("QiDongC"))
                        return;

                    // type 3 skips QiDongD sensors, the others skip QiDongE sensors
                    if (sensorType == 3) {
                        if (name.startsWith("QiDongD"))
                            return;
                    } else {
                        if (name.startsWith("QiDongE"))
                            return;
                    }
                    break;
            }

            // A missing callback only logs; the scan still runs until its timeout.
            if (oneDeviceCallback == null) {
                Log.w("BTScanUtil", "The scan one device callback is null!");
            } else {
                oneDeviceCallback.onDeviceFound(deviceType, device);
            }
        }
    }

    /**
     * API 21+ version with the same filter; only CALLBACK_TYPE_ALL_MATCHES results are considered.
     */
    @TargetApi(21)
    private class TypedScanCallback extends ScanCallback {
        private byte sensorType;
        private byte deviceType;

        private TypedScanCallback(byte deviceType, byte sensorType) {
            this.deviceType = deviceType;
            this.sensorType = sensorType;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                BluetoothDevice device = result.getDevice();
                Log.d("BTScanUtil", "Name = " + device.getName() + " address = " + device.getAddress());

                if (device.getName() == null || device.getAddress() == null)
                    return;

                String name = device.getName();
                switch (deviceType) {
                    case 1: // band
                        if (!name.startsWith("FIT") && !name.startsWith("R5S"))
                            return;
                        break;
                    case 0: // sensor
                        if (!name.startsWith("QiDong"))
                            return;
                        if (name.startsWith("QiDongC"))
                            return;

                        // type 3 skips QiDongD sensors, the others skip QiDongE sensors
                        if (sensorType == 3) {
                            if (name.startsWith("QiDongD"))
                                return;
                        } else {
                            if (name.startsWith("QiDongE"))
                                return;
                        }
                        break;
                }

                if (oneDeviceCallback == null) {
                    Log.w("BTScanUtil", "The scan one device callback is null!");
                } else {
                    oneDeviceCallback.onDeviceFound(deviceType, device);
                }
            }
        }
    }

    /**
     * Pre-21 callback for checkDeviceAlive: it matches on the exact address string and does not
     * need a name; the first match while the check is open stops the scan and reports true.
     */
    private class AliveLeScanCallback implements BluetoothAdapter.LeScanCallback {
        private String deviceAddress;

        private AliveLeScanCallback(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d("BTScanUtil", "Name = " + device.getName() + " address = " + device.getAddress());
            if (device.getAddress() == null)
                return;
            if (!device.getAddress().equals(deviceAddress))
                return;

            // Without a callback a match is only logged and aliveChecked stays false, so the
            // timeout later logs again instead of reporting.
            if (aliveCallback == null) {
                Log.w("BTScanUtil", "The check device alive callback is null!");
            } else {
                // aliveChecked makes the report one-shot: repeated advertisements after the first
                // match, and the timeout, find it set and stay silent.
                if (!aliveChecked) {
                    aliveChecked = true;
                    bluetoothAdapter.stopLeScan(this);

                    aliveCallback.onAliveResult(true);
                }
            }
        }
    }

    /**
     * API 21+ version; the scan is stopped only while Bluetooth is on, but true is reported either
     * way.
     */
    @TargetApi(21)
    private class AliveScanCallback extends ScanCallback {
        private String deviceAddress;

        private AliveScanCallback(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                BluetoothDevice device = result.getDevice();
                Log.d("BTScanUtil", "Name = " + device.getName() + " address = " + device.getAddress());
                if (device.getAddress() == null)
                    return;
                if (!device.getAddress().equals(deviceAddress))
                    return;

                if (aliveCallback == null) {
                    Log.w("BTScanUtil", "The check device alive callback is null!");
                } else {
                    if (!aliveChecked) {
                        aliveChecked = true;
                        if (BluetoothUtil.isBluetoothEnabled()) {
                            BTScanUtil.this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                        }

                        aliveCallback.onAliveResult(true);
                    }
                }
            }
        }
    }

    /**
     * Marks that startScanForDevice has reported; these flags are volatile so that writes from
     * scan callbacks and timeouts are visible across threads.
     */
    private volatile boolean scanFinished;
    private volatile boolean aliveChecked;
    /**
     * Incremented by each start. A timeout acts only if the value it captured is still current, so
     * a superseded scan's timeout reports nothing. Example: two scans 1 s apart; the first timeout
     * sees 1 against 2 and skips.
     */
    private volatile int scanGeneration;
    private volatile int aliveGeneration;

    private OneDeviceCallback oneDeviceCallback;
    private DevicesCallback deviceCallback;
    private ScanFinishCallback scanFinishCallback;
    private AliveCallback aliveCallback;

    /**
     * First non-matching candidates, used only by the timeout when no primary was found.
     */
    private BluetoothDevice bandFallbackDevice;
    private BluetoothDevice qidongFallbackDevice;
    /**
     * Primaries: the saved device, or with no saved address the latest seen of that kind.
     */
    private BluetoothDevice bandDevice;
    private BluetoothDevice qidongDevice;

    /**
     * Needs Bluetooth hardware: getDefaultAdapter returns null without it, and the scan methods
     * use the adapter directly.
     */
    public BTScanUtil() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Clears all four results and the finished flag, takes a new generation, then scans for 3000
     * ms. bandAddress and qidongAddress are the saved addresses, null meaning any device;
     * deviceType only affects sensor fallbacks.
     */
    @TargetApi(21)
    public void startScanForDevice(final byte deviceType, String bandAddress, String qidongAddress) {
        BandManager.getInstance().setScanning(true);
        bandDevice = null;
        qidongDevice = null;
        bandFallbackDevice = null;
        qidongFallbackDevice = null;
        scanFinished = false;
        final int generation = ++scanGeneration;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final NamedLeScanCallback callback = new NamedLeScanCallback(deviceType, bandAddress, qidongAddress);
            bluetoothAdapter.startLeScan(callback);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.getInstance().setScanning(false);
                    // At timeout each slot reports its primary if found, otherwise its fallback,
                    // otherwise null; this is skipped if the pair was already reported or a newer
                    // scan began.
                    if (generation == scanGeneration && !scanFinished) {
                        scanFinished = true;
                        bluetoothAdapter.stopLeScan(callback);
                        deviceCallback.onDevicesFound(bandDevice == null ? bandFallbackDevice : bandDevice, qidongDevice == null ? qidongFallbackDevice : qidongDevice);
                    }
                }
            }, 3000);
        } else {
            final NamedScanCallback callback = new NamedScanCallback(deviceType, bandAddress, qidongAddress);
            final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            // Null filters with low-latency mode deliver every advertisement quickly, and all
            // filtering happens in the callback.
            List<ScanFilter> filters = null;
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(filters, settings, callback);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.getInstance().setScanning(false);
                    if (generation == scanGeneration && !scanFinished) {
                        scanFinished = true;
                        if (BluetoothUtil.isBluetoothEnabled()) {
                            scanner.stopScan(callback);
                        }
                        deviceCallback.onDevicesFound(bandDevice == null ? bandFallbackDevice : bandDevice, qidongDevice == null ? qidongFallbackDevice : qidongDevice);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Reports each matching device through oneDeviceCallback for scanTime ms, then stops and calls
     * scanFinishCallback. There is no generation or finished flag, so overlapping calls each run
     * their own scan and each timeout reports.
     */
    @TargetApi(21)
    public void startScan(int scanTime, final byte sensorType, final byte deviceType) {
        BandManager.getInstance().setScanning(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final TypedLeScanCallback callback = new TypedLeScanCallback(deviceType, sensorType);
            bluetoothAdapter.startLeScan(callback);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.getInstance().setScanning(false);
                    // Stops and reports unconditionally, so every call gets exactly one finish
                    // callback.
                    bluetoothAdapter.stopLeScan(callback);
                    if (scanFinishCallback == null) {
                        Log.w("BTScanUtil", "The scan finish callback is null!");
                    } else {
                        scanFinishCallback.onScanFinished(deviceType);
                    }
                }
            }, scanTime);
        } else {
            final TypedScanCallback callback = new TypedScanCallback(deviceType, sensorType);
            final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            List<ScanFilter> filters = null;
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(filters, settings, callback);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.getInstance().setScanning(false);
                    if (BluetoothUtil.isBluetoothEnabled()) {
                        scanner.stopScan(callback);
                    }
                    if (scanFinishCallback == null) {
                        Log.w("BTScanUtil", "The scan finish callback is null!");
                    } else {
                        scanFinishCallback.onScanFinished(deviceType);
                    }
                }
            }, scanTime);
        }
    }

    /**
     * Scans up to scanTime ms for deviceAddress; it clears aliveChecked and takes a new generation
     * so that an older check's timeout cannot report false for this one.
     */
    @TargetApi(21)
    public void checkDeviceAlive(int scanTime, String deviceAddress) {
        BandManager.getInstance().setScanning(true);
        aliveChecked = false;
        final int generation = ++aliveGeneration;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final AliveLeScanCallback callback = new AliveLeScanCallback(deviceAddress);
            bluetoothAdapter.startLeScan(callback);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.getInstance().setScanning(false);
                    // false is reported only when no match came first and this is still the latest
                    // check.
                    if (generation == aliveGeneration && !aliveChecked) {
                        aliveChecked = true;
                        bluetoothAdapter.stopLeScan(callback);
                        if (aliveCallback == null) {
                            Log.w("BTScanUtil", "The check device alive callback is null!");
                        } else {
                            aliveCallback.onAliveResult(false);
                        }
                    }
                }
            }, scanTime);
        } else {
            final AliveScanCallback callback = new AliveScanCallback(deviceAddress);
            final BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            List<ScanFilter> filters = null;
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanner.startScan(filters, settings, callback);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BandManager.getInstance().setScanning(false);
                    if (generation == aliveGeneration && !aliveChecked) {
                        aliveChecked = true;
                        if (BluetoothUtil.isBluetoothEnabled()) {
                            scanner.stopScan(callback);
                        }
                        if (aliveCallback == null) {
                            Log.w("BTScanUtil", "The check device alive callback is null!");
                        } else {
                            aliveCallback.onAliveResult(false);
                        }
                    }
                }
            }, scanTime);
        }
    }

    /**
     * Setters replace the callback for all later events, including those of scans already running,
     * because callbacks read these fields at each event.
     */
    public void setAliveCallback(AliveCallback aliveCallback) {
        this.aliveCallback = aliveCallback;
    }

    public void setOneDeviceCallback(OneDeviceCallback oneDeviceCallback) {
        this.oneDeviceCallback = oneDeviceCallback;
    }

    public void setScanFinishCallback(ScanFinishCallback scanFinishCallback) {
        this.scanFinishCallback = scanFinishCallback;
    }

    /**
     * Must be set before startScanForDevice; unlike the other callbacks it is used without a null
     * check.
     */
    public void setDeviceCallback(DevicesCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    /**
     * Default adapter captured once in the constructor and used by every scan.
     */
    private BluetoothAdapter bluetoothAdapter;
}
