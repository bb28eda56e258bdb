/*
 * Turns an integer command code and optional payload into one framed byte array for the device.
 * buildCommand picks a frame id and payload for each code, filling in today's or yesterday's date
 * or a time value for some codes. buildFrame then wraps the payload with header, length, checksum
 * and terminator bytes.
 */
package com.jaldero.sdk.band.util;

/**
 *
 * Protocol information to the encoder part
 *
 */
public class CommandEncoder {
    // frame layout: 0x68, id, length (low, high), data, checksum, 0x16
    private static byte[] buildFrame(byte id, int length, byte[] data) {
        // data must hold at least length bytes; only the low 16 bits of length fit in the two
        // length bytes.
        byte[] buffer = new byte[length + 6];
        // The checksum sums every byte before its own slot. For example, case 13 gives
        // 0x68+0x06+0x01+0x00+0x00 = 0x6F, so the frame is 68 06 01 00 00 6F 16.
        int checksum = 0;
        for (int i = 0; i < buffer.length; i++) {
            if (i == 0) checksum += buffer[i] = 0x68;
            else if (i == 1) checksum += buffer[i] = id;
            else if (i == 2) checksum += buffer[i] = (byte) (length & 0xFF);
            else if (i == 3) checksum += buffer[i] = (byte) ((length >> 8) & 0xFF);
            else if (i >= 4 && i < length + 4) {
                checksum += buffer[i] = data[i - 4];
            } else if (i == length + 4) buffer[i] = (byte) (checksum % 256);
            else if (i == length + 5) buffer[i] = 0x16;
        }
        return buffer;
    }

    // unknown command codes yield the single byte 8
    public static byte[] buildCommand(int command, byte[] commandData) {
        // Cases that read commandData.length need a non-null commandData; case 10 and the
        // fixed-payload cases ignore it.
        switch (command) {
            case 1:
            case 2:
            case 3:
                return buildFrame((byte) 2, commandData.length, commandData);

            case 10:
                // Gives a six-byte frame; null data works here because the data branch is never
                // reached when length is 0.
                return buildFrame((byte) 3, 0, null);

            case 11:
                return buildFrame((byte) 4, commandData.length, commandData);

            case 12:
                return buildFrame((byte) 5, commandData.length, commandData);

            case 13:
                // Codes 13, 14 and 15 share frame id 6 and differ only in the payload byte 0, 1 or
                // 2.
                return buildFrame((byte) 6, 1, new byte[] {0});

            case 14:
                return buildFrame((byte) 6, 1, new byte[] {1});

            case 15:
                return buildFrame((byte) 6, 1, new byte[] {2});

            case 20:
                return buildFrame((byte) 19, 1, new byte[] {0});

            case 21:
                return buildFrame((byte) 19, 1, new byte[] {1});

            case 25:
                return buildFrame((byte) 20, commandData.length, commandData);

            case 30:
                // current time in seconds, shifted by eight hours
                byte[] time = ByteUtil.toBytes((int) (System.currentTimeMillis() / 1000 + 28800));
                return buildFrame((byte) 32, time.length, time);

            case 40:
                byte[] num = new byte[4];
                // The payload is day, month and year minus 2000 from TimeUtils, then the byte
                // 0x02; case 41 does the same for the previous day.
                byte[] currentdate = TimeUtils.currentDateBytes();
                System.arraycopy(currentdate, 0, num, 0, 3);
                num[3] = 0x02;
                return buildFrame((byte) 38, num.length, num);

            case 41:
                byte[] num2 = new byte[4];
                byte[] lastdate = TimeUtils.previousDateBytes();
                System.arraycopy(lastdate, 0, num2, 0, 3);
                num2[3] = 0x02;
                return buildFrame((byte) 38, num2.length, num2);

            case 42:
                return buildFrame((byte) 38, commandData.length, commandData);

            case 50:
                return buildFrame((byte) 42, commandData.length, commandData);

            case 100:
                return buildFrame((byte) 38, commandData.length, commandData);

            case 105:
                return buildFrame((byte) 42, commandData.length, commandData);

            case 107:
                return buildFrame((byte) 45, commandData.length, commandData);

            case 110:
                return buildFrame((byte) 51, commandData.length, commandData);

            default:
                return new byte[] {8};
        }
    }
}
