/*
 * Callback that receives a list of integer sleep scores in one call.
 */
package com.jaldero.sdk.band.callback;

import java.util.List;

public interface SleepListCallback {

    void onListReceived(List<Integer> sleepScores);
}
