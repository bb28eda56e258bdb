/*
 * Holds an Android Context handed in at construction and defines no other members.
 */
package com.jaldero.sdk.band.Ble;

import android.content.Context;

public class BleDataForSettingParams extends BleBaseData {
    private Context context;
    public BleDataForSettingParams(Context context){
        this.context = context;
    }
}
