/*
 * Concrete DFU service that answers the base class's two hooks: NotificationActivity as the
 * notification target and false for debug.
 */
package com.caltenex.ble.upgrade;

import android.app.Activity;

import com.caltenex.ble.nrf.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }
}
