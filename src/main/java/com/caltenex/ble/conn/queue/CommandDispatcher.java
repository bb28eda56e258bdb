/*
 * Serialises commands so that only one is in flight at a time. enqueue adds a packet and sends it
 * if none is pending. completeCurrent, called when the current command finishes, drops it and
 * sends the next. The head packet stays in the queue while it is in flight. The single instance
 * must be created with initInstance; getInstance returns null before that.
 */
package com.caltenex.ble.conn.queue;

import com.caltenex.ble.conn.gatt.CharacteristicReader;
import com.caltenex.ble.conn.gatt.WriteQueue;

/**
 * 命令分发器.
 */
public class CommandDispatcher {

    /** 写命令 */
    private static final int TYPE_WRITE = 0;
    /** 读命令 */
    private static final int TYPE_READ = 1;

    private static CommandDispatcher instance;

    private CommandQueue queue = new CommandQueue();
    private CharacteristicReader sender;
    /** true：队列当前是否可以发送数据 */
    private boolean ready = true;

    private CommandDispatcher(CharacteristicReader sender) {
        this.sender = sender;
    }

    public static CommandDispatcher getInstance() {
        return instance;
    }

    /**
     * Later calls keep the first sender and ignore their argument.
     */
    public static CommandDispatcher initInstance(CharacteristicReader sender) {
        if (instance == null) {
            synchronized (CommandDispatcher.class) {
                if (instance == null) {
                    instance = new CommandDispatcher(sender);
                }
            }
        }
        return instance;
    }

    private void setReady(boolean ready) {
        this.ready = ready;
    }

    private void sendNext() {
        if (!isReady()) {
            return;
        }

        if (!queue.hasPackets()) {
            return;
        }

        // The flag is cleared before sending. Any packet type, even an unknown one, blocks further
        // sends until completeCurrent is called.
        setReady(false);

        CommandPacket packet = queue.peek();

        int type = packet.getType();
        byte[] data = packet.getData();
        if (type == TYPE_WRITE) {
            WriteQueue.getInstance().startWrite(data);
        } else if (type == TYPE_READ) {
            // Read commands pass only their first data byte to the reader.
            sender.onValueCompleted(data[0]);
        }
    }

    private boolean isReady() {
        return ready;
    }

    public void enqueue(CommandPacket packet) {
        queue.enqueue(packet);
        sendNext();
    }

    public void completeCurrent() {
        setReady(true);
        queue.dequeue();
        sendNext();
    }
}
