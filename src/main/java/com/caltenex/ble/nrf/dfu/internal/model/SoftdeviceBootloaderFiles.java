/*
 * Adds the sd_size and bl_size integers to the inherited bin and dat names; each stays 0 when the
 * JSON omits it.
 */
package com.caltenex.ble.nrf.dfu.internal.model;

public class SoftdeviceBootloaderFiles extends FirmwareFiles {
    @com.google.gson.annotations.SerializedName("sd_size")
    private int sdSize;

    @com.google.gson.annotations.SerializedName("bl_size")
    private int blSize;

    public int getSdSize() {
        return sdSize;
    }

    public int getBlSize() {
        return blSize;
    }
}
