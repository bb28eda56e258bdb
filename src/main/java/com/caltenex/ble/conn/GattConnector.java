/*
 * Opens and closes a gatt connection; connect returns the command interface for the band.
 */
package com.caltenex.ble.conn;

public interface GattConnector {

    CommandApi connect();

    void disconnect();
}
