package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.DeviceInfo;

/**
 * upgrade.
 */
public interface UpgradeListener {
    /**
     * connected.
     */
    void onConnected();

    /**
     * device info.
     *
     * @param deviceInfo device info
     */
    void onDeviceInfo(DeviceInfo deviceInfo);

    /**
     * version received.
     *
     * @param version version
     */
    void onVersionReceived(String version);

    /**
     * transfer progress in percent; speed is -1 when not measured.
     */
    void onUpgradeProgressChanged(int progress, float speed);

    void onUpgradeError(int errorType, String errorMessage);

    void onUpgradeCompleted();
}
