/*
 * Unpacks a 3-byte pairing reply into a code (byte 1) and an action (byte 2) and passes both to
 * the ResponseSender. Byte 0 is ignored, and any other length is dropped silently.
 */
package com.caltenex.ble.conn.parser;

import com.caltenex.ble.conn.callback.ResponseSender;
import com.caltenex.ble.util.CRPBleConvertUtils;

public class PairDispatcher {

    public void parse(byte[] value, ResponseSender responseSender) {
        if (responseSender == null) {
            return;
        }

        if (value == null || value.length != 3) {
            return;
        }

        int code =  CRPBleConvertUtils.byteToInt(value[1]);
        int action =  CRPBleConvertUtils.byteToInt(value[2]);

        responseSender.onResponse(code, action);

    }
}
