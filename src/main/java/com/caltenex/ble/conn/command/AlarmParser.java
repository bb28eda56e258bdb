/*
 * Splits a device payload into fixed 8-byte records and turns each one into a HistoryRecord.
 */
package com.caltenex.ble.conn.command;

import com.caltenex.ble.conn.bean.HistoryRecord;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.ble.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlarmParser {

    public static List<HistoryRecord> parseAlarms(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        int packetLength = 8;
        byte[] hexData = new byte[packetLength];
        // Integer division drops a trailing partial record: 20 bytes give 2 records and the last 4
        // bytes are ignored; fewer than 8 bytes give an empty list, while null or empty input
        // gives null.
        int hexDataSize = bytes.length / hexData.length;

        List<HistoryRecord> alarmList = new ArrayList<>();
        for (int i = 0; i < hexDataSize; i++) {
            System.arraycopy(bytes, i * packetLength, hexData, 0, packetLength);

            Logger.log("alarm data: " + ByteUtils.toHex(hexData));

            byte alarmCount = hexData[1];
            int alarmStatus = hexData[2];
            // Status 1 maps repeat to 127 (all seven low bits set), status 0 maps it to 0, and any
            // other status takes the repeat byte from offset 7.
            byte repeat = alarmStatus == 1 ? 127 : (alarmStatus == 0 ? 0 : hexData[7]);

            alarmList.add(new HistoryRecord(hexData[0], hexData[3], hexData[4], repeat, alarmCount == 1));
        }

        return alarmList;
    }
}
