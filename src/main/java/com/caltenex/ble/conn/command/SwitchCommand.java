/*
 * Reads the switch state as true only when the first reply byte is 1, and builds command 29 with 1
 * or 0.
 */
package com.caltenex.ble.conn.command;

public class SwitchCommand {

    public static boolean parseSwitch(byte[] bytes) {
        return bytes != null && bytes.length > 0 && bytes[0] == 1;
    }

    public static byte[] buildSwitch(boolean enable) {
        return PacketBuilder.buildPacket(29, new byte[]{(byte) (enable ? 1 : 0)});
    }

}
