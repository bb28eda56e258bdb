/*
 * Decodes a count reply through ByteUtils.toInt, giving 0 for null or empty input, and builds the
 * payload-less command-38 request.
 */
package com.caltenex.ble.conn.command;

import com.caltenex.ble.util.ByteUtils;

public class CountCommand {

    public static int parseCount(byte[] bytes) {
        int count = 0;
        if (bytes != null && bytes.length > 0) {
            count = ByteUtils.toInt(bytes);
        }
        return count;
    }

    public static byte[] buildCountRequest() {
        return PacketBuilder.buildPacket(38, null);
    }
}
