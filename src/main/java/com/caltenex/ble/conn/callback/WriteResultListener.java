/*
 * Callback that receives one int status for a write.
 */
package com.caltenex.ble.conn.callback;

public interface WriteResultListener {

    void onWriteResult(int status);
}
