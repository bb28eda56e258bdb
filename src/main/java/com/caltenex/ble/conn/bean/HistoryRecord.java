/*
 * Immutable alarm entry; hour, minute and the repeat byte are stored as the signed bytes passed
 * in, with no range check.
 */
package com.caltenex.ble.conn.bean;

/**
 * One alarm of the band (frame 0x21).
 */
public class HistoryRecord {
    private byte id;
    private byte hour;
    private byte minute;
    private byte repeat;
    private boolean enabled;

    public HistoryRecord(byte id, byte hour, byte minute, byte repeat, boolean enabled) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.repeat = repeat;
        this.enabled = enabled;
    }
}
