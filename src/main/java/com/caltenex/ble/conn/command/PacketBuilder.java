/*
 * Frames every outgoing command with a fixed three-byte header, a length byte and a command id.
 */
package com.caltenex.ble.conn.command;

public class PacketBuilder {

    // Packet layout: 3-byte header, total length, command id, payload.
    public static byte[] buildPacket(int command, byte[] payload) {
        int payloadLength = payload != null ? payload.length : 0;
        byte[] sendData = new byte[payloadLength + 5];
        sendData[0] = (byte) 0xFE;
        sendData[1] = (byte) 0xEA;
        sendData[2] = (byte) 16;
        // The length byte counts the whole packet, header included: a one-byte payload gives 6,
        // and a null or empty payload gives 5.
        sendData[3] = (byte) sendData.length;
        sendData[4] = (byte) command;
        if (payloadLength > 0) {
            System.arraycopy(payload, 0, sendData, 5, payload.length);
        }
        return sendData;
    }
}
