/*
 * Handles JPush alias-setting results: success sets a "hasSetAlias" flag in the app's private
 * preferences, and two failure codes trigger a delayed retry.
 */
package com.quasanor.VRSport.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushAliasReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(final Context context, final JPushMessage message) {
        int errorCode = message.getErrorCode();
        // Code 0 is treated as success; apply() writes the flag asynchronously to the
        // package-named preferences file.
        if (errorCode == 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean("hasSetAlias", true);
            editor.apply();
            Log.i("JPushAliasReceiver", "The alias operator has success");
        } else {
            Log.w("JPushAliasReceiver", "The alias operator has fail and error code is " + errorCode);
            // For codes 6002 and 6014 only, the same alias is sent again after 60,000 ms with
            // sequence 0; other failures are just logged.
            if ((errorCode == 6002) || (errorCode == 6014)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JPushInterface.setAlias(context, 0, message.getAlias());
                    }
                }, 1000 * 60);
            }
        }
    }

    /**
     * Tag results are ignored.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }
}
