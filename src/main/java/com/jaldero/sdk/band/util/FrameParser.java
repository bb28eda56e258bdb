/*
 * Reassembles device frames from byte chunks split at any point. feed appends bytes to a ring
 * buffer and scans from the oldest unconsumed byte for a 0x68 header, then reads the two-byte
 * little-endian length. Once header, id, length, data, checksum and the 0x16 trailer are all
 * present, it hands the frame to dispatchFrame, which checks the checksum before calling the
 * listener. Bytes of an incomplete frame stay buffered for the next feed.
 */
package com.jaldero.sdk.band.util;

/**
 *
 * A kind of parser to validate all the data
 * which be sent from the ble device, using it to skip your invalid data
 *
 */
public class FrameParser {

    private static final int MAX_LENGTH = 1000;
    private static final int RINGBUFFER_SIZE_8K = 8192;
    private static final int FRAME_SIZE_1K = 1024;

    public interface FrameListener {
        public void onFrame(byte[] frame);
    }

    private FrameListener frameListener;

    /**
     * readPos is the oldest unconsumed byte and writePos the next free slot; equal positions mean
     * empty.
     */
    private byte[] ringBuffer = new byte[RINGBUFFER_SIZE_8K];
    /**
     * Scratch space for one candidate frame; MAX_LENGTH keeps any accepted frame within its 1024
     * bytes.
     */
    private byte[] frameBuffer = new byte[FRAME_SIZE_1K];
    private int writePos = 0;
    private int readPos = 0;

    private int toUnsignedShort(byte low, byte high){
        return (low & 0xFF) + ((high & 0xFF) << 8);
    }

    private boolean copyAndVerify(byte[] src, byte[] dest){
        int checksumPos = dest.length - 2;
        byte checksum = 0;
        for (int i = 0; i < dest.length; i++){
            dest[i] = src[i];
            if (i != checksumPos && i != dest.length - 1){
                checksum += src[i];
            }
        }
        // The running sum of all but the last two bytes wraps as a byte, and its remainder modulo
        // 255 must equal the second-to-last byte.
        return (byte)(checksum % 255) == dest[dest.length - 2];
    }

    private void dispatchFrame(byte[] src){
        int length = toUnsignedShort(src[2], src[3]);
        if (length > MAX_LENGTH || src.length < length) return;

        byte[] frame = new byte[length + 2];
        byte[] frameWithData = new byte[length + 6];

        if (!copyAndVerify(src, frameWithData)) return;
        System.arraycopy(src, 0, frameWithData, 0, frameWithData.length);
        System.arraycopy(frameWithData, 4, frame, 0, frame.length);

        if (this.frameListener != null){
            // The listener gets the whole frame, header and trailer included, and runs inside the
            // synchronized feed.
            this.frameListener.onFrame(frameWithData);
        }
    }

    public void setFrameListener(FrameListener listener){
        this.frameListener = listener;
    }

    public synchronized void feed(byte[] data){
        for (byte value : data){
            ringBuffer[writePos] = value;
            writePos = (writePos + 1) % RINGBUFFER_SIZE_8K;
            // When the ring fills, the oldest byte is dropped by advancing readPos, so at most
            // 8191 bytes are kept.
            if (writePos == readPos){
                readPos = (readPos + 1) % RINGBUFFER_SIZE_8K;
            }
        }

        boolean hasHeader = false;
        int fillCounter= 0;
        int frameLength = 0;
        int pos = readPos;

        while (pos != writePos){
            if (ringBuffer[pos] == 0x68 && !hasHeader){
                hasHeader = true;
                fillCounter = 0;
                frameLength = 6;
            }

            if (hasHeader) {
                frameBuffer[fillCounter++] = ringBuffer[pos];
            }

            if (fillCounter == 4){
                frameLength = toUnsignedShort(frameBuffer[2], frameBuffer[3]) + 6;
                // An oversized length is treated as a false header: one byte is skipped and the
                // scan restarts.
                if (frameLength  >  MAX_LENGTH) {
                    readPos = (readPos + 1) % RINGBUFFER_SIZE_8K;
                    pos = readPos;
                    hasHeader = false;
                    fillCounter = 0;
                    continue;
                }
            }

            if (hasHeader && fillCounter == frameLength){
                // A frame counts only if its last byte is 0x16; otherwise the first unconsumed
                // byte is dropped and scanning restarts one byte later.
                if (ringBuffer[pos] == 0x16){
                    readPos = (pos + 1) % RINGBUFFER_SIZE_8K;
                    pos = readPos;
                    dispatchFrame(frameBuffer);
                }else{
                    readPos = (readPos + 1) % RINGBUFFER_SIZE_8K;
                    pos = readPos;
                }
                hasHeader = false;
                fillCounter = 0;
                continue;
            }

            pos = (pos + 1) % RINGBUFFER_SIZE_8K;
        }
    }
}
