package com.jaldero.sdk.band.util;

/**
 * Byte helpers of the band protocol, which is little-endian (see FrameParser).
 */
public class ByteUtil {

    /**
     * The data length of a frame (0x68, id, length low, length high, ...).
     */
    public static int getLength(byte[] frame) {
        return (frame[2] & 0xFF) | ((frame[3] & 0xFF) << 8);
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }

    public static byte[] toBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X ", b & 0xFF));
        }
        return builder.toString().trim();
    }
}
