package com.quasanor.VRSport.sport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.quasanor.VRSport.fragment.WatchFragment;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.HomeFragment;

import java.time.Duration;

/** The sport tests' device state: the phone's Bluetooth, the screens' static fields, the fake clock (the band is com.quasanor.VRSport.FitBand). */
final class Peers {
    private Peers() {
    }

    static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Clears what the sport screens keep in static fields, so every test starts with no device. */
    static void reset() {
        WatchFragment.connecting = false;
        WatchFragment.pendingBtName = null;
        WatchFragment.pendingBtAddress = null;
        DeviceChooseFragment.pendingDeviceName = null;
        DeviceChooseFragment.pendingDeviceAddress = null;
        HomeFragment.pendingTab = -1;
        com.quasanor.VRSport.application.BaseApplication.levelFactor = 5;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
