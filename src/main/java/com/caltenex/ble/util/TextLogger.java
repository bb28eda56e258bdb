package com.caltenex.ble.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs text under the address of the band in use, and keeps the context that the SDK was created
 * with (BleClient.create).
 */
public class TextLogger {

    private static Context context;
    private static String tag = "";

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void resetTag(String newTag) {
        tag = newTag;
    }

    public static void write(String text) {
        Log.i("BleClient", tag + " " + text);
    }
}
