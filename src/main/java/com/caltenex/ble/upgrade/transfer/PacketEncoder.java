/*
 * Frames one data chunk as FF FF, then the chunk's CRC bytes, then one length byte, then the chunk
 * itself.
 */
package com.caltenex.ble.upgrade.transfer;

public class PacketEncoder {

    public byte[] encode(byte[] dataBytes) {
        byte[] crc16 = Crc16.compute(dataBytes, 65258);
        // Size is chunk + CRC bytes + 3; a 64-byte chunk with an n-byte CRC gives 67 + n.
        byte[] packet = new byte[(byte) (dataBytes.length + crc16.length + 3)];
        // 帧头
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xFF;

        // CRC
        System.arraycopy(crc16, 0, packet, 2, crc16.length);
        // dataBytes chunk length
        packet[2 + crc16.length] = (byte) dataBytes.length;
        // dataBytes chunk
        System.arraycopy(dataBytes, 0, packet, 3 + crc16.length, dataBytes.length);

        return packet;
    }
}
