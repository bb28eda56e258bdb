/*
 * Top level of the manifest model built from the Gson-annotated classes beside it; it only exposes
 * its firmware images object.
 */
package com.caltenex.ble.nrf.dfu.internal.model;

public class DfuPackage {

    private FirmwareImages images;

    public FirmwareImages getImages() {
        return images;
    }
}
