/*
 * Callback reporting that a device operation finished, or failed with an integer id.
 */
package com.jaldero.sdk.band.callback;

public interface DeviceCallback {

    public void onComplete();

    public void onError(int id);
}
