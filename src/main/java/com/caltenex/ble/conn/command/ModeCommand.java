/*
 * Builds the mode packets: a payload-less query (52), a mode set (53), a level (31) and an on/off
 * toggle (104).
 */
package com.caltenex.ble.conn.command;

public class ModeCommand {

    public static byte[] buildModeQuery() {
        return PacketBuilder.buildPacket(52, null);
    }

    public static byte[] buildModeSet(byte mode) {
        return PacketBuilder.buildPacket(53, new byte[]{mode});

    }

    public static byte[] buildModeLevel(int level) {
        // Zero or negative levels are sent as 0, so a level of -1 becomes a zero payload byte.
        return PacketBuilder.buildPacket(31, new byte[]{(byte) (level <= 0 ? 0 : level)});
    }

    public static byte[] buildModeToggle(boolean b) {
        return PacketBuilder.buildPacket(104, new byte[]{(byte) (b ? 1 : 0)});
    }
}
