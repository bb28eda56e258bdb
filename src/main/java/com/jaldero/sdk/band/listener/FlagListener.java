/*
 * Listener that receives one flag byte per notification.
 */
package com.jaldero.sdk.band.listener;

public interface FlagListener {

    void onFlagReceived(byte flag);
}
