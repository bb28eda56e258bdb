/*
 * STAND-IN: plain stand-in for the activity that the DFU service's notification opens (the band
 * SDK's own one is not in the sources). It has nothing to show and closes at once.
 */
package com.caltenex.ble.upgrade;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
