/*
 * Reads the interval from the first reply byte, or -1 if there is none, and builds command 25 with
 * one interval byte.
 */
package com.caltenex.ble.conn.command;

public class IntervalCommand {

    public static int parseInterval(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }

    public static byte[] buildInterval(int interval) {
        return PacketBuilder.buildPacket(25, new byte[]{(byte) interval});
    }
}
