/*
 * Listener told of a change from an old position to a new one.
 */
package com.jaldero.sdk.band.listener;

public interface RangeListener {

    void onRangeChanged(int oldPosition, int newPosition);
}
