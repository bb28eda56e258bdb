package com.caltenex.ble.conn;

/**
 * One band, as BleClient hands it out.
 */
public interface BleConnection {

    CommandApi connect();

    void disconnect();

    boolean isConnected();
}
