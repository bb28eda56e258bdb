package com.caltenex.ble.conn.holder;

import com.caltenex.ble.conn.gatt.CharacteristicReader;
import com.caltenex.ble.conn.queue.CommandDispatcher;

/**
 * Hands the reader of the first connection to the command queue, which sends its read commands.
 */
public class ReaderHolder {

    public static void setReader(CharacteristicReader reader) {
        CommandDispatcher.initInstance(reader);
    }
}
