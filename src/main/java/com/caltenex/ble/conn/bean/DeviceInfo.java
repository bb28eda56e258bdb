package com.caltenex.ble.conn.bean;

/**
 * Where a newer firmware can be fetched: the firmware file and its data file.
 */
public class DeviceInfo {
    private String filePath;
    private String datPath;

    public DeviceInfo(String filePath, String datPath) {
        this.filePath = filePath;
        this.datPath = datPath;
    }
}
