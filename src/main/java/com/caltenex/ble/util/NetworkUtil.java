/*
 * Reports whether the active network is connected, using the context that TextLogger keeps.
 */
package com.caltenex.ble.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Uses the SDK's context; false before BleClient.create has run.
     */
    public static boolean isNetworkAvailable() {
        Context context = TextLogger.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
