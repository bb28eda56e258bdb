/*
 * Blocks the calling thread while a low-energy scan runs, until the given address or a variant
 * with its last byte plus one is reported, or five seconds pass. findDeviceAddress resets the
 * shared fields, starts a timer thread and the scan, then waits on lock. onLeScan and the timer
 * each set found and notify under lock. A null result means the timeout came first.
 */
package com.caltenex.ble.nrf.dfu.internal.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class LegacyDeviceFinder implements BluetoothAdapter.LeScanCallback, DeviceFinder {
    private final Object lock = new Object();

    private String targetAddress;
    private String alternateAddress;
    private String foundAddress;
    private boolean found;

    @Override
    public String findDeviceAddress(String deviceAddress) {
        // Expects a colon-separated address of at least 16 characters. The first 15 characters
        // keep the first five bytes, and the last byte is raised by one modulo 256 and printed as
        // two uppercase hex digits, so 00:11:22:33:44:55 gives 00:11:22:33:44:56 and a last byte
        // of FF gives 00.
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
                } catch (final InterruptedException e) {/* do nothing */}
                // A scan match arrived during the sleep, so the timer leaves foundAddress alone.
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
        adapter.startLeScan(this);

        try {
            synchronized (lock) {
                // The loop guards against spurious wakeups. An interrupt ends the wait early, and
                // whatever foundAddress holds, possibly null, is returned.
                while (!found) {
                    lock.wait();
                }
            }
        } catch (final InterruptedException e) {/* do nothing */}

        // Scanning is stopped after a match, a timeout or an interrupt alike.
        adapter.stopLeScan(this);
        return foundAddress;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        final String address = device.getAddress();

        // targetAddress and alternateAddress are assigned before startLeScan, so they are set by
        // the time results arrive.
        if (targetAddress.equals(address) || alternateAddress.equals(address)) {
            foundAddress = address;
            found = true;

            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
