/*
 * Pairs a bin file string and a dat file string, filled from the JSON keys bin_file and dat_file.
 */
package com.caltenex.ble.nrf.dfu.internal.model;

public class FirmwareFiles {
    @com.google.gson.annotations.SerializedName("bin_file")
    private String binFile;

    @com.google.gson.annotations.SerializedName("dat_file")
    private String datFile;

    public String getBinFile() {
        return binFile;
    }

    public String getDatFile() {
        return datFile;
    }
}
