/*
 * Android service that only logs its lifecycle callbacks and keeps a static reference to the live
 * instance between onCreate and onDestroy.
 */
package com.jaldero.sdk.band.Ble;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BluetoothLeService extends Service {
    private final static String TAG =  BluetoothLeService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
     */
    private static BluetoothLeService instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "The onBind() is doing");
        // A bind request therefore gives the client no IBinder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "The service onCreate() is doing");
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "The onDestroy() is doing");
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "The onStartCommand() is doing");
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "The onUnbind() is doing");
        return super.onUnbind(intent);
    }

}
