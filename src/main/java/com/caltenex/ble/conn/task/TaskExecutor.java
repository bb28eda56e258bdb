package com.caltenex.ble.conn.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs gatt work on the main thread after a delay.
 */
public class TaskExecutor {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
