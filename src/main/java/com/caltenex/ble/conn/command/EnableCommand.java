/*
 * Treats a reply whose first byte is 1 as enabled, and builds command 24 with a single 1 or 0
 * byte.
 */
package com.caltenex.ble.conn.command;

public class EnableCommand {

    public static boolean parseEnabled(byte[] bytes) {
        return bytes != null && bytes.length > 0 && bytes[0] == 1;
    }

    public static byte[] buildEnable(boolean enable) {
        return PacketBuilder.buildPacket(24, new byte[]{(byte) (enable ? 1 : 0)});
    }
}
