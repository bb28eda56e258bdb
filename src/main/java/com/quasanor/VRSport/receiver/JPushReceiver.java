/*
 * Handles JPush broadcasts by branching on the intent action. Registration and connection events
 * are only logged. Custom messages are logged, reported and forwarded as an in-app local
 * broadcast, and received notifications are logged and reported. Opened notifications are routed
 * by a "type" field in their JSON extras. Actions matching no branch are ignored.
 */
package com.quasanor.VRSport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quasanor.VRSport.activity.MessageActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)) {
            // The registration ID is logged, not stored.
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.i("JPushReceiver", "The registrationID is " + regId);
        } else if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String msgTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
            String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String msgExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i("JPushReceiver", "Receive one message : ");
            Log.i("JPushReceiver", "Message id : " + msgId);
            Log.i("JPushReceiver", "Message title : " + msgTitle);
            Log.i("JPushReceiver", "Message context : " + msgContent);
            Log.i("JPushReceiver", "Message extras json : " + msgExtra);
            // Reports the message id to JPush, then sends a local broadcast without extras, so
            // listeners learn only that a message arrived.
            JPushInterface.reportNotificationOpened(context, msgId);
            //发送本地广播
            Intent sendIntent = new Intent("com.quasanor.VRSport.action.JpushMessage");
            LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
        } else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
            // Logs each field of the arriving notification; the report call below runs on arrival,
            // not on a tap.
            int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String nTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String nContent = bundle.getString(JPushInterface.EXTRA_ALERT);
            String nExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i("JPushReceiver", "Receive one notification : ");
            Log.i("JPushReceiver", "Message id : " + msgId);
            Log.i("JPushReceiver", "Native id is : " + id);
            Log.i("JPushReceiver", "Notification title : " + nTitle);
            Log.i("JPushReceiver", "Notification context : " + nContent);
            Log.i("JPushReceiver", "Notification extras json : " + nExtra);
            //上报消息打开
            JPushInterface.reportNotificationOpened(context, msgId);
        } else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
            int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
            String nTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String nContent = bundle.getString(JPushInterface.EXTRA_ALERT);
            String nExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // If the extras can't be parsed as a JSON object, the error is printed and handling
            // ends, so no activity starts.
            String type = null;
            try {
                JSONObject json = new JSONObject(nExtra);
                // optString returns an empty string for a missing key, so type is not null past
                // this point.
                type = json.optString("type");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Only type "1" has an action; any other value, including the empty string, does
            // nothing.
            switch (type) {
                case "1":
                    Intent intent1 = new Intent(context, MessageActivity.class);
                    // A receiver's Context is not an activity, and starting an activity from such
                    // a context needs a new task.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;
            }

        } else if (intent.getAction().equals(JPushInterface.ACTION_CONNECTION_CHANGE)) {
            // The flag is true when the JPush connection is up; it is only logged.
            boolean connected = bundle.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE);
            Log.i("JPushReceiver", "Connect JPush state is " + connected);
        }
    }
}
