package com.quasanor.VRSport.util;

import com.caltenex.ble.util.ByteUtils;

/**
 * Byte helpers for the speed sensor's data; multi-byte values are big-endian, as in the band SDK's
 * ByteUtils, which does the work.
 */
public final class SensorDataUtil {

    private SensorDataUtil() {
    }

    public static byte[] intToBytes(int value) {
        return ByteUtils.longToBytes(value);
    }

    /**
     * Up to four bytes, most significant first.
     */
    public static int bytesToInt(byte[] bytes) {
        return ByteUtils.toInt(bytes);
    }

    /**
     * The bytes in hex, e.g. "01 04", for the log.
     */
    public static String bytesToString(byte[] bytes) {
        return ByteUtils.toHex(bytes);
    }
}
