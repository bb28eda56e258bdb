/*
 * Listener that receives each StatusRecord as it arrives.
 */
package com.jaldero.sdk.band.listener;

import com.jaldero.sdk.band.data.StatusRecord;

public interface StatusListener {

    void onStatusReceived(StatusRecord record);
}
