/*
 * Holds a context and its TelephonyManager, and reports the device model taken from Build.MODEL.
 */
package com.quasanor.VRSport.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfo {
    private Context context;
    private TelephonyManager telephonyManager;

    public PhoneInfo(Context content) {
        this.context = content;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getModel() {
        return Build.MODEL;
    }
}
