/*
 * Returns a File for UpgradePaths.firmwarePath as it is when called; the file need not exist.
 */
package com.caltenex.ble.upgrade.file;

import com.caltenex.ble.upgrade.UpgradePaths;

import java.io.File;

/**
 * The downloaded firmware, at UpgradePaths.firmwarePath.
 */
public class FirmwareFileProvider {

    public static File getFirmwareFile() {
        return new File(UpgradePaths.firmwarePath);
    }
}
