package com.caltenex.ble.conn.parser;

import com.caltenex.ble.util.ByteUtils;

/**
 * Reads the step value of frame 0x26, the answer to the count request (0x26).
 */
public class StepCommand {

    public static int parseStep(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? ByteUtils.toInt(bytes) : 0;
    }
}
