/*
 * Builds command 105 with three payload bytes, all 0 for off or all 0xFF (-1) for on.
 */
package com.caltenex.ble.conn.command;

public class ResetFlagCommand {

    public static byte[] resetOff() {
        return PacketBuilder.buildPacket(105, new byte[]{0, 0, 0});
    }

    public static byte[] resetOn() {
        return PacketBuilder.buildPacket(105, new byte[]{-1, -1, -1});
    }

}
