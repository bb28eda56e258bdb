/*
 * Builds the time packets: a clock sync (49) carrying seconds plus a zone byte, a one-byte time
 * value (23) and a payload-less request (39); parseTime returns the first reply byte or -1.
 */
package com.caltenex.ble.conn.command;

import android.annotation.SuppressLint;

import com.caltenex.ble.util.ByteUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeCommand {

    public static int parseTime(byte[] bytes) {
        return bytes != null && bytes.length > 0 ? bytes[0] : -1;
    }

    @SuppressLint("SimpleDateFormat")
    public static byte[] buildTimeSync() {
        // The local wall-clock time is re-read as GMT+8; the trailing byte carries that offset.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(new Date());

        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            // The epoch seconds are split into bytes by ByteUtils.longToBytes and only the first
            // four are copied, so which bytes are sent and in what order depend on that helper.
            byte[] timeBytes = ByteUtils.longToBytes(date.getTime() / 1000);
            byte[] syncTimeBytes = new byte[5];

            System.arraycopy(timeBytes, 0, syncTimeBytes, 0, 4);
            // The fifth payload byte is the hour offset 8, matching the GMT+8 zone used for the
            // parse.
            syncTimeBytes[4] = (byte) 8;

            return PacketBuilder.buildPacket(49, syncTimeBytes);
        }
        // On a parse failure the stack trace is printed and null is returned instead of a packet.
        return null;
    }

    public static byte[] buildTimeValue(int value) {
        return PacketBuilder.buildPacket(23, new byte[]{(byte) value});
    }

    public static byte[] buildTimeRequest() {
        return PacketBuilder.buildPacket(39, null);
    }
}
