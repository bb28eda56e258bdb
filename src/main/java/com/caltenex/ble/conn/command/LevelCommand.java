/*
 * Reads the level from the first reply byte, or -1 if there is none, and builds command 20 with
 * one level byte.
 */
package com.caltenex.ble.conn.command;

public class LevelCommand {

    public static int parseLevel(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }

    public static byte[] buildLevelCommand(int level) {
        return PacketBuilder.buildPacket(20, new byte[]{(byte) level});
    }
}
