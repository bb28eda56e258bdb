/*
 * Computes a 16-bit CRC over a byte array, continuing from a given starting value so that a large
 * input can be fed in chunks.
 */
package com.caltenex.ble.upgrade.transfer;

import com.caltenex.ble.util.ByteUtils;

public class Crc16 {

    public static byte[] compute(byte[] data, int currentCrc) {
        int result = currentCrc;

        for (byte aData : data) {
            // For each byte, swaps the two low bytes of the running value, XORs in the data byte,
            // then folds shifted copies back in.
            int temp = (0xFF & result) << 8 | (0xFF00 & result) >> 8;
            temp = temp ^ (0xFF & aData);
            temp ^= (0xFF & temp) >> 4;
            temp ^= (0xFF & temp) << 8 << 4;
            temp ^= (0xFF & temp) << 4 << 1;
            result = temp;
        }

        return ByteUtils.intToBytes(result);
    }
}
