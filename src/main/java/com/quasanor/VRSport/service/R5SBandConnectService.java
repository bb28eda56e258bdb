/*
 * Runs a bound Android service that owns one BandGattManager connection to a wristband and relays
 * commands and readings between it and any number of client Messengers. Clients bind, register
 * their replyTo Messenger with what -1, then send numbered commands that ServiceHandler maps onto
 * band SDK calls. Results come back through SDK callbacks and listener classes, which push
 * Messages to every registered client and drop any client whose send throws RemoteException.
 * Connection changes are announced instead through a local BandConnect broadcast and the static
 * isBandConnected flag. The band manager is built in connectBand, which onCreate calls once and
 * what -4 calls again on demand.
 */
package com.quasanor.VRSport.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.jaldero.sdk.band.BandGattManager;
import com.jaldero.sdk.band.callback.DeviceCallback;
import com.jaldero.sdk.band.callback.RecordCallback;
import com.jaldero.sdk.band.callback.SleepListCallback;
import com.jaldero.sdk.band.data.StatusRecord;
import com.jaldero.sdk.band.data.SummaryRecord;
import com.jaldero.sdk.band.data.UserInfo2;
import com.jaldero.sdk.band.listener.FlagListener;
import com.jaldero.sdk.band.listener.RangeListener;
import com.jaldero.sdk.band.listener.StatusListener;
import com.jaldero.sdk.band.listener.ValueListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs through the usual Service lifecycle; the two static flags below are the only state other
 * classes can read without binding.
 */
public class R5SBandConnectService extends Service {
    private static final String TAG = R5SBandConnectService.class.getSimpleName();
    /**
     * Binder handed to every client in onBind; all incoming Messages land in ServiceHandler on the
     * main thread, where onCreate built it.
     */
    private Messenger messenger;
    /**
     * Registered reply Messengers. The synchronized wrapper makes each single add, get and remove
     * call atomic. Every broadcast loop walks the list from the end, so removing a failed client
     * at index i does not shift entries not yet visited.
     */
    private List<Messenger> clients = Collections.synchronizedList(new ArrayList<Messenger>());

    /**
     * 蓝牙服务是否运行
     */
    public static boolean isServiceRunning;
    /**
     * 手环是否连接
     */
    public static boolean isBandConnected;

    /**
     * Null until Bluetooth is enabled inside connectBand; replaced by a new manager on each
     * reconnect.
     */
    private BandGattManager bandSdk;
    /**
     * Set to true after what -3 has disconnected the current manager, so connectBand skips a
     * second disconnect on it. Reset to false when a new manager is built.
     */
    private boolean bandSdkClosed;
    /**
     * Copied into every BandConnect broadcast; filled from the application object in connectBand.
     */
    private String bandName;
    private String bandAddress;

    /**
     * Private preferences file named after the package; it supplies the user profile values for
     * what 1 and the goal step for what 9.
     */
    private SharedPreferences preferences;

    /**
     * Marks the service as running and builds the Messenger before calling connectBand, so onBind,
     * which the system calls after onCreate, always has a binder to return.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "The service onCreate() is doing");
        isServiceRunning = true;
        messenger = new Messenger(new ServiceHandler(this));
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        connectBand();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "The onBind() is doing");
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "The onUnbind() is doing");
        return super.onUnbind(intent);
    }

    /**
     * START_NOT_STICKY tells the system not to recreate the service after killing it unless new
     * start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "The onStartCommand() is doing");
        return START_NOT_STICKY;
    }

    /**
     * Disconnects whichever manager is current, if one was ever built, then clears the running
     * flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "The onDestroy() is doing");
        if (bandSdk != null) {
            bandSdk.disconnect();
        }
        isServiceRunning = false;
    }

    /**
     * Static, and holds the service only weakly, so a queued Message does not keep a destroyed
     * service reachable; messages handled after the service is collected are dropped.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<R5SBandConnectService> serviceRef;

        private ServiceHandler(R5SBandConnectService service) {
            this.serviceRef = new WeakReference<>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            R5SBandConnectService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // Commands that need the band manager are dropped while it is null: these are -3 and
            // every positive what except 9, which reads only preferences. For example, with no
            // manager yet, what 2 is logged and ignored, what 9 still replies with the goal step,
            // and -4, -1 and -2 go through, so clients can register and ask for a reconnect.
            if (service.bandSdk == null && (msg.what == -3 || (msg.what > 0 && msg.what != 9))) {
                Log.w(TAG, "The band manager is not ready, ignore what " + msg.what);
                return;
            }
            switch (msg.what) {
                case -4:
                    // Rebuilds the manager from the current application values; see connectBand.
                    service.connectBand();
                    break;
                case -3:
                    Log.i(TAG, "Now will be close band connect");
                    // The flag set next lets a later connectBand skip disconnecting this same
                    // manager again.
                    service.bandSdk.disconnect();
                    service.bandSdkClosed = true;
                    break;
                //添加
                case -1:
                    // Clients are compared with replyTo by reference. A duplicate returns early,
                    // so this path never adds the same Messenger object twice.
                    for (Messenger client : service.clients) {
                        if (client == msg.replyTo) {
                            Log.w(TAG, "There has same messenger when add callback!");
                            return;
                        }
                    }
                    service.clients.add(msg.replyTo);
                    Log.i(TAG, "Add : The client list size is " + service.clients.size());
                    break;
                //删除
                case -2:
                    // Removes only the last matching entry; because -1 rejects duplicates, that is
                    // the single registration.
                    for (int i = service.clients.size() - 1; i >= 0; i--) {
                        if (service.clients.get(i) == msg.replyTo) {
                            service.clients.remove(i);
                            break;
                        }
                    }
                    Log.i(TAG, "Remove : The client list size is " + service.clients.size());
                    break;
                case 1:
                    // Builds the profile from preferences. Height and weight are stored as floats
                    // and truncated, so 172.8 becomes 172. Sex "1" maps to 0 and any other value
                    // to 1. Age is stored as a string, so a non-numeric value makes
                    // Integer.parseInt throw here. Defaults apply when a key is absent.
                    service.bandSdk.setUserInfo(new UserInfo2(
                            (int)service.preferences.getFloat("heightFloat", 170f),
                            (int)service.preferences.getFloat("weightFloat", 50f),
                            (service.preferences.getString("sex", "1").equals("1") ? 0 : 1),
                            Integer.parseInt(service.preferences.getString("age", "20"))
                    ));
                    break;
                case 2:
                    Log.i(TAG, "Now will be query device battery");
                    // The reply always uses what 2: onComplete sends arg1 -1, while onError
                    // forwards its battery argument as arg1.
                    service.bandSdk.queryBattery(new DeviceCallback() {
                        @Override
                        public void onComplete() {
                            service.sendToClients(2, -1);
                        }

                        @Override
                        public void onError(int battery) {
                            service.sendToClients(2, battery);
                        }
                    });
                    break;
                case 3:
                    Log.i(TAG, "Now will be sync band time");
                    service.bandSdk.syncTime();
                    break;
                case 4:
                    Log.i(TAG, "Now will be start find band");
                    service.bandSdk.startFindBand();
                    break;
                case 5:
                    Log.i(TAG, "Now will be stop find band");
                    service.bandSdk.stopFindBand();
                    break;
                case 7:
                    Log.i(TAG, "Now will be start sport");
                    service.bandSdk.startStepMonitor();
                    break;
                case 8:
                    Log.i(TAG, "Now will be stop sport");
                    service.bandSdk.stopStepMonitor();
                    break;
                case 9:
                    Log.i(TAG, "Now will be query goal step");
                    // Answered without the band, from preferences with 8000 as the default; this
                    // is why the null-manager guard lets what 9 through.
                    service.sendToClients(9, service.preferences.getInt("goalStep", 8000));
                    break;
                case 11:
                    Log.i(TAG, "Now will be sync step");
                    // No reply is sent here; step data reaches clients through StepCallback as
                    // what 11.
                    service.bandSdk.queryTodaySteps();
                    break;
                case 12:
                    Log.i(TAG, "Now will be query yesterday step");
                    break;
                case 13:
                    Log.i(TAG, "Now will be query the day before yesterday step");
                    break;
                case 14:
                    Log.i(TAG, "Now will be sync sleep");
                    // Each client gets its own Message with what 14, whose obj is a SleepInfo
                    // built from the record, or null when the record is null.
                    service.bandSdk.querySleep(new RecordCallback() {
                        @Override
                        public void onRecordReceived(SummaryRecord record) {
                            // Walks backwards like sendToClients, so a client removed on
                            // RemoteException does not make the loop skip another one.
                            for (int i = service.clients.size() - 1; i >= 0; i--) {
                                Message message = Message.obtain();
                                message.what = 14;
                                message.obj = record == null ? null : new SleepInfo(record);
                                try {
                                    service.clients.get(i).send(message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    service.clients.remove(i);
                                }
                            }
                        }
                    });
                    break;
                case 15:
                    Log.i(TAG, "Now will be query yesterday sleep");
                    break;
                case 16:
                    Log.i(TAG, "Now will be query the day before yesterday sleep");
                    break;
                case 17:
                    Log.i(TAG, "Now will be start measure heart rate");
                    // Readings arrive through HeartRateCallback as what 17.
                    service.bandSdk.startRealtimeHeartRate();
                    break;
                case 18:
                    Log.i(TAG, "Now will be stop measure heart rate");
                    service.bandSdk.stopRealtimeHeartRate();
                    break;
                case 20:
                    Log.i(TAG, "Now will be open 24 hour heart rate");
                    service.bandSdk.setAutoHeartRateMonitor(true);
                    break;
                case 21:
                    Log.i(TAG, "Now will be close 24 hour heart rate");
                    service.bandSdk.setAutoHeartRateMonitor(false);
                    break;
                case 22:
                    Log.i(TAG, "Now will be query today heart rate in 24 hour");
                    // Each client receives a fresh HeartRateInfo wrapping the same received list,
                    // sent as obj under what 22.
                    service.bandSdk.queryHeartRate(new SleepListCallback() {
                        @Override
                        public void onListReceived(List<Integer> list) {
                            for (int i = service.clients.size() - 1; i >= 0; i--) {
                                HeartRateInfo rateInfo = new HeartRateInfo();
                                rateInfo.setMeasureData(list);
                                Message message = Message.obtain();
                                message.what = 22;
                                message.obj = rateInfo;
                                try {
                                    service.clients.get(i).send(message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    service.clients.remove(i);
                                }
                            }
                        }
                    });
                    break;
                case 23:
                    Log.i(TAG, "Now will be query the day before yesterday heart rate in 24 hour");
                    break;
                case 24:
                    Log.i(TAG, "Now will be set blood pressure param");
                    // Passes the two fixed constants below, not any field of the incoming Message.
                    service.bandSdk.calibratePressure(115, 75);
                    break;
                case 25:
                    Log.i(TAG, "Now will be start measure blood pressure");
                    // Readings arrive through BloodPressureCallback under what 25.
                    service.bandSdk.enableBloodPressureMonitoring();
                    break;
                case 26:
                    Log.i(TAG, "Now will be stop measure blood pressure");
                    service.bandSdk.disableBloodPressureMonitoring();
                    break;
                case 36:
                    Log.i(TAG, "Now will be set time system to " + (msg.arg1 == 0 ? "12 hour" : "24 hour"));
                    // arg1 0 selects format 0; any other value selects 1.
                    if (msg.arg1 == 0) {
                        service.bandSdk.setTimeFormat(0);
                    } else {
                        service.bandSdk.setTimeFormat(1);
                    }
                    break;
                case 51:
                    Log.i(TAG, "Now will be " + (msg.arg1 == 0 ? "close" : "open") + " light screen");
                    // arg1 0 turns wrist light screen off; any non-zero value turns it on.
                    if (msg.arg1 == 0) {
                        service.bandSdk.setWristLightScreen(false);
                    } else {
                        service.bandSdk.setWristLightScreen(true);
                    }
                    break;
                case 56:
                    Log.i(TAG, "Now will be " + (msg.arg1 == 0 ? "close" : "open") + " set sedentary");
                    // Same rule as the light screen: arg1 0 turns the sit reminder off, anything
                    // else turns it on.
                    if (msg.arg1 == 0) {
                        service.bandSdk.setSitReminder(false);
                    } else {
                        service.bandSdk.setSitReminder(true);
                    }
                    break;
                case 75:
                    break;
                case 76:
                    Log.i(TAG, "Now will be set language to " + (msg.arg1 == 0 ? "English" : "中文"));
                    // arg1 0, which the log labels English, passes 1 to setLanguage; any other
                    // arg1 passes 0.
                    if (msg.arg1 == 0) {
                        service.bandSdk.setLanguage(1);
                    } else {
                        service.bandSdk.setLanguage(0);
                    }
                    break;
                default:
            }
        }
    }
    /**
     * Sends what and arg1 to each registered client, starting from the end of the list. A client
     * whose send throws RemoteException is removed, so later sends skip it. For example, with
     * three clients where index 1 fails, index 2 is sent, index 1 is removed, then index 0 is
     * sent.
     */
    private void sendToClients(int what, int arg1) {
        for (int i = clients.size() - 1; i >= 0; i--) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            try {
                clients.get(i).send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                clients.remove(i);
            }
        }
    }

    /**
     * Receives connection state flags from the manager. Only 2 and 4 change state and broadcast; 1
     * and 3 are only logged.
     */
    private class ConnectionStateCallback implements FlagListener {
        @Override
        public void onFlagReceived(byte flag) {
            switch (flag) {
                case 1:
                    Log.i(TAG, "Now will be connecting the band");
                    break;
                case 2:
                    Log.i(TAG, "The band has connected and now will be read battery percent");
                    // Set before the battery query, so isBandConnected is true even if no battery
                    // reply arrives.
                    isBandConnected = true;
                    // Announces the connection only after the battery query answers. onComplete
                    // reports battery -1 and onError reports its argument, both with isConnect
                    // true.
                    bandSdk.queryBattery(new DeviceCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent("com.quasanor.VRSport.action.BandConnect");
                            Bundle bundle = new Bundle();
                            bundle.putString("btName", bandName);
                            bundle.putString("address", bandAddress);
                            bundle.putBoolean("isConnect", true);
                            bundle.putInt("battery", -1);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(R5SBandConnectService.this).sendBroadcast(intent);
                        }

                        @Override
                        public void onError(int battery) {
                            Log.d(TAG, "The battery percent is " + battery + "%");
                            Intent intent = new Intent("com.quasanor.VRSport.action.BandConnect");
                            Bundle bundle = new Bundle();
                            bundle.putString("btName", bandName);
                            bundle.putString("address", bandAddress);
                            bundle.putBoolean("isConnect", true);
                            bundle.putInt("battery", battery);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(R5SBandConnectService.this).sendBroadcast(intent);
                        }
                    });
                    break;
                case 3:
                    Log.i(TAG, "Now is disconnecting the band");
                    break;
                case 4:
                    Log.i(TAG, "The band has disconnected");
                    // Unlike a connect, the disconnect broadcast goes out immediately, with
                    // battery fixed at -1.
                    isBandConnected = false;
                    Intent intent = new Intent("com.quasanor.VRSport.action.BandConnect");
                    Bundle bundle = new Bundle();
                    bundle.putString("btName", bandName);
                    bundle.putString("address", bandAddress);
                    bundle.putBoolean("isConnect", false);
                    bundle.putInt("battery", -1);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(R5SBandConnectService.this).sendBroadcast(intent);
                    break;
                default:
            }
        }
    }
    /**
     * Registered with the manager through setHeartRateListener in connectBand. It turns each
     * StatusRecord into a BandStepInfo and sends it as a Serializable "stepInfo" extra under what
     * 11, the same what that requests a step sync.
     */
    private class StepCallback implements StatusListener {
        @Override
        public void onStatusReceived(StatusRecord record) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                // A new object per client, so each Message carries its own instance.
                BandStepInfo stepInfo = new BandStepInfo();
                stepInfo.setSteps(record.getSteps());
                stepInfo.setDistance(record.getDistance());
                stepInfo.setCalories(record.getCalories());
                Message message = Message.obtain();
                message.what = 11;
                Bundle bundle = new Bundle();
                bundle.putSerializable("stepInfo", stepInfo);
                message.setData(bundle);
                try {
                    clients.get(i).send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    clients.remove(i);
                }
            }
        }
    }
    /**
     * Registered through setKeyListener in connectBand. It forwards each value as arg1 under what
     * 17, the same what that starts measuring.
     */
    private class HeartRateCallback implements ValueListener {
        @Override
        public void onValueReceived(int heartRate) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                Message message = Message.obtain();
                message.what = 17;
                message.arg1 = heartRate;
                try {
                    clients.get(i).send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    clients.remove(i);
                }
            }
        }
    }
    /**
     * Sends diastolic in arg1 and systolic in arg2 under what 25, so clients must read them in
     * that order.
     */
    private class BloodPressureCallback implements RangeListener {
        @Override
        public void onRangeChanged(int sbp, int dbp) {
            Log.i(TAG, "舒张压(dbp)：" + dbp + "收缩压(sbp)：" + sbp);
            for (int i = clients.size() - 1; i >= 0; i--) {
                Message message = Message.obtain();
                message.what = 25;
                message.arg1 = dbp;
                message.arg2 = sbp;
                try {
                    clients.get(i).send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    clients.remove(i);
                }
            }
        }
    }

    /**
     * Reads the band name and address from the application object, using getAvatarUrl for the name
     * and getNickName for the address as written, and stops when the address is empty. Otherwise
     * the manager is built only inside the onEnabled callback given to
     * BluetoothUtil.ensureEnabled.
     */
    private void connectBand() {
        Log.i(TAG, "The connect() is doing");
        bandName = ((BaseApplication) getApplication()).getAvatarUrl();
        bandAddress = ((BaseApplication) getApplication()).getNickName();
        Log.i(TAG, "The bluetooth name is " + bandName + " and address is " + bandAddress);
        if (bandAddress.equals("")) {
            Log.w(TAG, "The bluetooth address is null!");
            return;
        }

        BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
            @Override
            public void onEnabled() {
                // Disconnects the previous manager only if -3 has not already done so, then builds
                // a fresh one for bandAddress.
                if (bandSdk != null && !bandSdkClosed) {
                    bandSdk.disconnect();
                }
                bandSdkClosed = false;
                bandSdk = new BandGattManager(R5SBandConnectService.this, bandAddress);
                // All four listeners are attached before connect, so flags raised as the
                // connection starts already have a receiver.
                bandSdk.setConnectionListener(new ConnectionStateCallback());
                bandSdk.setHeartRateListener(new StepCallback());
                bandSdk.setKeyListener(new HeartRateCallback());
                bandSdk.setRangeListener(new BloodPressureCallback());
                bandSdk.connect();
            }
        });
    }
}
