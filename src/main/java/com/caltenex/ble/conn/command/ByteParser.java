/*
 * Returns the first reply byte, or -1 when the reply is null or empty.
 */
package com.caltenex.ble.conn.command;

public class ByteParser {

    public static byte parseFirstByte(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }
}
