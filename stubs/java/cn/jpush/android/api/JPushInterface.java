// Stand-in for the JPush client (cn.jpush.android.api), which no registry serves. Push is not
// rebuilt: a pushed message exists only when a test calls push, and it reaches the app as a
// broadcast to its registered receivers, with the action and extras below. setAlias hands its
// result (always success) to the app's JPushMessageReceiver, also by broadcast. The other calls
// have nothing to do without a push service.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    /** The action of the alias results that JPushMessageReceiver reads. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Intent result = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        result.putExtra(EXTRA_ALIAS, alias);
        result.putExtra(EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(result);
    }

    /** Test hook: pushes a message, i.e. broadcasts action (one of the ACTION_s) with extras. */
    public static void push(Context context, String action, Bundle extras) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(extras));
    }
}
