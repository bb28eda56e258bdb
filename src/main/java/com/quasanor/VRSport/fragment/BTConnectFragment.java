/*
 * Drives the screen for connecting a wristband and an exercise-machine sensor over Bluetooth,
 * keeping connection flags in step with broadcasts from the band and sensor services. refreshTitle
 * shows the layout for the deviceType argument and, once coarse location is granted, calls
 * updateConnectionState, which scans for the saved devices through BTScanUtil; its callbacks then
 * start or bind the band service and send messages to the sensor service. Tapping an icon opens a
 * dialog that scans, lists devices and connects the tapped or first one. When a network is
 * present, request 9 runs before each sensor connect. BandReceiver and SensorReceiver settle the
 * flags and icons, and each sensor connect is stored locally and uploaded with request 8.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.BTDeviceAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.ProgressItem;
import com.quasanor.VRSport.bean.SleepSegment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.quasanor.VRSport.util.BTScanUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTConnectFragment extends BaseFragment implements View.OnClickListener {
    private String tag = BTConnectFragment.class.getSimpleName();
    private final int permissionRequestCode = 200;                   //权限请求码
    /**
     * Icons for every machine layout. initViews wires clicks on each of them, while bandImage and
     * sensorImage are aliases that refreshTitle points at the pair in the visible layout, so every
     * state update below writes through the aliases.
     */
    private ImageView moreImage,
            switchImage,
            connectionStateImage,
            bandImage,
            sensorImage,
            exerciseBikeBandImage,
            exerciseBikeSensorImage,
            dynamicBikeBandImage,
            dynamicBikeSensorImage,
            rowingMachineBandImage,
            rowingMachineSensorImage,
            ellipseBikeBandImage,
            ellipseBikeSensorImage,
            treadmillBandImage,
            treadmillSensorImage,
            bandBandImage;
    /**
     * Starts at 0 and is changed only by refreshTitle, from the fragment arguments. In every
     * branch below, 6 is the band-only view. Type 3 keeps its sensor address under separate
     * preference keys, and types 0 and 5 share the dynamic bike layout.
     */
    private byte deviceType;                        //设备类型
    private StateReceiver stateReceiver;
    private BandReceiver bandReceiver;
    private SensorReceiver sensorReceiver;
    private JpushReceiver jpushReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private boolean bluetoothBusy;                  //蓝牙搜索设备
    private SharedPreferences prefs;
    private BandManager serviceManager;
    /**
     * The Connecting flags are set when a connect or disconnect starts and are cleared only by the
     * receivers or by a refused request 9. The Connected flags follow the last broadcast, and
     * updateConnectionState only ever raises them from BandManager. The Scanning flags cover
     * dialog scans. The ConnectPending flags mark that the service was told to drop an old link
     * before a reconnect, so the receivers return early on the first disconnect broadcast after
     * that.
     */
    private boolean bandConnecting,
            sensorConnecting,
            bandConnected,
            sensorConnected,
            bandScanning,
            sensorScanning,
            bandConnectPending,
            sensorConnectPending;
    /**
     * Count the disconnect broadcasts seen while a ConnectPending flag is set; the receivers act
     * on the second one and reset the count to 0.
     */
    private int bandRetryCount,
            sensorRetryCount;
    /**
     * Name and address of the connected band and sensor. They are used to put a selected entry at
     * the top of a freshly opened dialog. The receivers set them on connect and null them on
     * disconnect.
     */
    private String bandName, bandAddress,
            sensorName,
            sensorAddress;

    /**
     * switchOn mirrors the adapter state. The Pending flags block further switch taps until
     * StateReceiver sees STATE_ON or STATE_OFF.
     */
    private boolean switchOn, switchOnPending, switchOffPending;
    private RelativeLayout exerciseBikeLayout,
            dynamicBikeLayout,
            rowingMachineLayout,
            ellipseBikeLayout,
            treadmillLayout,
            bandLayout;

    /**
     * Created together with their dialogs in showDeviceDialog and backed directly by bandDevices
     * and sensorDevices. Any change to those lists therefore needs a notify call to be drawn.
     */
    private BTDeviceAdapter bandAdapter, sensorAdapter;
    private BTScanUtil bluetoothHelper;
    private SharedPreferences bandConfigPrefs;
    private TextView bandRemindText, sensorRemindText;

    /**
     * Built on first use by showDeviceDialog and reused afterwards; onScanFinished reads isShowing
     * on them to decide whether to auto-connect.
     */
    private Dialog bandDialog, sensorDialog;

    /**
     * A value of -1 means no battery reading. The receivers keep -1 out of list items, so an
     * earlier reading stays on screen.
     */
    private int bandBattery = -1, sensorBattery = -1;
    /**
     * The lists back the dialog adapters. Each DeviceMap finds an entry by address, and each
     * IndexMap gives that entry's list position for notifyItemChanged. All three are cleared
     * together when a dialog scan starts and filled together in onDeviceFound, so they stay
     * aligned.
     */
    private List<ProgressItem> bandDevices = new ArrayList<>(), sensorDevices = new ArrayList<>();
    private Map<String, ProgressItem> bandDeviceMap = new HashMap<>(),   //手环蓝牙设备
            sensorDeviceMap = new HashMap<>();                           //设备蓝牙设备
    private Map<String, Integer> bandIndexMap = new HashMap<>(),
            sensorIndexMap = new HashMap<>();
    private BaseApplication app;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bt_connect;
    }

    /**
     * Binds the views, wires clicks, loads saved state, registers receivers and installs the three
     * scan callbacks. It starts no scan itself; refreshTitle triggers one through
     * updateConnectionState.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        moreImage = (ImageView) findView(R.id.img_more);
        switchImage = (ImageView) findView(R.id.img_switch);
        connectionStateImage = (ImageView) findView(R.id.img_connection_state);
        exerciseBikeBandImage = (ImageView) findView(R.id.img_exercise_bike_band);
        exerciseBikeSensorImage = (ImageView) findView(R.id.img_exercise_bike_sensor);
        dynamicBikeBandImage = (ImageView) findView(R.id.img_dynamic_bike_band);
        dynamicBikeSensorImage = (ImageView) findView(R.id.img_dynamic_bike_sensor);
        rowingMachineBandImage = (ImageView) findView(R.id.img_rowing_machine_band);
        rowingMachineSensorImage = (ImageView) findView(R.id.img_rowing_machine_sensor);
        ellipseBikeBandImage = (ImageView) findView(R.id.img_ellipse_bike_band);
        ellipseBikeSensorImage = (ImageView) findView(R.id.img_ellipse_bike_sensor);
        treadmillBandImage = (ImageView) findView(R.id.img_treadmill_band);
        treadmillSensorImage = (ImageView) findView(R.id.img_treadmill_sensor);
        bandBandImage = (ImageView) findView(R.id.img_band_band);
        exerciseBikeLayout = (RelativeLayout) findView(R.id.ly_exercise_bike);
        dynamicBikeLayout = (RelativeLayout) findView(R.id.ly_dynamic_bike);
        rowingMachineLayout = (RelativeLayout) findView(R.id.ly_rowing_machine);
        ellipseBikeLayout = (RelativeLayout) findView(R.id.ly_ellipse_bike);
        treadmillLayout = (RelativeLayout) findView(R.id.ly_treadmill);
        bandLayout = (RelativeLayout) findView(R.id.ly_band);
        switchImage.setOnClickListener(this);
        connectionStateImage.setOnClickListener(this);
        exerciseBikeBandImage.setOnClickListener(this);
        exerciseBikeSensorImage.setOnClickListener(this);
        dynamicBikeBandImage.setOnClickListener(this);
        dynamicBikeSensorImage.setOnClickListener(this);
        rowingMachineBandImage.setOnClickListener(this);
        rowingMachineSensorImage.setOnClickListener(this);
        ellipseBikeBandImage.setOnClickListener(this);
        ellipseBikeSensorImage.setOnClickListener(this);
        treadmillBandImage.setOnClickListener(this);
        treadmillSensorImage.setOnClickListener(this);
        bandBandImage.setOnClickListener(this);
        // The aliases start on the dynamic bike icons, the layout for type 0, which is the value
        // deviceType starts at.
        bandImage = dynamicBikeBandImage;
        sensorImage = dynamicBikeSensorImage;
        RelativeLayout discoveryLayout = (RelativeLayout) findView(R.id.ly_discovery);
        RelativeLayout dynamicLayout = (RelativeLayout) findView(R.id.ly_dynamic);
        RelativeLayout sportLayout = (RelativeLayout) findView(R.id.ly_sport);
        RelativeLayout sceneLayout = (RelativeLayout) findView(R.id.ly_scene);
        discoveryLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        sceneLayout.setOnClickListener(this);

        prefs = getDefaultPrefs();
        serviceManager = BandManager.getInstance();
        bandConfigPrefs = getSharedPrefs("bandConfigure");
        app = (BaseApplication) getApp();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        bandName = prefs.getString("BTBandName", "");
        bandAddress = prefs.getString("BTBandAddress", "");
        // bandBattery is read from the application's band-type field, which BandReceiver writes
        // with each battery value.
        bandBattery = app.getBandType();
        // Sensor details are read from the application only when BandManager reports a live
        // sensor. The application holds the sensor name in its device-address field and the
        // address in its device-name field. This read keeps that order, so sensorName receives the
        // name. The battery comes from the application's connect-state field.
        if (serviceManager.isSensorConnected()) {
            sensorName = app.getDeviceAddress();
            sensorAddress = app.getDeviceName();
            sensorBattery = app.getConnectState();
        }
        // Every receiver registered here is unregistered in onDestroy. The state receiver goes on
        // the activity because Bluetooth state changes are system broadcasts; the other three
        // listen on the local broadcast manager.
        stateReceiver = new StateReceiver();
        activity.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        bandReceiver = new BandReceiver();
        localBroadcastManager.registerReceiver(bandReceiver, new IntentFilter("com.quasanor.VRSport.action.BandConnect"));
        sensorReceiver = new SensorReceiver();
        localBroadcastManager.registerReceiver(sensorReceiver, new IntentFilter("com.quasanor.VRSport.action.SensorConnect"));
        jpushReceiver = new JpushReceiver();
        localBroadcastManager.registerReceiver(jpushReceiver, new IntentFilter("com.quasanor.VRSport.action.JpushMessage"));
        bluetoothHelper = new BTScanUtil();
        // Called when a startScanForDevice scan ends, with each saved device that was found, or
        // null for one that was not. It clears bluetoothBusy. If nothing is left to connect, it
        // only resets the icons. Otherwise it starts the band link and then, outside the band-only
        // view, the sensor link.
        bluetoothHelper.setDeviceCallback(new BTScanUtil.DevicesCallback() {
            @Override
            public void onDevicesFound(BluetoothDevice band, BluetoothDevice sensor) {
                bluetoothBusy = false;
                if (deviceType == 6) {
                    //手环界面
                    if (band == null || bandConnected) {
                        if (bandConnected) {
                            bandImage.setImageResource(R.drawable.tag_band_connected);
                            connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                        } else {
                            bandImage.setImageResource(R.drawable.tag_band_disconnect);
                            connectionStateImage.setImageResource(R.drawable.tag_bt_state_disconnect);
                        }
                        return;
                    }
                } else {
                    // Nothing is left to do when each side was either not found or is already
                    // connected. For example, a band that was found but is already connected,
                    // together with a null sensor, counts as done.
                    if ((band == null || bandConnected) && (sensor == null || sensorConnected)) {
                        if (bandConnected || sensorConnected) {
                            //手环或设备连接
                            connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                            if (bandConnected) {
                                bandImage.setImageResource(R.drawable.tag_band_connected);
                            } else {
                                bandImage.setImageResource(R.drawable.tag_band_disconnect);
                            }
                            if (sensorConnected) {
                                sensorImage.setImageResource(R.drawable.tag_sensor_connected);
                            } else {
                                sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                            }
                        } else {
                            //两个都没连接
                            bandImage.setImageResource(R.drawable.tag_band_disconnect);
                            sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                            connectionStateImage.setImageResource(R.drawable.tag_bt_state_disconnect);
                        }
                        return;
                    }
                }
                // The band name and address are stored in the application's avatar-url and
                // nick-name fields before connecting. A band kind that needs a service has it
                // started and bound, and the service link then takes over. For other kinds,
                // message -4 goes to the messenger BandManager returns for that name.
                if (band != null && !bandConnected) {
                    bandConnecting = true;
                    app.setAvatarUrl(band.getName());
                    app.setNickName(band.getAddress());
                    if (serviceManager.needsBandService(band.getName())) {
                        Intent intent = new Intent(activity, serviceManager.getBandServiceClass(band.getName()));
                        activity.startService(intent);
                        activity.bindService(intent, serviceManager.getBandConnection(band.getName()), Context.BIND_AUTO_CREATE);
                    } else {
                        Message message = Message.obtain();
                        message.what = -4;
                        try {
                            serviceManager.getBandMessenger(band.getName()).send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (deviceType == 6) {
                    //手环界面不扫描设备
                    return;
                }
                if (sensor == null || sensorConnected) {
                    return;
                }
                //连接设备
                sensorConnecting = true;
                app.setDeviceAddress(sensor.getName());
                app.setDeviceName(sensor.getAddress());
                // With a network, request 9 runs first. The bind or connect message is sent from
                // onErrorMessage or onMessageReceived. Without a network the sensor is connected
                // directly here.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    List<Object> params = new ArrayList<>(2);
                    params.add(sensor.getName());
                    params.add(sensor.getAddress());
                    requestRefresh(9, params);
                } else {
                    // A missing messenger means the service is not bound yet, so it is bound here.
                    // With a messenger present, only message 0 is sent; unlike the paths that run
                    // after request 9, no message 1 goes first.
                    if (serviceManager.getSensorMessenger() == null) {
                        Intent intent = new Intent(activity, SensorConnectService.class);
                        activity.bindService(intent, serviceManager.getSensorConnection(), Context.BIND_AUTO_CREATE);
                    } else {
                        Message message = Message.obtain();
                        message.what = 0;
                        try {
                            serviceManager.getSensorMessenger().send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Called for each device a dialog scan finds. The parameter deviceType shadows the field
        // and selects the list: 1 for bands and 0 for sensors, matching the last argument
        // showDeviceDialog passes to startScan. A repeated address is ignored, so each device
        // appears once. The index map stores the position the entry was appended at; for example,
        // the third new band gets index 2.
        bluetoothHelper.setOneDeviceCallback(new BTScanUtil.OneDeviceCallback() {
            @Override
            public void onDeviceFound(byte deviceType, BluetoothDevice device) {
                ProgressItem item = null;
                BTDeviceAdapter adapter = null;
                switch (deviceType) {
                    case 1:
                        if (!bandDeviceMap.containsKey(device.getAddress())) {
                            item = new ProgressItem();
                            item.setName(device.getName());
                            item.setId(device.getAddress());
                            bandDevices.add(item);
                            bandDeviceMap.put(device.getAddress(), item);
                            bandIndexMap.put(device.getAddress(), bandDevices.size() - 1);
                            adapter = bandAdapter;
                        }
                        break;
                    case 0:
                        if (!sensorDeviceMap.containsKey(device.getAddress())) {
                            item = new ProgressItem();
                            item.setName(device.getName());
                            item.setId(device.getAddress());
                            sensorDevices.add(item);
                            sensorDeviceMap.put(device.getAddress(), item);
                            sensorIndexMap.put(device.getAddress(), sensorDevices.size() - 1);
                            adapter = sensorAdapter;
                        }
                        break;
                }
                // A null adapter means the address was a duplicate or the type matched neither
                // case, so nothing needs redrawing.
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Runs when a dialog scan ends and clears the matching Scanning flag. If the dialog is
        // closed, or that side is connected or connecting, only the hint is cleared. Otherwise it
        // connects to the first listed device, which is the earliest found, or reports that none
        // is nearby.
        bluetoothHelper.setScanFinishCallback(new BTScanUtil.ScanFinishCallback() {
            @Override
            public void onScanFinished(byte deviceType) {
                switch (deviceType) {
                    case 1:
                        bandScanning = false;
                        if (!bandDialog.isShowing() || bandConnected || bandConnecting) {
                            bandRemindText.setText("");
                            return;
                        }
                        if (bandDevices.size() > 0) {
                            bandConnecting = true;
                            bandRemindText.setText(getString(R.string.connect_band) + bandDevices.get(0).getName());
                            // The first item's id is its address, so the same application fields
                            // and the same band-service choice as onDevicesFound apply here.
                            app.setAvatarUrl(bandDevices.get(0).getName());
                            app.setNickName(bandDevices.get(0).getId());
                            if (serviceManager.needsBandService(bandDevices.get(0).getName())) {
                                Intent intent = new Intent(activity, serviceManager.getBandServiceClass(bandDevices.get(0).getName()));
                                activity.startService(intent);
                                activity.bindService(intent, serviceManager.getBandConnection(bandDevices.get(0).getName()), Context.BIND_AUTO_CREATE);
                            } else {
                                Message message = Message.obtain();
                                message.what = -4;
                                try {
                                    serviceManager.getBandMessenger(bandDevices.get(0).getName()).send(message);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            bandRemindText.setText(getString(R.string.nearby_no_band));
                        }
                        break;
                    case 0:
                        sensorScanning = false;
                        if (!sensorDialog.isShowing() || sensorConnected || sensorConnecting) {
                            sensorRemindText.setText("");
                            return;
                        }
                        if (sensorDevices.size() > 0) {
                            sensorConnecting = true;
                            sensorRemindText.setText(getString(R.string.connect_sensor) + sensorDevices.get(0).getName());
                            app.setDeviceAddress(sensorDevices.get(0).getName());
                            app.setDeviceName(sensorDevices.get(0).getId());
                            // With a network, the connect waits for request 9, as in
                            // onDevicesFound. Offline, it binds the service or sends message 0.
                            if (NetworkUtil.isNetworkAvailable(activity)) {
                                List<Object> params = new ArrayList<>(2);
                                params.add(sensorDevices.get(0).getName());
                                params.add(sensorDevices.get(0).getId());
                                requestRefresh(9, params);
                            } else {
                                if (serviceManager.getSensorMessenger() == null) {
                                    Intent intent = new Intent(activity, SensorConnectService.class);
                                    activity.bindService(intent, serviceManager.getSensorConnection(), Context.BIND_AUTO_CREATE);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 0;
                                    try {
                                        serviceManager.getSensorMessenger().send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            sensorRemindText.setText(getString(R.string.nearby_no_sensor));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Only a failed request 9 is handled, and the sensor connect still goes ahead. With no
     * messenger, the service is bound. With one, a sensor the service already holds is first sent
     * message 1, with the retry count reset and the pending flag set so SensorReceiver skips the
     * first disconnect broadcast; message 0 then follows.
     */
    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 9:
                if (serviceManager.getSensorMessenger() == null) {
                    Intent intent = new Intent(activity, SensorConnectService.class);
                    activity.bindService(intent, serviceManager.getSensorConnection(), Context.BIND_AUTO_CREATE);
                } else {
                    if (SensorConnectService.connected) {
                        sensorRetryCount = 0;
                        sensorConnectPending = true;
                        Message message = Message.obtain();
                        message.what = 1;
                        try {
                            serviceManager.getSensorMessenger().send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent in both cases, and after message 1 when that was sent, so the order is
                    // always drop, then connect.
                    Message message = Message.obtain();
                    message.what = 0;
                    try {
                        serviceManager.getSensorMessenger().send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.connect_device);
    }

    /**
     * Runs on each title refresh. It syncs the Bluetooth switch and message icons, switches to the
     * layout for the deviceType argument, and then checks the location permission before
     * reconnecting.
     */
    @Override
    public void refreshTitle() {
        if (BluetoothUtil.isBluetoothEnabled()) {
            switchOn = true;
            switchImage.setImageResource(R.drawable.tag_switch_on_orange);
        } else {
            switchOn = false;
            switchImage.setImageResource(R.drawable.tag_switch_off);
        }
        // hasNoReadMessage decides whether the message badge set by JpushReceiver stays shown.
        if (prefs.getBoolean("hasNoReadMessage", false)) {
            moreImage.setImageResource(R.drawable.tag_more_check_message);
        } else {
            moreImage.setImageResource(R.drawable.tag_more_check);
        }
        // The old type picks the layout to hide and the new type picks the one to show, so only
        // one machine layout is visible at a time. Types 0 and 5 share the dynamic bike layout,
        // and any value outside 0 to 5 uses the band layout. Because deviceType starts at 0, a
        // first call with type 0 changes nothing, which matches the dynamic bike aliases set in
        // initViews.
        byte newType = getArgs().getByte("deviceType");
        if (newType != deviceType) {
            RelativeLayout hideLayout;
            switch (deviceType) {
                case 0:
                case 5:
                    hideLayout = dynamicBikeLayout;
                    break;
                case 1:
                    hideLayout = exerciseBikeLayout;
                    break;
                case 2:
                    hideLayout = ellipseBikeLayout;
                    break;
                case 3:
                    hideLayout = rowingMachineLayout;
                    break;
                case 4:
                    hideLayout = treadmillLayout;
                    break;
                default:
                    hideLayout = bandLayout;
                    break;
            }
            hideLayout.setVisibility(View.GONE);
            RelativeLayout showLayout;
            switch (newType) {
                case 0:
                case 5:
                    showLayout = dynamicBikeLayout;
                    bandImage = dynamicBikeBandImage;
                    sensorImage = dynamicBikeSensorImage;
                    break;
                case 1:
                    showLayout = exerciseBikeLayout;
                    bandImage = exerciseBikeBandImage;
                    sensorImage = exerciseBikeSensorImage;
                    break;
                case 2:
                    showLayout = ellipseBikeLayout;
                    bandImage = ellipseBikeBandImage;
                    sensorImage = ellipseBikeSensorImage;
                    break;
                case 3:
                    showLayout = rowingMachineLayout;
                    bandImage = rowingMachineBandImage;
                    sensorImage = rowingMachineSensorImage;
                    break;
                case 4:
                    showLayout = treadmillLayout;
                    bandImage = treadmillBandImage;
                    sensorImage = treadmillSensorImage;
                    break;
                // sensorImage stays on the dynamic bike sensor icon so that it is never null,
                // since initViews wires no sensor icon for the band layout.
                default:
                    showLayout = bandLayout;
                    bandImage = bandBandImage;
                    sensorImage = dynamicBikeSensorImage;
                    break;
            }
            showLayout.setVisibility(View.VISIBLE);
            // Stored only after both switches, because the hide switch needs the old value.
            deviceType = newType;
        }
        // Scanning needs coarse location. Without it, updateConnectionState is deferred to
        // onRequestPermissionsResult. When a rationale is due, a log line is written and the
        // permission is requested again.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.i(tag, "This need some explain");
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
            }
        } else {
            updateConnectionState();
        }
    }

    /**
     * Only the location request from refreshTitle is handled. A denial leaves the icons unchanged,
     * and no scan starts until the next refresh.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateConnectionState();
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Handles the successful completion of requests 9 and 8; other request codes are ignored.
        switch (msg.what) {
            case 9:
                BaseResponse response3 = (BaseResponse) msg.obj;
                // A successful response whose message is "false" refuses the sensor: the connect
                // is cancelled and the icons are reset. Any other outcome of request 9 reaching
                // this method still goes on to connect, the same way as onErrorMessage.
                if (response3.isSuccess() && response3.getMsg().equals("false")) {
                    showToast(getString(R.string.bluetooth_overdue));
                    sensorConnecting = false;
                    // The icons are reset only when the band is not mid-connect, so BandReceiver
                    // can settle them later instead.
                    if (!bandConnecting) {
                        if (bandConnected) {
                            connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                            bandImage.setImageResource(R.drawable.tag_band_connected);
                        } else {
                            connectionStateImage.setImageResource(R.drawable.tag_bt_state_disconnect);
                            bandImage.setImageResource(R.drawable.tag_band_disconnect);
                        }
                        sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                    }
                    // The sensor dialog may never have been built, so its hint view can be null.
                    if (sensorRemindText != null) {
                        sensorRemindText.setText("");
                    }
                } else {
                    if (serviceManager.getSensorMessenger() == null) {
                        Intent intent = new Intent(activity, SensorConnectService.class);
                        activity.bindService(intent, serviceManager.getSensorConnection(), Context.BIND_AUTO_CREATE);
                    } else {
                        // Same order as onErrorMessage: message 1 with the pending flag set when
                        // the service already holds a sensor, then message 0.
                        if (SensorConnectService.connected) {
                            sensorRetryCount = 0;
                            sensorConnectPending = true;
                            Message msg2 = Message.obtain();
                            msg2.what = 1;
                            try {
                                serviceManager.getSensorMessenger().send(msg2);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg2 = Message.obtain();
                        msg2.what = 0;
                        try {
                            serviceManager.getSensorMessenger().send(msg2);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Request 8 is the upload started from SensorReceiver. The local row is deleted by the
            // response parameter only on success, so a failed upload leaves it for a later upload.
            case 8:
                BaseResponse response4 = (BaseResponse) msg.obj;
                if (response4.isSuccess()) {
                    // A new SQLiteManager is opened and closed around the single delete.
                    SQLiteManager manager = new SQLiteManager(activity);
                    manager.openDatabase();
                    manager.deleteBTRecord(response4.getParam());
                    manager.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reconciles the flags with BandManager and, when a device is missing, scans for the saved
     * devices. While a scan or connect is running, it only shows refresh icons. The Connected
     * flags are only raised here, never cleared, so a dropped link is learned from the receivers.
     */
    private void updateConnectionState() {
        if (bluetoothBusy || bandConnecting || sensorConnecting) {
            //正在扫描设备或者连接手环/设备，不进行设备连接
            bandImage.setImageResource(R.drawable.tag_band_refresh);
            sensorImage.setImageResource(R.drawable.tag_sensor_refresh);
            return;
        }
        if (serviceManager.isBandConnected()) {
            bandConnected = true;
            bandImage.setImageResource(R.drawable.tag_band_connected);
        }
        if (serviceManager.isSensorConnected()) {
            sensorConnected = true;
            sensorImage.setImageResource(R.drawable.tag_sensor_connected);
        }
        if (sensorConnected) {
            // the connected sensor does not fit the selected device type
            boolean should = false;
            switch (deviceType) {
                case 6:
                    should = true;
                    break;
                case 3:
                    if (app.getDeviceAddress().startsWith("QiDongD")) {
                        should = true;
                    }
                    break;
                case 4:
                    break;
                default:
                    if (app.getDeviceAddress().startsWith("QiDongE")) {
                        should = true;
                    }
                    break;
            }
            if (should) {
                sensorRetryCount = 0;
                sensorConnectPending = true;
                sendSensorDisconnect();
                sensorConnected = false;
                sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                // The sport level is 0 once the sensor is dropped. Otherwise the code below sets
                // it to the device type, or to 6 for a connected band in the band view.
                app.setSportLevel((byte) 0);
            }
        }
        if (sensorConnected) {
            app.setSportLevel(deviceType);
        }
        // The band view needs only the band; other views need both devices before the method stops
        // without scanning.
        if (deviceType == 6) {
            if (bandConnected) {
                app.setSportLevel((byte) 6);
                connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                return;
            }
        } else {
            if (bandConnected && sensorConnected) {
                connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                return;
            }
        }
        //手环或设备没有连接
        connectionStateImage.setImageResource(R.drawable.tag_bt_state_refresh);
        if (!bandConnected) {
            bandImage.setImageResource(R.drawable.tag_band_refresh);
        }
        if (!sensorConnected) {
            sensorImage.setImageResource(R.drawable.tag_sensor_refresh);
        }
        // The scan starts only once Bluetooth is on. A side that is already connected gets a null
        // address, as does the sensor in the band view, so the helper looks only for what is
        // missing. Type 3 reads its sensor from ESensorAddress, the key SensorReceiver writes for
        // that type; other types read BTDeviceAddress.
        BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
            @Override
            public void onEnabled() {
                String bandAddress2 = bandConnected ? null : prefs.getString("BTBandAddress", null);
                String sensorAddress2 = null;
                if (!sensorConnected) {
                    if (deviceType != 6) {
                        if (deviceType == 3) {
                            sensorAddress2 = prefs.getString("ESensorAddress", null);
                        } else {
                            sensorAddress2 = prefs.getString("BTDeviceAddress", null);
                        }
                    }
                }
                // Set inside the callback, so taps are blocked only once the scan actually starts;
                // onDevicesFound clears it.
                bluetoothBusy = true;
                bluetoothHelper.startScanForDevice(deviceType, bandAddress2, sensorAddress2);
            }
        });
    }

    /**
     * An icon tap either shows a toast giving the busy reason or acts. A busy branch sets msgId
     * and breaks to the toast at the end, while every acting branch returns first. For example,
     * tapping a band icon during a scan shows scanning_band and opens nothing.
     */
    @Override
    public void onClick(View v) {
        int msgId = 0;
        switch (v.getId()) {
            case R.id.img_switch:
                // A requested switch change is in progress until StateReceiver reports the final
                // state, so taps are ignored meanwhile.
                if (switchOnPending || switchOffPending) {
                    return;
                }
                if (switchOn) {
                    BluetoothUtil.disableBluetooth();
                    switchOffPending = true;
                } else {
                    BluetoothUtil.enableBluetooth();
                    switchOnPending = true;
                }
                return;
            case R.id.img_exercise_bike_band:
            case R.id.img_dynamic_bike_band:
            case R.id.img_rowing_machine_band:
            case R.id.img_ellipse_bike_band:
            case R.id.img_treadmill_band:
            case R.id.img_band_band:
                if (bluetoothBusy) {
                    msgId = R.string.scanning_band;
                    break;
                }
                if (bandConnecting) {
                    msgId = R.string.connecting_band;
                    break;
                }
                showDeviceDialog(true);
                return;
            case R.id.img_exercise_bike_sensor:
            case R.id.img_dynamic_bike_sensor:
            case R.id.img_rowing_machine_sensor:
            case R.id.img_ellipse_bike_sensor:
            case R.id.img_treadmill_sensor:
                if (bluetoothBusy) {
                    msgId = R.string.scanning_sensor;
                    break;
                }
                if (sensorConnecting) {
                    msgId = R.string.connecting_sensor;
                    break;
                }
                showDeviceDialog(false);
                return;
            case R.id.img_connection_state:
                if (bluetoothBusy) {
                    msgId = R.string.has_scanning_device;
                    break;
                }
                if (bandConnecting) {
                    msgId = R.string.has_connecting_band;
                    break;
                }
                if (sensorConnecting) {
                    msgId = R.string.has_connecting_sensor;
                    break;
                }
                // The state icon re-runs updateConnectionState only when the view is not fully
                // connected, using the same rule as updateConnectionState: the band alone for type
                // 6, both devices otherwise.
                boolean connected = false;
                if (deviceType == 6) {
                    if (bandConnected) {
                        connected = true;
                    }
                } else {
                    if (bandConnected && sensorConnected) {
                        connected = true;
                    }
                }
                if (connected) {
                    return;
                } else {
                    updateConnectionState();
                }
                return;
            // Each navigation row sets HomeFragment.pendingTab before starting HomeFragment: 1 for
            // dynamic, 2 for sport, 3 for scene and 0 for discovery.
            case R.id.ly_dynamic:
                HomeFragment.pendingTab = 1;
                activity.startFragment(HomeFragment.class);
                return;
            case R.id.ly_sport:
                HomeFragment.pendingTab = 2;
                activity.startFragment(HomeFragment.class);
                return;
            case R.id.ly_scene:
                HomeFragment.pendingTab = 3;
                activity.startFragment(HomeFragment.class);
                return;
            case R.id.ly_discovery:
                HomeFragment.pendingTab = 0;
                activity.startFragment(HomeFragment.class);
                return;
            default:
                return;
        }
        showToast(getString(msgId));
    }

    /**
     * Opens the band or sensor picker. The dialog, its list and its click handler are built on
     * first use and reused afterwards. On each opening, unless that side is already scanning or
     * connecting, the lists are cleared, the connected device (if any) is put back as a selected
     * entry, and a scan of the matching kind starts once Bluetooth is on.
     */
    private void showDeviceDialog(final boolean band) {
        Dialog dialog = band ? bandDialog : sensorDialog;
        if (dialog == null) {
            View layout = getLayoutInflater().inflate(R.layout.dialog_bt_list, new LinearLayout(activity));
            layout.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again at click time, because the dialog field is assigned only
                    // after this listener is created.
                    Dialog dialog = band ? bandDialog : sensorDialog;
                    dialog.dismiss();
                }
            });
            RecyclerView deviceList = (RecyclerView) layout.findViewById(R.id.recyclerView);
            deviceList.setHasFixedSize(true);
            deviceList.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerView.Adapter adapter;
            if (band) {
                bandRemindText = (TextView) layout.findViewById(R.id.tv_remind);
                bandAdapter = new BTDeviceAdapter(activity, bandDevices);
                // A tap during a scan or connect is ignored with a toast. A selected entry is the
                // connected band, so tapping it sends -3 when BandManager reports a connected
                // band. Tapping another entry unselects the saved band in the list and sends -3 to
                // a bound saved band, with the pending flag set so BandReceiver skips one
                // disconnect broadcast. It then connects the tapped band the same way as
                // onDevicesFound.
                bandAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (bandScanning) {
                            showToast(getString(R.string.scanning_band));
                            return;
                        }
                        if (bandConnecting) {
                            showToast(getString(R.string.connecting_band));
                            return;
                        }
                        // Set before either branch and cleared by BandReceiver, which is also what
                        // unblocks later taps.
                        bandConnecting = true;
                        if (bandDevices.get(position).isSelected()) {
                            bandRemindText.setText(getString(R.string.disconnect_band) + bandDevices.get(position).getName());
                            if (serviceManager.isBandConnected()) {
                                Message msg = Message.obtain();
                                msg.what = -3;
                                try {
                                    serviceManager.getBandMessenger(bandDevices.get(position).getName()).send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            bandRemindText.setText(getString(R.string.connect_band) + bandDevices.get(position).getName());
                            String name = prefs.getString("BTBandName", "");
                            String address = prefs.getString("BTBandAddress", "");
                            // The saved band may not be in this scan's list. When it is, its row
                            // is redrawn through its stored index.
                            if (bandDeviceMap.get(address) != null) {
                                bandDeviceMap.get(address).setSelected(false);
                                bandAdapter.notifyItemChanged(bandIndexMap.get(address));
                            }
                            if (serviceManager.isBandBound(name)) {
                                bandRetryCount = 0;
                                bandConnectPending = true;
                                Message msg = Message.obtain();
                                msg.what = -3;
                                try {
                                    serviceManager.getBandMessenger(name).send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            app.setAvatarUrl(bandDevices.get(position).getName());
                            app.setNickName(bandDevices.get(position).getId());
                            if (serviceManager.needsBandService(bandDevices.get(position).getName())) {
                                Intent intent = new Intent(activity, serviceManager.getBandServiceClass(bandDevices.get(position).getName()));
                                activity.startService(intent);
                                activity.bindService(intent, serviceManager.getBandConnection(bandDevices.get(position).getName()), Context.BIND_AUTO_CREATE);
                            } else {
                                Message msg2 = Message.obtain();
                                msg2.what = -4;
                                try {
                                    serviceManager.getBandMessenger(bandDevices.get(position).getName()).send(msg2);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                adapter = bandAdapter;
            } else {
                sensorRemindText = (TextView) layout.findViewById(R.id.tv_remind);
                sensorAdapter = new BTDeviceAdapter(activity, sensorDevices);
                // Mirrors the band handler. A selected entry is sent message 1 when a sensor is
                // connected. Any other entry goes through request 9 when online; offline, it binds
                // the service or sends 1 then 0, as onErrorMessage does.
                sensorAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (sensorScanning) {
                            showToast(getString(R.string.scanning_sensor));
                            return;
                        }
                        if (sensorConnecting) {
                            showToast(getString(R.string.connecting_sensor));
                            return;
                        }
                        sensorConnecting = true;
                        if (sensorDevices.get(position).isSelected()) {
                            sensorRemindText.setText(getString(R.string.disconnect_sensor) + sensorDevices.get(position).getName());
                            if (serviceManager.isSensorConnected()) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                try {
                                    serviceManager.getSensorMessenger().send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            sensorRemindText.setText(getString(R.string.connect_sensor) + sensorDevices.get(position).getName());
                            app.setDeviceAddress(sensorDevices.get(position).getName());
                            app.setDeviceName(sensorDevices.get(position).getId());
                            if (NetworkUtil.isNetworkAvailable(activity)) {
                                List<Object> params = new ArrayList<>(2);
                                params.add(sensorDevices.get(position).getName());
                                params.add(sensorDevices.get(position).getId());
                                requestRefresh(9, params);
                            } else {
                                if (serviceManager.getSensorMessenger() == null) {
                                    Intent intent = new Intent(activity, SensorConnectService.class);
                                    activity.bindService(intent, serviceManager.getSensorConnection(), Context.BIND_AUTO_CREATE);
                                } else {
                                    if (SensorConnectService.connected) {
                                        sensorRetryCount = 0;
                                        sensorConnectPending = true;
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        try {
                                            serviceManager.getSensorMessenger().send(msg);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = 0;
                                    try {
                                        serviceManager.getSensorMessenger().send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
                adapter = sensorAdapter;
            }
            deviceList.setAdapter(adapter);
            // The dialog width is 90% of the screen width, and the height is that width times
            // 540/472. For a 1080-pixel-wide screen, the width is 972 and the height is
            // 0.9*1080*540/472 = 1112.03, truncated to 1112.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (band) {
                bandDialog = new Dialog(activity, R.style.DialogStyle);
                bandDialog.setContentView(layout);
                if (bandDialog.getWindow() != null) {
                    bandDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                WindowManager.LayoutParams params = bandDialog.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                params.width = (int) (0.9 * metrics.widthPixels);
                params.height = (int) (0.9 * metrics.widthPixels * 540 / 472);
                bandDialog.onWindowAttributesChanged(params);
                bandDialog.show();
            } else {
                sensorDialog = new Dialog(activity, R.style.DialogStyle);
                sensorDialog.setContentView(layout);
                if (sensorDialog.getWindow() != null) {
                    sensorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                WindowManager.LayoutParams params = sensorDialog.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                params.width = (int) (0.9 * metrics.widthPixels);
                params.height = (int) (0.9 * metrics.widthPixels * 540 / 472);
                sensorDialog.onWindowAttributesChanged(params);
                sensorDialog.show();
            }
        } else {
            if (band) {
                bandDialog.show();
            } else {
                sensorDialog.show();
            }
        }
        // Returning here still leaves the dialog shown with its current list, so reopening it
        // during a scan or connect restarts nothing.
        if (band) {
            if (bandScanning || bandConnecting) {
                return;
            }
            bandScanning = true;
            bandDeviceMap.clear();
            bandDevices.clear();
            bandIndexMap.clear();
            // The connected band is put back first from the saved fields, carrying its battery as
            // progress and marked selected, which the click handler treats as a request to
            // disconnect.
            if (bandConnected) {
                ProgressItem item = new ProgressItem();
                item.setName(bandName);
                item.setId(bandAddress);
                item.setProgress(bandBattery);
                item.setSelected(true);
                if (!bandDevices.contains(item)) {
                    bandDevices.add(item);
                    bandDeviceMap.put(bandAddress, item);
                    bandIndexMap.put(bandAddress, bandDevices.size() - 1);
                }
                bandAdapter.notifyDataSetChanged();
            }
            bandRemindText.setText(getString(R.string.scanning_band));
            BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
                @Override
                public void onEnabled() {
                    // Passes 3000 with deviceType and 1 for bands. onDeviceFound files each result
                    // by that last argument, and onScanFinished runs when the scan ends.
                    bluetoothHelper.startScan(3000, deviceType, (byte) 1);
                }
            });
        } else {
            if (sensorScanning || sensorConnecting) {
                return;
            }
            sensorScanning = true;
            sensorDeviceMap.clear();
            sensorDevices.clear();
            sensorIndexMap.clear();
            // Same rebuild for the sensor list, using the sensor name, address and battery kept by
            // SensorReceiver and initViews.
            if (sensorConnected) {
                ProgressItem item = new ProgressItem();
                item.setName(sensorName);
                item.setId(sensorAddress);
                item.setProgress(sensorBattery);
                item.setSelected(true);
                if (!sensorDevices.contains(item)) {
                    sensorDevices.add(item);
                    sensorDeviceMap.put(sensorAddress, item);
                    sensorIndexMap.put(sensorAddress, sensorDevices.size() - 1);
                }
                sensorAdapter.notifyDataSetChanged();
            }
            sensorRemindText.setText(getString(R.string.scanning_sensor));
            BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
                @Override
                public void onEnabled() {
                    // The last argument 0 makes onDeviceFound file the results in the sensor list.
                    bluetoothHelper.startScan(3000, deviceType, (byte) 0);
                }
            });
        }
    }

    /**
     * Sends message 1 to the sensor service, the same message the dialog sends to disconnect a
     * selected sensor; updateConnectionState calls it only after a sensor is reported connected.
     */
    private void sendSensorDisconnect() {
        Message msg = Message.obtain();
        msg.what = 1;
        try {
            serviceManager.getSensorMessenger().send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the four receivers registered in initViews, each from the same manager it was
     * registered with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(stateReceiver);
        localBroadcastManager.unregisterReceiver(bandReceiver);
        localBroadcastManager.unregisterReceiver(sensorReceiver);
        localBroadcastManager.unregisterReceiver(jpushReceiver);
    }

    /**
     * 蓝牙打开与关闭广播
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only the final ON and OFF states clear the matching pending flag, which
                // re-enables the switch. Transitional states are only logged, and the ERROR
                // default matches no case.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(tag, "STATE_OFF \u84dd\u7259\u5173\u95ed");
                        switchOn = false;
                        switchOffPending = false;
                        switchImage.setImageResource(R.drawable.tag_switch_off);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(tag, "STATE_ON \u84dd\u7259\u5f00\u542f");
                        switchOn = true;
                        switchOnPending = false;
                        switchImage.setImageResource(R.drawable.tag_switch_on_orange);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i(tag, "STATE_TURNING_ON \u84dd\u7259\u6b63\u5728\u5f00\u542f");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(tag, "STATE_TURNING_OFF \u84dd\u7259\u6b63\u5728\u5173\u95ed");
                        break;
                }
            }
        }
    }

    /**
     * 手环状态更新广播
     */
    private class BandReceiver extends BroadcastReceiver {
        /**
         * Handles band service broadcasts carrying btName, address, isConnect and battery extras.
         * It first records the state and refreshes that band's list row. On connect, it saves the
         * band and pushes its settings. On disconnect, it resets the connect state, unless this is
         * the first disconnect after a pending reconnect.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String name = bundle.getString("btName");
            String address = bundle.getString("address");
            bandConnected = bundle.getBoolean("isConnect");
            // A missing battery extra gives -1. That value is still written to the application but
            // kept out of the list row.
            bandBattery = bundle.getInt("battery", -1);
            app.setBandType(bandBattery);
            if (bandDeviceMap.containsKey(address)) {
                ProgressItem item = bandDeviceMap.get(address);
                item.setSelected(bandConnected);
                if (bandBattery != -1) {
                    item.setProgress(bandBattery);
                }
                bandAdapter.notifyItemChanged(bandIndexMap.get(address));
            }
            if (bandConnected) {
                if (deviceType == 6) {
                    app.setSportLevel((byte) 6);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("BTBandName", name);
                editor.putString("BTBandAddress", address);
                editor.apply();
                //同步手环设置
                int userTime_format_switch = bandConfigPrefs.getInt("bandTimeFormat", 1);
                // Defaults apply when no settings were saved: time format 1, adorn habit 0, light
                // screen 1, sedentary 0 and heart rate 1.
                int userAdorn_habit_switch = bandConfigPrefs.getInt("bandAdornHabit", 0);
                int userLight_screen_switch = bandConfigPrefs.getInt("bandLightScreen", 1);
                int userSedentary_switch = bandConfigPrefs.getInt("bandSedentary", 0);
                int userHeartRate_switch = bandConfigPrefs.getInt("bandHeartRate", 1);
                // Each setting is sent as its own message, with the value in arg1. Heart rate
                // sends message 21 for 0 and 20 otherwise, followed by 1, 24 and 3. All sends
                // share one try block, so a RemoteException stops the rest of the sequence.
                try {
                    Message msg = Message.obtain();
                    msg.what = 36;
                    msg.arg1 = userTime_format_switch;
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    msg.what = 46;
                    msg.arg1 = userAdorn_habit_switch;
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    msg.what = 51;
                    msg.arg1 = userLight_screen_switch;
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    msg.what = 56;
                    msg.arg1 = userSedentary_switch;
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    if (userHeartRate_switch == 0) {
                        msg.what = 21;
                    } else {
                        msg.what = 20;
                    }
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    msg.what = 1;
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    msg.what = 24;
                    serviceManager.getBandMessenger().send(msg);
                    msg = Message.obtain();
                    msg.what = 3;
                    serviceManager.getBandMessenger().send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (bandRemindText != null) {
                    bandRemindText.setText("");
                }
                bandConnecting = false;
                // The icons are left alone while the sensor is mid-connect; SensorReceiver then
                // sets all three when it settles.
                if (!sensorConnecting) {
                    connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                    bandImage.setImageResource(R.drawable.tag_band_connected);
                    if (sensorConnected) {
                        sensorImage.setImageResource(R.drawable.tag_sensor_connected);
                    } else {
                        sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                    }
                }
                bandName = name;
                bandAddress = address;
            } else {
                // Worked case: after -3 goes to the old band with pending set, the first
                // disconnect broadcast raises the count to 1, which is under 2, so the method
                // returns and the connect stays in progress. The next disconnect makes it 2 and
                // falls through to the reset. bandConnected and the battery were still updated
                // above.
                if (bandConnectPending) {
                    bandRetryCount++;
                    if (bandRetryCount < 2) {
                        return;
                    }
                }
                bandRetryCount = 0;
                bandConnectPending = false;
                if (bandRemindText != null) {
                    bandRemindText.setText("");
                }
                bandConnecting = false;
                if (!sensorConnecting) {
                    bandImage.setImageResource(R.drawable.tag_band_disconnect);
                    if (sensorConnected) {
                        sensorImage.setImageResource(R.drawable.tag_sensor_connected);
                        connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                    } else {
                        sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                        connectionStateImage.setImageResource(R.drawable.tag_bt_state_disconnect);
                    }
                }
                bandName = null;
                bandAddress = null;
            }
        }
    }

    /**
     * 设备状态更新广播
     */
    private class SensorReceiver extends BroadcastReceiver {
        /**
         * Same flow as BandReceiver, for the sensor service. On connect, it sets the sport level
         * to the device type, saves the sensor under ESensor keys for type 3 and BTDevice keys
         * otherwise, settles the icons and records the connection.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            final String name = bundle.getString("btName");
            final String address = bundle.getString("address");
            sensorConnected = bundle.getBoolean("isConnect");
            sensorBattery = bundle.getInt("battery", -1);
            // The battery is kept in the application's connect-state field, which initViews reads
            // back as sensorBattery.
            app.setConnectState(sensorBattery);
            if (sensorDeviceMap.containsKey(address)) {
                ProgressItem item = sensorDeviceMap.get(address);
                item.setSelected(sensorConnected);
                if (sensorBattery != -1) {
                    item.setProgress(sensorBattery);
                }
                // Only devices listed in the sensor dialog get a row refresh; for others, only the
                // flags and icons change.
                sensorAdapter.notifyItemChanged(sensorIndexMap.get(address));
            }
            if (sensorConnected) {
                app.setSportLevel(deviceType);
                SharedPreferences.Editor editor;
                if (deviceType == 3) {
                    editor = prefs.edit();
                    editor.putString("ESensorName", name);
                    editor.putString("ESensorAddress", address);
                } else {
                    editor = prefs.edit();
                    editor.putString("BTDeviceName", name);
                    editor.putString("BTDeviceAddress", address);
                }
                editor.apply();
                if (sensorRemindText != null) {
                    sensorRemindText.setText("");
                }
                sensorConnecting = false;
                if (!bandConnecting) {
                    connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                    sensorImage.setImageResource(R.drawable.tag_sensor_connected);
                    if (bandConnected) {
                        bandImage.setImageResource(R.drawable.tag_band_connected);
                    } else {
                        bandImage.setImageResource(R.drawable.tag_band_disconnect);
                    }
                }
                sensorName = name;
                sensorAddress = address;
                // The database write and the upload run off the main thread. The record's time
                // fields are used to carry name, address, user id and timestamp. Request 8 sends
                // the same timestamp so the row can be deleted once it is uploaded.
                new Thread() {
                    @Override
                    public void run() {
                        String time = String.valueOf(System.currentTimeMillis());
                        SleepSegment record = new SleepSegment();
                        record.setTotalTime(name);
                        record.setStartTime(address);
                        record.setEndTime(app.getCurrentUserId());
                        record.setExtra(time);
                        SQLiteManager manager = new SQLiteManager(activity);
                        manager.openDatabase();
                        manager.insertBTRecord(record);
                        manager.close();
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            List<Object> params = new ArrayList<>(7);
                            params.add(name);
                            params.add(address);
                            params.add(app.getCurrentUserId());
                            params.add("1");//state 连接状态
                            params.add(time);
                            params.add(prefs.getString("latitude", ""));
                            params.add(prefs.getString("longitude", ""));
                            requestRefresh(8, params);
                        }
                    }
                }.start();
            } else {
                // Same retry rule as BandReceiver: with a pending reconnect, the first disconnect
                // broadcast returns early and the second resets the state.
                if (sensorConnectPending) {
                    sensorRetryCount++;
                    if (sensorRetryCount < 2) {
                        return;
                    }
                }
                sensorRetryCount = 0;
                sensorConnectPending = false;
                if (sensorRemindText != null) {
                    sensorRemindText.setText("");
                }
                sensorConnecting = false;
                if (!bandConnecting) {
                    sensorImage.setImageResource(R.drawable.tag_sensor_disconnect);
                    if (bandConnected) {
                        bandImage.setImageResource(R.drawable.tag_band_connected);
                        connectionStateImage.setImageResource(R.drawable.tag_bt_state_connect);
                    } else {
                        bandImage.setImageResource(R.drawable.tag_band_disconnect);
                        connectionStateImage.setImageResource(R.drawable.tag_bt_state_disconnect);
                    }
                }
                sensorName = null;
                sensorAddress = null;
            }
        }
    }

    /**
     * 极光推送广播
     */
    private class JpushReceiver extends BroadcastReceiver {
        /**
         * Any broadcast on the push action shows the message badge; refreshTitle later restores
         * the icon from the hasNoReadMessage preference.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            moreImage.setImageResource(R.drawable.tag_more_check_message);
        }
    }
}
