/*
 * Connects to a sensor (type 0) or a band (type 1) and reports the outcome through
 * ConnectCallback. connect records the target device and then takes one of three paths: it answers
 * at once when that device is already connected, or it checks with the server by request 9 before
 * starting the sensor service, or it asks the band service held by BandManager to connect. The
 * connect services report back by local broadcast. ConnectReceiver keeps only broadcasts for the
 * target address, saves the device to the app and to preferences, fires the callback and, for a
 * sensor, records the connection locally and on the server. Server replies come back through
 * ConnectHandler. onDestroy must be called to unregister the receiver.
 */
package com.quasanor.VRSport.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.SleepSegment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.service.SensorConnectService;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper util for connect bluetooth device.
 */
public class BTConnectUtil {
    /**
     * Connect bluetooth device callback.
     */
    public interface ConnectCallback {
        /**
         * Called with true when the target is already connected or its connect broadcast arrives,
         * and with false on a disconnect broadcast or when the server check answers "false".
         */
        void onConnectResult(boolean isConnected);
    }

    /**
     * The handler for {@link BaseActivity#requestWithHandler(int, boolean, List, Handler)}
     */
    private static class ConnectHandler extends Handler {
        /**
         * Held weakly so a pending server reply does not keep this util, and through it the
         * activity, alive; once the util is collected, replies are dropped.
         */
        private WeakReference<BTConnectUtil> owner;

        private ConnectHandler(BTConnectUtil owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BTConnectUtil util = owner.get();
            if (util == null)
                return;

            // msg.obj must be a Result here, and for what 9 handleConnectMessage also casts it to
            // BaseResponse, so the object must be both or a ClassCastException is thrown.
            Result result = (Result) msg.obj;
            if (result.isSuccess()) {
                util.handleConnectMessage(msg);
            } else {
                // On failure the user only sees a toast: the generic service-error string when
                // VerifyCodeHelper.isValidAccount accepts the message, otherwise the message text
                // itself.
                if (VerifyCodeHelper.isValidAccount(result.getMessage())) {
                    Toast.makeText(util.activity, util.activity.getString(R.string.the_service_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(util.activity, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Gets the connect-state broadcast for the action chosen in the constructor;
     * LocalBroadcastManager delivers it on the main thread.
     */
    private class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras because getExtras is used without a check; battery
            // falls back to -1 when absent.
            Bundle extras = intent.getExtras();
            final boolean isConnect = extras.getBoolean("isConnect");
            final String btName = extras.getString("btName");
            final String address = extras.getString("address");
            final int battery = extras.getInt("battery", -1);

            // maybe other device
            if (!targetAddress.equals(address))
                return;

            // Only a connect writes app state and preferences; a disconnect goes straight on to
            // the callback with false.
            if (isConnect) {
                switch (connectType) {
                    case 0: // sensor
                        // The broadcast name goes into the app's device address and its address
                        // into the device name; connect later compares getDeviceName with its
                        // deviceName argument, which is the same value matched against
                        // targetAddress above.
                        app.setDeviceAddress(btName);
                        app.setDeviceName(address);
                        app.setConnectState(battery);

                        // Preferences keep the sensor by name prefix: QiDongD under the BTDevice
                        // keys, QiDongE under the ESensor keys, anything else under both; a null
                        // name stores nothing.
                        if (btName != null) {
                            SharedPreferences.Editor editor;
                            if (btName.startsWith("QiDongD")) {
                                editor = preferences.edit();
                                editor.putString("BTDeviceName", btName);
                                editor.putString("BTDeviceAddress", address);
                                editor.apply();
                            } else if (btName.startsWith("QiDongE")) {
                                editor = preferences.edit();
                                editor.putString("ESensorName", btName);
                                editor.putString("ESensorAddress", address);
                                editor.apply();
                            } else {
                                // other sensors are stored under both sensor keys
                                editor = preferences.edit();
                                editor.putString("BTDeviceName", btName);
                                editor.putString("ESensorName", btName);
                                editor.putString("BTDeviceAddress", address);
                                editor.putString("ESensorAddress", address);
                                editor.apply();
                            }
                        }
                        break;
                    case 1: // band
                        // The band's name, address and battery fill the app's avatarUrl, nickName
                        // and bandType; connect later compares getNickName with its deviceName to
                        // detect an existing connection.
                        app.setAvatarUrl(btName);
                        app.setNickName(address);
                        app.setBandType(battery);
                        // The BTBandName saved here is what connect later passes to connectService
                        // to find an already bound band service.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("BTBandName", btName);
                        editor.putString("BTBandAddress", address);
                        editor.apply();
                        break;
                }
            }

            if (connectCallback == null) {
                Log.w("BTConnectUtil", "The connect callback is null!");
            } else {
                connectCallback.onConnectResult(isConnect);
            }

            // After a sensor connect, a worker thread records it so database and network work stay
            // off the main thread; one timestamp is shared by the local record and the upload.
            if (isConnect && connectType == 0) {
                new Thread() {
                    @Override
                    public void run() {
                        String startTime = String.valueOf(System.currentTimeMillis());

                        // SleepSegment only carries values here: total time holds the name, start
                        // time the address, end time the user id, and extra the connect time in
                        // milliseconds.
                        SleepSegment segment = new SleepSegment();
                        segment.setTotalTime(btName);
                        segment.setStartTime(address);
                        segment.setEndTime(app.getCurrentUserId());
                        segment.setExtra(startTime);

                        // Each run opens and closes its own database connection around the single
                        // insert.
                        SQLiteManager manager = new SQLiteManager(activity);
                        manager.openDatabase();
                        manager.insertBTRecord(segment);
                        manager.close();

                        // Offline, the upload is skipped and not retried from here; only the local
                        // record remains.
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            // Seven fields in this order: name, address, user id, the constant
                            // "1", timestamp, then latitude and longitude from preferences, which
                            // are empty strings if never saved; the reply reaches ConnectHandler.
                            List<Object> data = new ArrayList<>(7);
                            data.add(btName);
                            data.add(address);
                            data.add(app.getCurrentUserId());
                            data.add("1");
                            data.add(startTime);
                            data.add(preferences.getString("latitude", ""));
                            data.add(preferences.getString("longitude", ""));
                            activity.requestWithHandler(8, true, data, handler);
                        }
                    }
                }.start();
            }
        }
    }

    private BaseActivity activity;
    private BaseApplication app;
    private SharedPreferences preferences;
    private ConnectHandler handler;
    /**
     * Shared BandManager singleton that holds the service messengers, connections and connected
     * state that this util reads and drives.
     */
    private BandManager connectionManager;

    /**
     * The type of sensor or band.
     */
    private byte connectType;
    /**
     * The address of target device.
     */
    private String targetAddress;
    /**
     * Replaced by each connect call, so only the latest caller is notified of results.
     */
    private ConnectCallback connectCallback;

    private ConnectReceiver connectReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Type 0 listens for sensor broadcasts and type 1 for band broadcasts; any other type
     * registers a filter with no action, so no broadcast arrives and connect does nothing. The
     * receiver stays registered until onDestroy.
     */
    public BTConnectUtil(byte type, BaseActivity activity) {
        connectType = type;
        this.activity = activity;

        // Created here, so replies are handled on the looper of the constructing thread, which
        // must have one.
        handler = new ConnectHandler(this);

        app = (BaseApplication) activity.getApplication();
        connectionManager = BandManager.getInstance();

        // The app's private preferences file, named after the package, shared with other readers
        // of these keys.
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        connectReceiver = new ConnectReceiver();
        IntentFilter filter = new IntentFilter();
        switch (type) {
            case 0: // sensor
                filter.addAction("com.quasanor.VRSport.action.SensorConnect");
                break;
            case 1: // band
                filter.addAction("com.quasanor.VRSport.action.BandConnect");
                break;
            default:
                break;
        }
        localBroadcastManager.registerReceiver(connectReceiver, filter);
    }

    /**
     * 处理连接的返回信息
     *
     * @param msg Handler的message参数
     */
    private void handleConnectMessage(Message msg) {
        // Acts only on what 9; any other value is ignored. A successful reply whose msg is exactly
        // the string "false" ends the attempt with false and a bluetooth_overdue toast; every
        // other reply starts the sensor service.
        switch (msg.what) {
            case 9:
                BaseResponse response = (BaseResponse) msg.obj;
                if (response.isSuccess() && ((String) response.getMsg()).equals("false")) {
                    if (connectCallback == null) {
                        Log.w("BTConnectUtil", "The connect callback is null!");
                    } else {
                        connectCallback.onConnectResult(false);
                    }
                    Toast.makeText(activity, activity.getString(R.string.bluetooth_overdue), Toast.LENGTH_LONG).show();
                } else {
                    startSensorService();
                }
                break;
        }
    }

    /**
     * 连接指定的 Middle-Band Service
     *
     * @param address 仅仅用于获取连接Service
     * @param name    设备名
     */
    private void connectService(String address, String name) {
        // If a band service is already bound under the saved band name, it first gets message -3;
        // the name is "" when no band has been saved.
        if (connectionManager.isBandBound(name)) {
            Message message = Message.obtain();
            message.what = -3;
            try {
                connectionManager.getBandMessenger(name).send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Then either a service for this address is started and bound (started so it keeps running
        // apart from the binding), or the existing messenger for that address gets message -4.
        if (connectionManager.needsBandService(address)) {
            Intent service = new Intent(activity, connectionManager.getBandServiceClass(address));
            activity.startService(service);
            activity.bindService(service, connectionManager.getBandConnection(address), Context.BIND_AUTO_CREATE);
        } else {
            Message message = Message.obtain();
            message.what = -4;
            try {
                connectionManager.getBandMessenger(address).send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动 Sensor Service
     */
    private void startSensorService() {
        // Without a sensor messenger the service is bound with BIND_AUTO_CREATE, which also
        // creates it; nothing is sent in this branch.
        if (connectionManager.getSensorMessenger() == null) {
            Intent intent = new Intent(activity, SensorConnectService.class);
            activity.bindService(intent, BandManager.getInstance().getSensorConnection(), Context.BIND_AUTO_CREATE);
        } else {
            // With a messenger, message 1 is sent first but only while SensorConnectService
            // reports connected, and message 0 is then always sent.
            if (SensorConnectService.connected) {
                Message message = Message.obtain();
                message.what = 1;
                try {
                    connectionManager.getSensorMessenger().send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            Message msg = Message.obtain();
            msg.what = 0;
            try {
                connectionManager.getSensorMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notify helper util be destroyed.
     */
    public void onDestroy() {
        Log.i("BTConnectUtil", "The BTConnectUtil.onDestroy() is doing");
        // Must be called when the owner goes away; otherwise the receiver stays registered and
        // keeps this util and its activity reachable.
        localBroadcastManager.unregisterReceiver(connectReceiver);
    }

    /**
     * Connect to a sensor or band.
     *
     * @param scanAddr    Identifies the device for the application and the connect services.
     * @param deviceName  The target device, matched with the address of the connect broadcast.
     * @param cb A callback of connection success or not.
     */
    public void connect(String scanAddr, String deviceName, ConnectCallback cb) {
        // Later connect broadcasts are matched against deviceName, not scanAddr.
        targetAddress = deviceName;
        connectCallback = cb;

        // cb must be non-null when the target is already connected, since it is then called
        // directly.
        switch (connectType) {
            case 0: // sensor
                // Already connected to this very device: answer true at once, with no server check
                // and no service call.
                if (connectionManager.isSensorConnected() && app.getDeviceName().equals(deviceName)) {
                    connectCallback.onConnectResult(true);
                    return;
                } else {
                    // Stored before connecting so the app reflects the target; the receiver
                    // overwrites these once the connect broadcast arrives.
                    app.setDeviceAddress(scanAddr);
                    app.setDeviceName(deviceName);
                }

                // Online, request 9 with scanAddr and deviceName goes to the server and
                // handleConnectMessage decides from the reply whether to start the sensor service;
                // offline, the service starts directly.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    List<Object> data = new ArrayList<>(2);
                    data.add(scanAddr);
                    data.add(deviceName);

                    activity.requestWithHandler(9, true, data, handler);
                } else {
                    startSensorService();
                }
                break;
            case 1: // band
                // getNickName holds the address from the last band connect broadcast or from the
                // attempt below, so a match with a connected band means this band.
                if (connectionManager.isBandConnected() && app.getNickName().equals(deviceName)) {
                    connectCallback.onConnectResult(true);
                } else {
                    app.setAvatarUrl(scanAddr);
                    app.setNickName(deviceName);
                    // The saved band name, not deviceName, picks the previously bound service that
                    // must be told first.
                    connectService(scanAddr, preferences.getString("BTBandName", ""));
                }
                break;
            default:
                break;
        }
    }
}
