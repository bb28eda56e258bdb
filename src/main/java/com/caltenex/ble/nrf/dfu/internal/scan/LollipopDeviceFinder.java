/*
 * Runs the same timed address search as the legacy finder through BluetoothLeScanner.
 * findDeviceAddress resets the shared fields, starts a five-second timer thread and an unfiltered
 * low-latency scan, then waits on lock. It waits until onScanResult or the timer sets found. It
 * returns the matching address seen, or null after the timeout, and stops the scanner before
 * returning either way.
 */
package com.caltenex.ble.nrf.dfu.internal.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopDeviceFinder extends ScanCallback implements DeviceFinder {
    private final Object lock = new Object();

    private String targetAddress;
    private String alternateAddress;
    private String foundAddress;
    private boolean found;

    @Override
    public String findDeviceAddress(String deviceAddress) {
        // With an address such as 00:11:22:33:44:0A, prefix is "00:11:22:33:44:" and suffix is 0B.
        // Adding one wraps through & 0xFF, so FF becomes 00. This gives the alternate address that
        // is also accepted.
        final String prefix = deviceAddress.substring(0, 15);
        final String suffix = String.format("%02X", (Integer.valueOf(deviceAddress.substring(15), 16) + 1) & 0xFF);

        targetAddress = deviceAddress;
        alternateAddress = prefix + suffix;
        foundAddress = null;
        found = false;

        // Scans for 5 seconds and if not found sets foundAddress to null
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (final InterruptedException e) { /* do nothing */}
                // Skips writing null when a scan match already arrived during the sleep.
                if (found)
                    return;

                foundAddress = null;
                found = true;

                synchronized (lock) {
                    lock.notifyAll();
                }
            }

        }, "Scanner timer").start();

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // A null filter list reports every advertising device, so matching is done in
        // onScanResult. Low latency scans most aggressively, which helps within the five-second
        // window.
        scanner.startScan(null,
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build(), this);

        try {
            synchronized (lock) {
                // Waits while found is false. Both the timer and onScanResult notify under the
                // same lock. An interrupt leaves the loop with the current foundAddress.
                while (!found) {
                    lock.wait();
                }
            }
        } catch (final InterruptedException e) {/* do nothing */}

        scanner.stopScan(this);
        return foundAddress;
    }

    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {
        final String address = result.getDevice().getAddress();

        // Comparison is exact, so the alternate's last byte only matches in the uppercase form
        // written by %02X.
        if (targetAddress.equals(address) || alternateAddress.equals(address)) {
            foundAddress = address;
            found = true;

            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
