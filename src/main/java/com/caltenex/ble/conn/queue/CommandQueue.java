/*
 * FIFO of command packets for CommandDispatcher. When the queue is empty, peek gives null and
 * dequeue does nothing.
 */
package com.caltenex.ble.conn.queue;

import java.util.LinkedList;

/**
 * 命令队列类.
 */
public class CommandQueue {

    private static final int MAX_CACHE_COUNT = 20;

    private LinkedList<CommandPacket> packets = new LinkedList<>();

    public CommandPacket peek() {
        return hasPackets() ? packets.get(0) : null;
    }

    public void enqueue(CommandPacket packet) {
        // At 20 or more entries, a new packet is inserted at index 19, ahead of the tail, so the
        // list still grows.
        if (packets.size() >= MAX_CACHE_COUNT) {
            packets.add(MAX_CACHE_COUNT - 1, packet);
        } else {
            packets.add(packet);
        }
    }

    public void dequeue() {
        if (hasPackets()) {
            packets.remove(0);
        }
    }

    public boolean hasPackets() {
        return size() > 0;
    }

    public int size() {
        return packets.size();
    }
}
