package com.quasanor.VRSport.util;

/**
 * Byte helpers for the speed sensor's data; multi-byte values are big-endian.
 */
public final class SensorDataUtil {

    private SensorDataUtil() {
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Up to four bytes, most significant first.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * The bytes in hex, e.g. "01 04", for the log.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b & 0xFF));
        }
        return builder.toString().trim();
    }
}
