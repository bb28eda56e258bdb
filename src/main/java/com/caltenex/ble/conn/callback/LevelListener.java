/*
 * Callback that receives a level change as one raw byte.
 */
package com.caltenex.ble.conn.callback;

public interface LevelListener {

    void onLevelChanged(byte level);
}
