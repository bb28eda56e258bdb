package com.caltenex.ble.util;

/**
 * Byte conversions of the band protocol. Multi-byte values are big-endian.
 */
public class ByteUtils {

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b & 0xFF));
        }
        return builder.toString().trim();
    }

    /**
     * Up to four bytes, most significant first.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * The low 16 bits as two bytes, the counterpart of bytesToInt(byte, byte).
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The low 32 bits as four bytes, e.g. a time in seconds or a file length.
     */
    public static byte[] longToBytes(long value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
