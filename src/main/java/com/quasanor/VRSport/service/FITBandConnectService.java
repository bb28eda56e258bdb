/*
 * Keeps one Bluetooth LE connection to a wrist band and relays traffic between bound clients and
 * the band's command API. Clients talk to the Messenger returned from onBind. Negative codes
 * register or drop a reply Messenger, or close or reopen the connection. Positive codes become
 * calls on the CommandApi. Results come back through inner listener classes that send a Message to
 * each registered client, mostly reusing the request code as what. Connect and battery state go
 * out as a local broadcast. onCreate registers a Bluetooth state receiver and starts connecting,
 * and onDestroy disconnects and unregisters it.
 */
package com.quasanor.VRSport.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import android.support.v4.content.LocalBroadcastManager;

import com.caltenex.ble.conn.BleConnection;
import com.caltenex.ble.conn.CommandApi;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.ConfigBean;
import com.caltenex.ble.conn.bean.HeartRateRecord;
import com.caltenex.ble.conn.bean.SportInfo;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FITBandConnectService extends Service {

    /**
     * Set by connectBand from the application object and copied into the extras of every
     * connection broadcast.
     */
    private String bandName;
    /**
     * Device address for getBleClient().getDevice; an empty value makes connectBand stop before
     * touching Bluetooth.
     */
    private String bandAddress;
    /**
     * Private preferences named after the package; request 1 reads the user's weight, height, sex
     * and age from here.
     */
    private SharedPreferences pre;
    /**
     * Created once in onCreate; every bind gets its binder, so all clients share one
     * ServiceHandler.
     */
    private Messenger messenger;
    private BluetoothStateReceiver stateReceiver;
    /**
     * Stays null until the Bluetooth-enabled callback runs, and is looked up again on each
     * connectBand call.
     */
    private BleConnection bandManager;
    /**
     * Stays null until the first successful connect() call; while it is null, ServiceHandler
     * refuses every request with a positive code.
     */
    private CommandApi bandOperator;
    /**
     * Reply Messengers of registered clients. Entries are added by request -1 and removed by
     * request -2, or when a send to them throws RemoteException.
     */
    private List<Messenger> clients =
            Collections.synchronizedList(new ArrayList<Messenger>());

    public static boolean serviceRunning = false;    // 本服务的运行状态
    /**
     * Changes only in ConnectionListener: state 2 sets it and state 0 clears it, while states 1
     * and 3 leave it as it was.
     */
    public static volatile boolean bandConnected = false;    // 当前手环的连接状态

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service only logs; connection work begins in onCreate, which the framework
        // runs before the first start or bind.
        Log.i("FITBandConnectService", "The onStartCommand() is doing");
        return START_NOT_STICKY;    // 被意外停止后，不再自动启动
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("FITBandConnectService", "The onBind() is doing");
        // Requests arrive on ServiceHandler through this binder, and replies go out through the
        // replyTo Messengers that clients register.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("FITBandConnectService", "The onUnbind() is doing");
        // Unbinding does not touch the clients list; a client must send -2 itself or be dropped
        // after a failed send.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("FITBandConnectService", "The service onCreate() is doing");
        // Marked running before the connect attempt, so the flag is already true while connectBand
        // runs.
        serviceRunning = true;
        pre = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The handler gets only a weak reference, so a queued message cannot keep a destroyed
        // service reachable.
        messenger = new Messenger(new ServiceHandler(this));
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);                // 监听蓝牙自身状态的变化
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(stateReceiver, stateFilter);
        // 初始化后，立即连接手环
        connectBand();
    }

    /**
     * Reads the band identity from the application and, once Bluetooth is enabled, opens a
     * connection and attaches all result listeners to the new operator. Called from onCreate and
     * again on request -4.
     */
    private void connectBand() {
        Log.i("FITBandConnectService", "The connect() is doing");
        BaseApplication application = (BaseApplication) getApplication();
        bandName = application.getAvatarUrl();
        bandAddress = application.getNickName();
        Log.i("FITBandConnectService", "The bluetooth name is " + bandName
                + " and address is " + bandAddress);
        // With an empty address the method returns before any Bluetooth call. On the first call
        // bandOperator then stays null, and every positive request is refused with a warning.
        if (bandAddress.equals("")) {
            Log.w("FITBandConnectService", "The bluetooth address is null!");
            return;
        }
        BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
            @Override
            public void onEnabled() {
                // The device handle is fetched again on every call rather than cached, so request
                // -4 picks up the current client state.
                bandManager = ((BaseApplication) getApplication())
                        .getBleClient().getDevice(bandAddress);

                // Listeners are attached only when a manager exists and isConnected() returns false. Every
                // call, including the one from request -4, creates a new operator with new
                // listeners.
                if (bandManager != null && !bandManager.isConnected()) {
                    // connect() returns the operator used for every later band command, and it
                    // replaces any operator kept from an earlier call.
                    bandOperator = bandManager.connect();
                    bandOperator.setListener(new ConnectionListener());           // 结果将通过广播形式通知 UI
                    bandOperator.setRawListener(new StepListener());            // 结果将通过 Message 形式通知 UI
                    bandOperator.setHeartRateListener(new SleepListener());           // 结果将通过 Message 形式通知 UI
                    bandOperator.setSensorListener(new HeartRateListener());       // 结果将通过 Message 形式通知 UI
                    bandOperator.setResponseSender(new BandPressureListener());    // 结果将通过 Message 形式通知 UI
                }
            }

        });
    }

    /**
     * Sends a bare what/arg1 message to every client. The loop runs from the last index down, so a
     * failed client removed at index i does not shift the clients still to be visited. With three
     * clients and index 1 failing, index 0 is still sent next.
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
     * Maps the band's numeric connection state: 0 means disconnected, 1 connecting, 2 connected
     * and 3 disconnecting. Only states 0 and 2 change the flag or notify the UI.
     */
    private class ConnectionListener implements com.caltenex.ble.conn.callback.ConnectionListener {

        @Override
        public void onConnectionStateChanged(int state) {
            switch (state) {
                case 0:
                    Log.i("FITBandConnectService", "The band has disconnected");
                    bandConnected = false;    // 更新连接状态
                    // The disconnected and connected broadcasts share this action, so receivers
                    // tell them apart by the isConnect extra.
                    Intent intent = new Intent("com.quasanor.VRSport.action.BandConnect");
                    Bundle bundle = new Bundle();
                    bundle.putString("btName", bandName);
                    bundle.putString("address", bandAddress);
                    bundle.putBoolean("isConnect", false);
                    bundle.putInt("battery", -1);    // 无效的百分比
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(FITBandConnectService.this).sendBroadcast(intent);    // 发送广播以通知 UI
                    break;
                case 1:
                    Log.i("FITBandConnectService", "Now will be connecting the band");
                    break;
                case 2:
                    Log.i("FITBandConnectService", "The band has connected and now " +
                            "will be read battery percent");
                    // A connected broadcast is sent only from the battery callback below, so the
                    // UI hears of the connection once a battery value arrives.
                    bandConnected = true;    // 更新连接状态

                    // 连接成功后，立即读取电量
                    bandOperator.setValueListener(new com.caltenex.ble.conn.listener.ValueListener() {
                        @Override
                        public void onValueChanged(int percent) {
                            Log.d("FITBandConnectService", "The battery percent is " + percent + "%");
                            Intent intent = new Intent("com.quasanor.VRSport.action.BandConnect");
                            Bundle bundle = new Bundle();
                            bundle.putString("btName", bandName);
                            bundle.putString("address", bandAddress);
                            bundle.putBoolean("isConnect", true);
                            bundle.putInt("battery", percent);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(FITBandConnectService.this).sendBroadcast(intent);    // 发送广播以通知 UI
                        }
                    });
                    break;
                case 3:
                    Log.i("FITBandConnectService", "Now is disconnecting the band");
                    break;
            }
        }

    }

    /**
     * Turns the band's step data into BandStepInfo objects and sends them to clients. Current
     * totals go out as code 11 and earlier days as 12 or 13.
     */
    private class StepListener implements com.caltenex.ble.conn.callback.RawDataListener {

        @Override
        public void onSportDataReceived(byte day, SportInfo stepData) {
            // Day 1 is the answer to request 12 (setSync((byte) 1)), and any other day is reported as
            // 13. The reply reuses the request's code so a client can match the two.
            boolean isYesterday = day == 1;
            Log.d("FITBandConnectService", (isYesterday ? "昨天" : "前天") + "步数 JSON=" +
                    new Gson().toJson(stepData));
            for (int i = clients.size() - 1; i >= 0; i--) {
                // A new BandStepInfo and Bundle are built for each client, so no two Messages
                // share a Bundle.
                BandStepInfo stepInfo = new BandStepInfo();
                stepInfo.setSteps(stepData.getSteps());
                stepInfo.setDistance(stepData.getDistance());
                stepInfo.setCalories(stepData.getCalories());
                Message message = Message.obtain();
                message.what = isYesterday ? 12 : 13;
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

        @Override
        public void onSportInfo(SportInfo stepData) {
            // Code 11 answers both request 7 and request 11, because both call sendInitRequest.
            for (int i = clients.size() - 1; i >= 0; i--) {
                BandStepInfo stepInfo = new BandStepInfo();
                stepInfo.setSteps(stepData.getSteps());
                stepInfo.setDistance(stepData.getDistance());
                stepInfo.setCalories(stepData.getCalories());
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
     * Sends sleep records to clients as SleepInfo objects in message.obj. The current record goes
     * out as 14, the same code as request 14, which calls requestSync.
     */
    private class SleepListener implements com.caltenex.ble.conn.callback.HeartRateListener {

        @Override
        public void onHistoryRecordReceived(byte day, HeartRateRecord sleepData) {
            // Day 3 is the answer to request 15 (toggle((byte) 3)), and any other day is reported as
            // 16, the same code as request 16.
            boolean isYesterday = day == 3;
            Log.d("FITBandConnectService", (isYesterday ? "昨天" : "前天") + "睡眠 JSON=" +
                    new Gson().toJson(sleepData));
            for (int i = clients.size() - 1; i >= 0; i--) {
                Message message = Message.obtain();
                // The message has a null obj when there is no record or when it has no sleep details.
                message.what = isYesterday ? 15 : 16;
                // 没有睡眠数据时，给 null
                message.obj = sleepData == null || sleepData.getSleepDetails() == null
                        ? null : new SleepInfo(sleepData);
                try {
                    clients.get(i).send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    clients.remove(i);
                }
            }
        }

        @Override
        public void onRecordReceived(HeartRateRecord sleepData) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                Message message = Message.obtain();
                message.what = 14;
                // 没有睡眠数据时，给 null
                message.obj = sleepData == null || sleepData.getSleepDetails() == null
                        ? null : new SleepInfo(sleepData);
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
     * Forwards live heart-rate readings as code 17 and daily heart-rate records as 22 or 23. The
     * measurement-complete callback only logs.
     */
    private class HeartRateListener implements com.caltenex.ble.conn.callback.SensorListener {
        // 瞬时心率
        @Override
        public void onHeartRateChanged(int heartRate) {
            if (heartRate < 0) {    // 有符号与无符号之间的区别
                // A reading that arrived as a signed byte becomes its unsigned value. For example,
                // -76 is 0xB4, and 0xff & -76 gives 180; OR-ing 0x80 keeps 180, which is sent in
                // arg1.
                heartRate = (0x80 | (0xff & heartRate)) ;
            }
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

        @Override
        public void onHeartRateInfo(CRPHeartRateInfo crpHeartRateInfo) {
            // Nothing is sent to clients for this callback.
            Log.i("FITBandConnectService", "The heart rate measure has complete");
        }

        // 心率数据
        @Override
        public void onDailyHeartRateInfo(CRPHeartRateInfo crpHeartRateInfo) {
            Log.d("FITBandConnectService", "心率 JSON=" + new Gson().toJson(crpHeartRateInfo));
            for (int i = clients.size() - 1; i >= 0; i--) {
                HeartRateInfo heartRateInfo = new HeartRateInfo();
                // Only the heart-rate values are copied; the record's type is used only to choose
                // the what code below.
                heartRateInfo.setMeasureData(crpHeartRateInfo.getHeartRates());
                Message message = Message.obtain();
                // A TODAY_HEART_RATE record is reported under 22 and every other type under 23.
                // These match the request codes for resetMode() and setMode4().
                message.what = CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE ==
                        crpHeartRateInfo.getType() ? 22 : 23;
                message.obj = heartRateInfo;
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
     * Sends each blood-pressure result as code 25, which is the request code that starts the
     * measurement.
     */
    private class BandPressureListener implements com.caltenex.ble.conn.callback.ResponseSender {

        @Override
        public void onResponse(int sbp, int dbp) {
            Log.i("FITBandConnectService", "舒张压(dbp)：" + dbp + "收缩压(sbp)：" + sbp);
            for (int i = clients.size() - 1; i >= 0; i--) {
                Message message = Message.obtain();
                message.what = 25;
                // The argument order is reversed relative to the callback: arg1 carries the
                // diastolic value and arg2 the systolic one.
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
     * Runs every client request on the thread of the Looper it was built on. Codes below zero
     * manage clients and the connection, and positive codes become band commands. Codes without a
     * case are ignored silently.
     */
    private static class ServiceHandler extends Handler {

        private WeakReference<FITBandConnectService> serviceRef;

        private ServiceHandler(FITBandConnectService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final FITBandConnectService service = serviceRef.get();
            // Once the service has been collected, requests are dropped without a reply.
            if (service == null) return;
            // Only positive codes need an operator, so -4 can still create one when none exists
            // yet. Code 0 passes this check but matches no case.
            if (msg.what > 0 && service.bandOperator == null) {
                Log.w("FITBandConnectService", "The band is not ready for request " + msg.what);
                return;
            }
            switch (msg.what) {
                case -1:
                    // The list is locked by hand because iterating a synchronized list is not
                    // atomic on its own. Duplicates are detected by reference equality, and a
                    // duplicate makes the method return with nothing added.
                    synchronized (service.clients) {
                        for (Messenger client : service.clients) {
                            if (client == msg.replyTo) {
                                Log.w("FITBandConnectService", "There has same messenger when add callback!");
                                return;
                            }
                        }
                        service.clients.add(msg.replyTo);
                    }
                    Log.i("FITBandConnectService", "Add : The client list size is " + service.clients.size());
                    break;
                case -2:
                    // Only the first matching Messenger found from the end is removed, and a
                    // client that was never registered leaves the list unchanged.
                    for (int i = service.clients.size() - 1; i >= 0; i--) {
                        if (service.clients.get(i) == msg.replyTo) {
                            service.clients.remove(i);
                            break;
                        }
                    }
                    Log.i("FITBandConnectService", "Remove : The client list size is " + service.clients.size());
                    break;
                case -3:
                    Log.i("FITBandConnectService", "Now will be close band connect");
                    // The disconnect call is made only when isConnected() returns true, and onDestroy uses
                    // the same check.
                    if (service.bandManager != null && service.bandManager.isConnected()) {
                        service.bandManager.disconnect();
                    }
                    break;
                case -4:
                    // Opens the connection again through the same path as onCreate, including the
                    // empty-address check.
                    service.connectBand();
                    break;
                case 1:
                    // 把用户的体重、身高、性别、年龄发送给手环
                    int weight = (int) service.pre.getFloat("weightFloat", 50.0F);
                    int height = (int) service.pre.getFloat("heightFloat", 170.0F);
                    // A stored "1" maps to 0 and any other string maps to 1. For example, "2" is
                    // sent as 1.
                    int sex = !service.pre.getString("sex", "1").equals("1") ? 1 : 0;
                    int age = Integer.parseInt(service.pre.getString("age", "20"));
                    service.bandOperator.setConfig(new ConfigBean(weight, height, sex, age));
                    break;
                case 3:
                    Log.i("FITBandConnectService", "Now will be sync band time");
                    service.bandOperator.syncTime();
                    break;
                case 2:
                    Log.i("FITBandConnectService", "Now will be query device battery");
                    // Request 2 installs a value listener. Its callback sends the percentage to
                    // every client under code 2, not as a broadcast.
                    service.bandOperator.setValueListener(new com.caltenex.ble.conn.listener.ValueListener() {
                        @Override
                        public void onValueChanged(int percent) {
                            Log.d("FITBandConnectService", "The battery percent is " + percent + "%");
                            service.sendToClients(2, percent);
                        }
                    });
                    break;
                case 9:
                    Log.i("FITBandConnectService", "Now will be query goal step");
                    // The goal reported by the band goes back to clients as code 9, with the value
                    // in arg1.
                    service.bandOperator.setStepListener(new com.caltenex.ble.conn.listener.StepListener() {
                        @Override
                        public void onStepChanged(int goal) {
                            Log.d("FITBandConnectService", "The goal step is " + goal);
                            service.sendToClients(9, goal);
                        }
                    });
                    break;
                case 7:
                case 11:
                    Log.i("FITBandConnectService", "Now will be sync step");
                    service.bandOperator.sendInitRequest();
                    break;
                case 12:
                    Log.i("FITBandConnectService", "Now will be query yesterday step");
                    // The day byte here, 1, and 2 for request 13, is what onSportDataReceived
                    // reports back as its day argument.
                    service.bandOperator.setSync((byte) 1);
                    break;
                case 13:
                    Log.i("FITBandConnectService", "Now will be query the day before yesterday step");
                    service.bandOperator.setSync((byte) 2);
                    break;
                case 14:
                    Log.i("FITBandConnectService", "Now will be sync sleep");
                    service.bandOperator.requestSync();
                    break;
                case 15:
                    Log.i("FITBandConnectService", "Now will be query yesterday sleep");
                    service.bandOperator.toggle((byte) 3);
                    break;
                case 16:
                    Log.i("FITBandConnectService", "Now will be query the day before yesterday sleep");
                    service.bandOperator.toggle((byte) 4);
                    break;
                case 4:
                    Log.i("FITBandConnectService", "Now will be start find band");
                    service.bandOperator.requestData();
                    break;
                case 17:
                    Log.i("FITBandConnectService", "Now will be start measure heart rate");
                    // Live readings from this measurement reach clients through
                    // HeartRateListener.onHeartRateChanged as code 17. Request 18 calls
                    // disableMode.
                    service.bandOperator.toggleMode();
                    break;
                case 18:
                    Log.i("FITBandConnectService", "Now will be stop measure heart rate");
                    service.bandOperator.disableMode();
                    break;
                case 20:
                    Log.i("FITBandConnectService", "Now will be open 24 hour heart rate");
                    // Requests 20 and 21 switch all-day heart-rate recording on and off with
                    // setModeLevel(1) and clearModeLevel().
                    service.bandOperator.setModeLevel(1);
                    break;
                case 21:
                    Log.i("FITBandConnectService", "Now will be close 24 hour heart rate");
                    service.bandOperator.clearModeLevel();
                    break;
                case 22:
                    Log.i("FITBandConnectService", "Now will be query today heart rate in 24 hour");
                    service.bandOperator.resetMode();
                    break;
                case 23:
                    Log.i("FITBandConnectService", "Now will be query the day before yesterday heart rate in 24 hour");
                    service.bandOperator.setMode4();
                    break;
                case 24:
                    Log.i("FITBandConnectService", "Now will be set blood pressure param");
                    break;
                case 25:
                    Log.i("FITBandConnectService", "Now will be start measure blood pressure");
                    // The result arrives in BandPressureListener as code 25; request 26 calls
                    // resetOff.
                    service.bandOperator.resetOn();
                    break;
                case 26:
                    Log.i("FITBandConnectService", "Now will be stop measure blood pressure");
                    service.bandOperator.resetOff();
                    break;
                case 35:
                    // The status reported to this listener goes to every client as code 35, with
                    // the value in arg1.
                    service.bandOperator.setDataListener(new com.caltenex.ble.conn.listener.DataListener() {
                        @Override
                        public void onDataChanged(int status) {
                            service.sendToClients(35, status);
                        }
                    });
                    break;
                case 36:
                    Log.i("FITBandConnectService", "Now will be set time system to "
                            + (msg.arg1 == 0 ? "12 hour" : "24 hour"));
                    // Only arg1 == 0 selects the 12-hour byte 0x00; any other value, for example
                    // 5, selects 0x01.
                    if (msg.arg1 == 0) {
                        service.bandOperator.setTime((byte) 0x00);
                    } else {
                        service.bandOperator.setTime((byte) 0x01);
                    }
                    break;
                case 51:
                    Log.i("FITBandConnectService", "Now will be "
                            + (msg.arg1 == 0 ? "close" : "open") + " light screen");
                    // Only 0 turns the option off; any nonzero arg1 turns it on.
                    if (msg.arg1 == 0) {
                        // 关闭亮屏
                        service.bandOperator.setEnabled(false);
                    } else {
                        // 开启亮屏
                        service.bandOperator.setEnabled(true);
                    }
                    break;

                case 76:
                    Log.i("FITBandConnectService", "Now will be set language to "
                            + (msg.arg1 == 0 ? "English" : "中文"));
                    // 0 sends byte 0x00 and any other arg1 sends 0x01 through setBrightness.
                    if (msg.arg1 == 0) {
                        // 英语
                        service.bandOperator.setBrightness((byte) 0x00);
                    } else {
                        // 中文
                        service.bandOperator.setBrightness((byte) 0x01);
                    }
                    break;
                case 46:
                    // 安全防护
                    if (msg.arg1 != 0 && msg.arg1 != 1) {
                        Log.w("FITBandConnectService", "The param " + msg.arg1 + " is wrongful!");
                        msg.arg1 = 0x00;    // 默认采用左手佩戴的方式
                    }
                    Log.i("FITBandConnectService", "Now will be set adorn habit to "
                            + (msg.arg1 == 0x00 ? "left" : "right"));
                    service.bandOperator.setLevel((byte) ((0xff) & msg.arg1));
                    break;
                case 41:
                    Log.i("FITBandConnectService", "Now will be set band orientation to " + msg.arg1);
                    // The log above shows the raw value, but the band receives only 1 to 3. For
                    // example, 7 is replaced with 1.
                    if (msg.arg1 > 3 || msg.arg1 < 1) {    // 安全防护
                        Log.w("FITBandConnectService", "The param " + msg.arg1 + " is wrongful!");
                        msg.arg1 = 0x01;
                    }
                    service.bandOperator.setInterval((byte) msg.arg1);
                    break;
                case 56:
                    Log.i("FITBandConnectService", "Now will be "
                            + (msg.arg1 == 0 ? "close" : "open") + " set sedentary");
                    // Only 0 turns the sedentary switch off; any nonzero arg1 turns it on.
                    if (msg.arg1 == 0) {
                        service.bandOperator.setSwitch(false);
                    } else {
                        service.bandOperator.setSwitch(true);
                    }
                    break;
            }
        }

    }

    /**
     * Only logs adapter state changes; no state starts or stops a connection here.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, and it matches none of the
                // cases, so nothing is logged.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i("FITBandConnectService", "STATE_OFF 蓝牙关闭");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i("FITBandConnectService", "STATE_TURNING_ON 蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i("FITBandConnectService", "STATE_ON 蓝牙开启");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i("FITBandConnectService", "STATE_TURNING_OFF 蓝牙正在关闭");
                        break;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("FITBandConnectService", "The onDestroy() is doing");
        // 关闭连接
        if (bandManager != null && bandManager.isConnected()) {
            // The band is disconnected before the receiver is unregistered and the running flag is
            // cleared.
            bandManager.disconnect();
        }
        // 注销广播接收器
        unregisterReceiver(stateReceiver);
        // Cleared last, so the flag stays true until all teardown steps above have run.
        serviceRunning = false;
    }

}
