/*
 * Pairs a command type, which CommandDispatcher reads as 0 for write or 1 for read, with its
 * payload bytes.
 */
package com.caltenex.ble.conn.queue;

/**
 * 命令包类.
 */
public class CommandPacket {

    private int type;
    private byte[] data;

    public CommandPacket(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
