/*
 * Holds one optional FirmwareFiles entry per image combination of a package, and the
 * softdevice_bootloader entry also carries sizes. Callers either take one entry through
 * getSelectedFiles or read the bootloader, application and softdevice-bootloader entries directly.
 */
package com.caltenex.ble.nrf.dfu.internal.model;

public class FirmwareImages {

    private FirmwareFiles softdevice;
    private FirmwareFiles bootloader;
    private FirmwareFiles application;

    @com.google.gson.annotations.SerializedName("softdevice_bootloader")
    private SoftdeviceBootloaderFiles softdeviceBootloader;
    @com.google.gson.annotations.SerializedName("bootloader_application")
    private FirmwareFiles bootloaderApplication;
    @com.google.gson.annotations.SerializedName("softdevice_application")
    private FirmwareFiles softdeviceApplication;
    @com.google.gson.annotations.SerializedName("softdevice_bootloader_application")
    private FirmwareFiles softdeviceBootloaderApplication;

    /**
     * Returns the first non-null entry in the order softdevice, softdevice_application,
     * bootloader_application, softdevice_bootloader_application. The last one is returned even
     * when it is null, so null means none of the four is set. The bootloader, application and
     * softdevice_bootloader entries are never considered here.
     */
    public FirmwareFiles getSelectedFiles() {
        if (softdevice != null) {
            return softdevice;
        } else if (softdeviceApplication != null) {
            return softdeviceApplication;
        } else if (bootloaderApplication != null) {
            return bootloaderApplication;
        }
        return softdeviceBootloaderApplication;
    }

    public FirmwareFiles getBootloader() {
        return bootloader;
    }

    public FirmwareFiles getApplication() {
        return application;
    }

    public SoftdeviceBootloaderFiles getSoftdeviceBootloaderInfo() {
        return softdeviceBootloader;
    }

    /**
     * Softdevice alone does not count here, so getSelectedFiles can return an entry while this
     * returns false.
     */
    public boolean hasImages() {
        return bootloaderApplication != null
                || softdeviceApplication != null
                || softdeviceBootloaderApplication != null;
    }
}
