package com.quasanor.VRSport.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

/**
 * The helper util of bluetooth adapter.
 */
public class BluetoothUtil {
    public interface EnableCallback {
        void onEnabled();
    }

    /**
     * Null on devices without Bluetooth; getDeviceByAddress does not check for that.
     */
    private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public static BluetoothDevice getDeviceByAddress(String address) {
        return adapter.getRemoteDevice(address);
    }

    /**
     * Turn on the bluetooth if needed and call back once it is enabled.
     */
    public static void ensureEnabled(final EnableCallback callback) {
        // If Bluetooth is already on, onEnabled runs synchronously on the caller's thread.
        if (isBluetoothEnabled()) {
            callback.onEnabled();
        } else if (adapter != null) {
            // Created on the calling thread so onEnabled runs there, which means that thread needs
            // a Looper.
            final Handler handler = new Handler();
            adapter.enable();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    // Polls every 500 ms and gives up after 61 sleeps, about 30.5 s.
                    while (!adapter.isEnabled()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ++count;
                        if (count > 60) {
                            break;
                        }
                    }

                    // check again
                    if (adapter.isEnabled()) {
                        // Reached only if the adapter came on. If it is still off, the callback is
                        // never called.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onEnabled();
                            }
                        });
                    }

                }
            }).start();
        }
    }

    /**
     * Check the bluetooth is turned on or not.
     *
     * @return true, on; else false.
     */
    public static boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public static void enableBluetooth() {
        if (adapter != null && !isBluetoothEnabled())
            adapter.enable();
    }

    public static void disableBluetooth() {
        if (isBluetoothEnabled())
            adapter.disable();
    }
}
