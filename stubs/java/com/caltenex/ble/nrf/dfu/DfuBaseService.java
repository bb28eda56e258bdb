/*
 * STAND-IN: plain stand-in for DfuBaseService of Nordic's Android DFU library (repackaged into the
 * band SDK, not served). A firmware update over the air is a device protocol: this stand-in takes
 * the request, logs it and ends without a transfer, so that DfuService can be started and runs.
 */
package com.caltenex.ble.nrf.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public abstract class DfuBaseService extends IntentService {

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /**
     * The activity that the service's notification opens.
     */
    protected abstract Class<? extends Activity> getNotificationTarget();

    protected abstract boolean isDebug();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (isDebug()) {
            Log.d("DfuBaseService", "DFU requested: " + intent);
        }
        Log.w("DfuBaseService", "No firmware transfer in this build (stand-in); notification target "
                + getNotificationTarget().getName());
    }
}
