/*
 * Builds the payload-less sync request (50) and the sync set (51), which carries one caller-given
 * byte.
 */
package com.caltenex.ble.conn.command;

public class SyncCommand {

    public static byte[] buildSyncRequest() {
        return PacketBuilder.buildPacket(50, null);
    }

    public static byte[] buildSyncSet(byte value) {
        return PacketBuilder.buildPacket(51, new byte[]{value});
    }

}
