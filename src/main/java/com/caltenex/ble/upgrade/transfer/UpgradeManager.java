/*
 * Drives a block-by-block firmware transfer through WriteQueue. The device requests blocks through
 * handleOffset; each block is read by FirmwareFileReader, framed by PacketEncoder and enqueued,
 * and progress goes to the listener. A 0xFFFF offset carries the device's whole-file CRC, which is
 * compared with the local one. A match completes the upgrade, and a mismatch sends the file length
 * again. The singleton and its reader are dropped on completion or error. resume sends the file
 * length when no offset has arrived for five seconds.
 */
package com.caltenex.ble.upgrade.transfer;

import com.caltenex.ble.R;
import com.caltenex.ble.conn.command.PacketBuilder;
import com.caltenex.ble.conn.gatt.WriteQueue;
import com.caltenex.ble.conn.listener.UpgradeListener;
import com.caltenex.ble.upgrade.model.FirmwareInfo;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.ble.util.Logger;
import com.caltenex.ble.util.TextLogger;

public class UpgradeManager {

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance after
     * completion or error builds a manager with no listener or firmware info.
     */
    private static UpgradeManager instance;

    private FirmwareFileReader fileReader;
    private PacketEncoder encoder;

    /**
     * -1 until the first offset, so isActive is false before any offset arrives.
     */
    private long lastActivityTime = -1;
    private UpgradeListener listener;

    private int lastProgress = -1;
    private FirmwareInfo firmwareInfo;

    public UpgradeManager() {
        encoder = new PacketEncoder();
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * blockCRC is the value the device reported. On a mismatch, the all-FF result is sent and then
     * the file length.
     */
    private void verifyFileCrc(int blockCRC) {
        if (fileReader == null) {
            reportError(TextLogger.getContext().getString(R.string.dfu_status_error_msg));
            return;
        }

        openFileReader();
        int fileCrc = fileReader.computeCrc();

        Logger.log("upgradeFileCrc: " + blockCRC);
        Logger.log("calcFileCrc: " + fileCrc);

        boolean isSuccess = false;
        if (blockCRC == fileCrc) {
            isSuccess = true;
        }

        sendVerifyResult(isSuccess);

        if (!isSuccess) {
            sendFileLength();
        }
    }

    /**
     * Reports error code 23 with the message, then releases the reader and the singleton; with no
     * listener, nothing is released.
     */
    private void reportError(String errorMessage) {
        if (listener == null) {
            return;
        }
        listener.onUpgradeError(23,errorMessage);
        release();
    }

    /**
     * On success, the completion callback and release run first, and the four bytes stay zero. On
     * failure, all four bytes are 0xFF. sendFileLength uses the same command 99.
     */
    private void sendVerifyResult(boolean isSuccess) {
        byte[] crc = new byte[4];
        if (isSuccess) {
            sendComplete();
        } else {
            for (int i = 0; i < crc.length; i++) {
                crc[i] = (byte) 0xFF;
            }
        }
        sendPacket(PacketBuilder.buildPacket(99, crc));
    }

    private void sendPacket(byte[] packet) {
        WriteQueue.getInstance().enqueue(packet);
    }

    /**
     * With no reader, the file is reopened but this request gets no packet. A null block (past the
     * end or a read error) reopens the file and sends the length instead.
     */
    private void sendBlock(int block) {
        if (fileReader == null) {
            Logger.log("UpgradeFileManager is " + null);
            openFileReader();
            return;
        }

        byte[] transBytes = fileReader.readBlock(block);
        Logger.log("transBytes: " + ByteUtils.toHex(transBytes));

        if (transBytes == null) {
            resetTransfer();
            sendFileLength();
        } else {
            byte[] packet = encoder.encode(transBytes);
            sendPacket(packet);
        }
    }

    /**
     * Clearing the static instance makes the next getInstance call create a new manager.
     */
    private void release() {
        closeFileReader();
        instance = null;
    }

    private void reportProgress(int offset) {
        if (listener == null) {
            return;
        }
        if (fileReader == null) {
            return;
        }
        // Integer percentage of the blocks reached; block 30 of 60 gives 50. The listener is
        // called only when the value changes, with -1 as the second argument.
        int progress = 100 * offset / fileReader.getBlockCount();
        if (progress != lastProgress) {
            lastProgress = progress;
            listener.onUpgradeProgressChanged(progress, -1.0F);
        }
    }

    /**
     * Sends the file length under command 99; a missing reader becomes an error.
     */
    private void sendFileLength() {
        if (fileReader == null) {
            reportError(TextLogger.getContext().getString(R.string.dfu_status_error_msg));
            return;
        }
        long length = fileReader.getLength();
        if (length < 0) { // Invalid data
            resetTransfer();
            resume();
            return;
        }

        byte[] packet = PacketBuilder.buildPacket(99,
                ByteUtils.longToBytes(length));
        sendPacket(packet);
    }

    private void sendComplete() {
        if (listener == null) {
            return;
        }
        listener.onUpgradeCompleted();
        release();
    }

    private void openFileReader() {
        if (fileReader != null) {
            return;
        }
        fileReader = FirmwareFileReader.create();
    }

    private void closeFileReader() {
        if (fileReader != null) {
            fileReader.close();
            fileReader = null;
        }
    }

    /**
     * Closing first makes openFileReader build a new reader, since it returns early while one
     * exists.
     */
    private void resetTransfer() {
        closeFileReader();
        openFileReader();
    }

    private void markActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    // True while less than 5 seconds have passed since the last offset was received
    private boolean isActive() {
        // 3000 ms after the last offset gives 2000, still active; 6000 ms gives -1000. With
        // lastActivityTime at -1 the difference is huge, so nothing counts as active before the
        // first offset.
        long deactivatedTime = 5000L
                - (System.currentTimeMillis() - lastActivityTime);
        return deactivatedTime > 0;
    }

    public void handleOffset(UpgradeHeader upgradeHeader) {
        int blockCRC = upgradeHeader.getCrc();
        Logger.log("upgrade trans offset: " + blockCRC);
        // getCrc returns -1 for a null or too-short header; such messages are ignored without
        // marking activity.
        if (blockCRC < 0) {
            return;
        }

        // Marking activity first keeps resume from resending the length during the next five
        // seconds.
        markActivity();

        // 0xFFFF ends the transfer; the header then carries the device's file CRC
        if (blockCRC == 65535) {
            verifyFileCrc(upgradeHeader.getSecondaryCrc());
        } else {
            sendBlock(blockCRC);
            // Progress uses the requested block index, so a request for block n reports n out of
            // getBlockCount.
            reportProgress(blockCRC);
        }
    }

    public void resume() {
        // Sends the length only after five quiet seconds, so a transfer in progress is left alone;
        // if the file cannot be opened, the listener gets an error.
        openFileReader();
        if (fileReader != null && !isActive()) {
            sendFileLength();
        } else if (fileReader == null) {
            reportError(TextLogger.getContext().getString(R.string.dfu_status_error_msg));
        }
    }

    /**
     * Keeps where the newer firmware can be fetched, as the upgrade check found it.
     */
    public void saveFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    /**
     * Hears the transfer's progress, completion and errors.
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }
}
