/*
 * Reads the firmware file named by FirmwareFileProvider in 64-byte blocks for transfer, and
 * computes its whole-file CRC with Crc16. Instances come only from create, which returns null when
 * the file is missing or cannot be opened, so a returned reader starts with an open file. After
 * close, the read methods must not be called.
 */
package com.caltenex.ble.upgrade.transfer;

import com.caltenex.ble.upgrade.file.FirmwareFileProvider;
import com.caltenex.ble.util.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FirmwareFileReader {

    private RandomAccessFile file;
    private int blockCount;

    /**
     * Leaves file null when the provider gives no file, the file does not exist, or opening fails;
     * create relies on that null.
     */
    private FirmwareFileReader() {
        File firmwareFile = FirmwareFileProvider.getFirmwareFile();
        if (firmwareFile == null) {
            return;
        }

        if (firmwareFile.exists()) {
            try {
                file = new RandomAccessFile(firmwareFile, "r");
                // Counts full blocks only: a 130-byte file gives 2, and the trailing 2 bytes are
                // the partial block added by getBlockCount.
                blockCount = (int) (file.length() / 64L);
            } catch (Exception e) {
                e.printStackTrace();
                close();
            }
        }
    }

    public static FirmwareFileReader create() {
        FirmwareFileReader firmwareFileReader = new FirmwareFileReader();
        //当前打开的升级文件为空时则创建为null
        return firmwareFileReader.file == null ? null : firmwareFileReader;
    }

    /**
     * Seeks to block*64 and returns one of three things: the full 64-byte array, a shorter copy
     * for a partial block, or null past the end or on an I/O error. For a 130-byte file, block 2
     * yields 2 bytes and block 3 yields null.
     */
    public byte[] readBlock(int block) {
        byte[] buffer = new byte[64];
        byte[] result = null;
        try {
            file.seek(block * 64);
            int count = file.read(buffer);
            if (count == 64) {
                result = buffer;
            } else {
                if (count != -1) {
                    result = new byte[count];
                    System.arraycopy(buffer, 0, result, 0, count);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void close() {
        try {
            if (file != null) {
                file.close();
                file = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 signals an I/O error, which sendFileLength in UpgradeManager treats as invalid.
     */
    public long getLength() {
        try {
            return file.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Full blocks plus one: 130 bytes gives 3. UpgradeManager divides block offsets by this to get
     * a percentage.
     */
    public int getBlockCount() {
        return blockCount + 1;
    }

    /**
     * Reads from the start in 2048-byte chunks and feeds each chunk's result back as the seed of
     * the next. The seek moves the file pointer, and readBlock seeks again on every call.
     */
    public int computeCrc() {
        try {
            file.seek(0);
            byte[] buffer = new byte[2048];
            // Same seed that PacketEncoder uses for each packet.
            int crc = 65258;

            while (true) {
                int count = file.read(buffer);
                if (count == -1) {
                    break;
                }
                byte[] streamBuffer;
                if (count == buffer.length) {
                    streamBuffer = buffer;
                } else {
                    // The final chunk is usually short, so only the bytes read are passed on; a
                    // 5000-byte file is read as 2048, 2048, then 904.
                    streamBuffer = new byte[count];
                    System.arraycopy(buffer, 0, streamBuffer, 0, count);
                }
                byte[] outByte = Crc16.compute(streamBuffer, crc);
                // The first two returned bytes become the running value for the next chunk.
                crc = ByteUtils.bytesToInt(outByte[0], outByte[1]);
            }
            return crc;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
