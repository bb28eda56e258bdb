/*
 * True only when the first reply byte is 1; null or empty input gives false.
 */
package com.caltenex.ble.conn.command;

public class FlagParser {

    public static boolean parseFlag(byte[] bytes) {
        return bytes != null && bytes.length > 0 && bytes[0] == 1;
    }
}
