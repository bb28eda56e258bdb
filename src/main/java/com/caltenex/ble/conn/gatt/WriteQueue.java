/*
 * Writes one command frame to the device in chunks of up to 20 bytes. enqueue puts a frame on the
 * queue package's dispatcher as a type-0 packet. startWrite accepts a frame only when no write is
 * in progress and sends the first chunk. Each later chunk is sent when sendNext is called. When
 * the frame runs out, finishWrite reopens the gate and completeCurrent is called on that
 * dispatcher.
 */
package com.caltenex.ble.conn.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.ble.conn.task.TaskExecutor;
import com.caltenex.ble.conn.manager.GattManager;
import com.caltenex.ble.conn.queue.CommandPacket;
import com.caltenex.ble.conn.queue.CommandDispatcher;
import com.caltenex.ble.conn.service.GattCharacteristics;
import com.caltenex.ble.conn.callback.WriteResultListener;

/**
 * command value.
 */
public class WriteQueue extends BaseGattHandler {

    private WriteResultListener writeListener;
    /**
     * The frame being written; index is the offset of its next unsent byte.
     */
    private byte[] conn = null;
    /**
     * Cleared by startWrite and set again on finish, or when no GATT or characteristic is
     * available.
     */
    private boolean isCanWrite = true;
    /**
     * Selects the target characteristic and decides whether the write result is reported.
     */
    private int cmd;
    private int index = 0;

    private static WriteQueue instance;

    private WriteQueue() {
    }

    /**
     * Created lazily on the first call.
     */
    public static WriteQueue getInstance() {
        if (instance == null) {
            instance = new WriteQueue();
        }
        return instance;
    }

    private void onWriteFinished(int status) {
        // Only command 0x63 reports its status, and finishWrite always passes 1.
        if (cmd == 0x63 && writeListener != null) {
            writeListener.onWriteResult(status);
        }
        CommandDispatcher.getInstance().completeCurrent();
    }

    /**
     * Writes the next chunk of at most 20 bytes; a failed write is retried after 200 ms.
     */
    private void writeNextChunk() {
        // Example: a 45-byte frame goes out as 20, 20 and 5 bytes; the call after that finds 0
        // remaining and finishes.
        int remain = conn.length - index;
        int chunkSize;
        if (remain > 20) {
            chunkSize = 20;
        } else {
            if (remain <= 0) {
                finishWrite();
                return;
            }
            chunkSize = remain;
        }

        BluetoothGattCharacteristic characteristic = getWriteCharacteristic();
        BluetoothGatt bluetoothGatt = GattManager.getInstance().getGatt();
        // Aborts the frame, disconnects and completes the queued command, and resets isCanWrite so
        // that later frames are accepted.
        if (characteristic == null || bluetoothGatt == null) {
            index = 0;
            isCanWrite = true;
            closeGatt();
            CommandDispatcher.getInstance().completeCurrent();
            return;
        }

        byte[] newCon = new byte[chunkSize];
        System.arraycopy(conn, index, newCon, 0, newCon.length);
        characteristic.setValue(newCon);
        // Advanced before the write: its callback may already ask for the next chunk.
        index = index + chunkSize;
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            // The offset is rolled back so that the retry resends the same chunk.
            index = index - chunkSize;
            TaskExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeNextChunk();
                }
            }, 200);
        }
    }

    private BluetoothGattCharacteristic getWriteCharacteristic() {
        GattCharacteristics connection = getConnection();
        if (connection == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic;
        if (cmd == 0x71) {
            characteristic = connection.getReadCharacteristic();
            // Frames that begin FF FF are written without response on the read characteristic.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        } else {
            characteristic = connection.getWriteCharacteristic();
        }
        return characteristic;
    }

    private void finishWrite() {
        index = 0;
        isCanWrite = true;
        onWriteFinished(1);
    }

    public void enqueue(byte[] con) {
        if (con == null) {
            return;
        }
        CommandPacket commandPacket = new CommandPacket(0, con);
        CommandDispatcher.getInstance().enqueue(commandPacket);
    }

    public void sendNext() {
        writeNextChunk();
    }

    public void startWrite(byte[] con) {
        // A frame that arrives while another is being written is dropped, not queued.
        if (!isCanWrite) {
            return;
        }

        // Needs at least two bytes, and at least five unless the frame begins FF FF; otherwise
        // byte 4 holds the command.
        if (con[0] == (byte) 0xFF && con[1] == (byte) 0xFF) {
            cmd = 0x71;
        } else {
            cmd = con[4];
        }

        conn = con;
        isCanWrite = false;
        writeNextChunk();
    }
}
