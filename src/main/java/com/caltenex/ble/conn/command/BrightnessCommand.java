/*
 * Reads brightness from the first reply byte, or -1 when there is none, and builds command 27
 * carrying one brightness byte.
 */
package com.caltenex.ble.conn.command;

public class BrightnessCommand {

    public static int parseBrightness(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }

    public static byte[] buildBrightness(int brightness) {
        return PacketBuilder.buildPacket(27, new byte[]{(byte) brightness});
    }
}
