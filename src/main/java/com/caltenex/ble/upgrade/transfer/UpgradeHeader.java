/*
 * Wraps a raw offset message: bytes 0–1 hold the requested block or end marker, and a 4-byte
 * message adds a second value in bytes 2–3.
 */
package com.caltenex.ble.upgrade.transfer;

import com.caltenex.ble.util.ByteUtils;

public class UpgradeHeader {

    private int secondaryCrc = 0;
    private byte[] data;

    public UpgradeHeader(byte[] data) {
        this.data = data;
    }

    /**
     * secondaryCrc is only set here, so getCrc must run before getSecondaryCrc; null or shorter
     * than two bytes gives -1.
     */
    public int getCrc() {
        if (data == null || data.length < 2) {
            return -1;
        }

        if (data.length == 4) {
            secondaryCrc = ByteUtils.bytesToInt(data[2], data[3]);
        }

        return ByteUtils.bytesToInt(data[0], data[1]);
    }

    public int getSecondaryCrc() {
        return secondaryCrc;
    }
}
