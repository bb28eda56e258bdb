package com.caltenex.ble.util;

/**
 * Unsigned readings of band data.
 */
public class CRPBleConvertUtils {

    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Up to four bytes, most significant first, read as an unsigned number.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
