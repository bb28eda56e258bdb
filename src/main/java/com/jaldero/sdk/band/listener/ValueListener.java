/*
 * Listener that receives a single integer value per call.
 */
package com.jaldero.sdk.band.listener;

public interface ValueListener {

    void onValueReceived(int value);
}
