/*
 * Static wrappers that pass a tag and a message straight to android.util.Log at debug, info or
 * warn level.
 */
package com.jaldero.sdk.band.util;

import android.util.Log;

public class BandLogger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
