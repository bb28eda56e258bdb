/*
 * Decodes a 9-byte sport record into steps, kilocalories and distance, and can forward the result
 * to a RawDataListener.
 */
package com.caltenex.ble.conn.parser;

import com.caltenex.ble.conn.bean.SportInfo;
import com.caltenex.ble.conn.callback.RawDataListener;
import com.caltenex.ble.util.ByteUtils;

/**
 * CRP 运动数据解析器.
 */
public class SportDataParser {

    /**
     * 运动数据解析.
     * 共9字节，每3字节一个数值，任一数值为0时全部置0
     *
     * @param value 运动历史数据
     * @return 运动数据，长度不为9时返回null
     */
    public SportInfo parseSportData(byte[] value) {
        if (value == null || value.length != 9) {
            return null;
        }

        byte[] segmentBytes = new byte[3];
        // Bytes 0–2, 3–5 and 6–8 are decoded by ByteUtils.toInt, in that order.
        System.arraycopy(value, 0, segmentBytes, 0, 3);
        int stepCount =  ByteUtils.toInt(segmentBytes);

        System.arraycopy(value, 3, segmentBytes, 0, 3);
        int kilocalorie =  ByteUtils.toInt(segmentBytes);

        System.arraycopy(value, 6, segmentBytes, 0, 3);
        int distance =  ByteUtils.toInt(segmentBytes);

        // A zero in any one field sets all three fields to zero.
        if (stepCount == 0 || distance == 0 || kilocalorie == 0) {
            kilocalorie = 0;
            distance = 0;
            stepCount = 0;
        }

        // SportInfo takes kilocalories first, which is not the order on the wire.
        return new SportInfo(kilocalorie, stepCount, distance);
    }

    public void parseAndDeliver(byte[] value, RawDataListener rawDataListener) {
        if (rawDataListener == null) {
            return;
        }

        // A record with the wrong length reaches the listener as null.
        rawDataListener.onSportInfo(parseSportData(value));
    }

}
