/*
 * Returns the first reply byte as a signed int, or -1 for null or empty input.
 */
package com.caltenex.ble.conn.command;

public class StatusParser {

    public static int parseStatus(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }
}
