/*
 * Builds command 51 with one byte, the same packet SyncCommand.buildSyncSet produces for that
 * byte.
 */
package com.caltenex.ble.conn.command;

public class ToggleCommand {

    public static byte[] buildToggle(byte value) {
        return PacketBuilder.buildPacket(51, new byte[]{value});
    }
}
