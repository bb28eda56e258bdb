package com.caltenex.ble.conn.callback;

/**
 * Receives the two values of a pair frame (0x69).
 */
public interface ResponseSender {

    void onResponse(int code, int action);
}
