/*
 * Writes debug messages to logcat under the tag "BleClient".
 */
package com.caltenex.ble.util;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("BleClient", message);
    }
}
