/*
 * Shows a device-choice screen: four tiles start HomeFragment on a preset tab, and the device
 * tiles check location permission before opening BTConnectFragment or MyDeviceFragment. The
 * title-bar scan icon opens CaptureActivity once camera permission is granted. On resume, the
 * static pendingDeviceName/pendingDeviceAddress pair drives a run: enable Bluetooth, check the
 * device is still nearby, connect, then clear the pair and report the result in a toast. Two local
 * broadcast receivers are registered in initViews and unregistered in onDestroy. They share
 * progressDialog and moreImage with the click and resume paths.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BTScanUtil;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.google.zxing.scan.CaptureActivity;
import com.solrolin.framework.BaseFragment;

public class DeviceChooseFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Sent with every location request. onRequestPermissionsResult has no case for it, so after a
     * grant the user must tap the tile again.
     */
    private final int locationRequestCode = 1;
    /**
     * Matched in onRequestPermissionsResult, so the scanner opens as soon as camera access is
     * granted.
     */
    private final int cameraRequestCode = 100;
    private TextView otherDeviceText;
    private ImageView moreImage;
    /**
     * Holds only the most recent dialog built by showProgressDialog; each call replaces the
     * reference. The receiver and the onResume callbacks dismiss whichever dialog it holds at that
     * moment.
     */
    private Dialog progressDialog;
    /**
     * Static, so it outlives this fragment instance. onResume acts only when both pending fields
     * are non-null, and each finished path sets both back to null.
     */
    public static String pendingDeviceName;
    public static String pendingDeviceAddress;
    /**
     * Set in initViews and used again in onDestroy to unregister the same receiver objects.
     */
    private LocalBroadcastManager localBroadcastManager;
    private SensorConnectReceiver sensorReceiver;
    private JpushMessageReceiver jpushReceiver;
    /**
     * The default shared preferences. refreshTitle and onClick read them, so both rely on
     * initViews having run first.
     */
    private SharedPreferences preferences;

    /**
     * Sets the title icons and caches preferences, the broadcast manager and two views. Every tile
     * sends its clicks to this fragment's onClick, and two in-process receivers are registered.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        // With camera access, the scanner starts with "from" set to "deviceChoose". Without it,
        // the permission is requested, and onRequestPermissionsResult starts the same intent on a
        // grant.
        setRightIcon(R.drawable.watch_tag_scan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "deviceChoose");
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    // When a rationale should be shown, a log line is written and the permission
                    // is requested again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    }
                }
            }
        });

        preferences = getDefaultPrefs();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        otherDeviceText = (TextView) findView(R.id.tv_other);
        moreImage = (ImageView) findView(R.id.img_more);
        ConstraintLayout dynamicBikeLayout = (ConstraintLayout) findView(R.id.ly_dynamic_bike);
        ConstraintLayout exerciseBikeLayout = (ConstraintLayout) findView(R.id.ly_exercise_bike);
        ConstraintLayout paddleMachineLayout = (ConstraintLayout) findView(R.id.ly_rowing_machine);
        ConstraintLayout ellipseBikeLayout = (ConstraintLayout) findView(R.id.ly_ellipse_bike);
        ConstraintLayout otherDeviceLayout = (ConstraintLayout) findView(R.id.ly_other);
        ConstraintLayout bandLayout = (ConstraintLayout) findView(R.id.ly_band);
        RelativeLayout discoveryLayout = (RelativeLayout) findView(R.id.ly_discovery);
        RelativeLayout sceneLayout = (RelativeLayout) findView(R.id.ly_scene);
        RelativeLayout sportLayout = (RelativeLayout) findView(R.id.ly_sport);
        RelativeLayout dynamicLayout = (RelativeLayout) findView(R.id.ly_dynamic);

        // All ten tiles share one listener; onClick tells them apart by view id.
        dynamicBikeLayout.setOnClickListener(this);
        exerciseBikeLayout.setOnClickListener(this);
        paddleMachineLayout.setOnClickListener(this);
        ellipseBikeLayout.setOnClickListener(this);
        otherDeviceLayout.setOnClickListener(this);
        bandLayout.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
        sceneLayout.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);

        // LocalBroadcastManager delivers only broadcasts sent inside this app process with the
        // exact action string in the filter.
        jpushReceiver = new JpushMessageReceiver();
        IntentFilter jpushFilter = new IntentFilter();
        jpushFilter.addAction("com.quasanor.VRSport.action.JpushMessage");
        // Message broadcasts only change the "more" icon; see JpushMessageReceiver.
        localBroadcastManager.registerReceiver(jpushReceiver, jpushFilter);

        sensorReceiver = new SensorConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quasanor.VRSport.action.SensorConnect");
        // Sensor-connect broadcasts close the progress dialog; see SensorConnectReceiver.
        localBroadcastManager.registerReceiver(sensorReceiver, filter);
    }

    /**
     * Builds and shows a centred, wrap-content, full-screen-flagged dialog holding msg. The dialog
     * is not closed by touching outside it, so one of the callers' paths must dismiss it.
     */
    private void showProgressDialog(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout container = new LinearLayout(activity);
        // inflate with a non-null root attaches the layout to container and returns container, so
        // the tv_content lookup searches inside that LinearLayout.
        View dialogView = inflater.inflate(R.layout.dialog_progress, container);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
        content.setText(msg);
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pushes the edited gravity and size back to the dialog window before show().
        progressDialog.onWindowAttributesChanged(params);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public String getTitle() {
        return getString(R.string.device_choose);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_choose;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB colour: alpha ff, each RGB channel f5.
        return 0xfff5f5f5;
    }

    /**
     * Chooses the "more" icon from the "hasNoReadMessage" flag, which defaults to false. Shows the
     * stored custom device name, falling back to the other_riding_device string.
     */
    @Override
    public void refreshTitle() {
        if (preferences.getBoolean("hasNoReadMessage", false)){
            moreImage.setImageResource(R.drawable.tag_more_check_message);
        } else {
            moreImage.setImageResource(R.drawable.tag_more_check);
        }
        otherDeviceText.setText(preferences.getString("customDeviceName",getString(R.string.other_riding_device)));
    }

    /**
     * dType starts at 0 and each device case may overwrite it. For the five device tiles, either
     * fine or coarse location counts as granted, but only coarse location is requested.
     */
    @Override
    public void onClick(View v) {
        int dType = 0;
        SharedPreferences.Editor editor;
        Bundle bundle;

        switch (v.getId()) {
            // The four navigation tiles set HomeFragment.pendingTab before starting HomeFragment:
            // discovery 0, dynamic 1, sport 2, scene 3.
            case R.id.ly_discovery:
                HomeFragment.pendingTab = 0;
                activity.startFragment(HomeFragment.class);
                break;

            case R.id.ly_sport:
                HomeFragment.pendingTab = 2;
                activity.startFragment(HomeFragment.class);
                break;

            case R.id.ly_scene:
                HomeFragment.pendingTab = 3;
                activity.startFragment(HomeFragment.class);
                break;

            case R.id.ly_dynamic:
                HomeFragment.pendingTab = 1;
                activity.startFragment(HomeFragment.class);
                break;

            // The band tile passes type 6. Unlike the bike and rowing tiles, it neither waits on
            // WatchFragment.connecting nor writes sportDeviceType.
            case R.id.ly_band:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    dType = 6;

                    bundle = new Bundle();
                    bundle.putByte("deviceType", (byte)dType);
                    activity.startFragmentWithArgs(BTConnectFragment.class, bundle);

                } else {
                    // Both branches send the same request; a rationale only adds a log line.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                }
                break;

            case R.id.ly_exercise_bike:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // While WatchFragment.connecting is true, the tap shows the connecting dialog
                    // and returns without navigating. The dialog stays until a sensor-connect
                    // broadcast or an onResume callback dismisses it.
                    if (WatchFragment.connecting) {
                        showProgressDialog(getString(R.string.connecting_sensor));
                        return;
                    }
                    // Exercise bike is type 1. The value is stored under "sportDeviceType" and
                    // also passed to BTConnectFragment as a byte.
                    dType = 1;
                    //记录下运动类型
                    editor = preferences.edit();
                    editor.putInt("sportDeviceType", dType);
                    // apply() writes in the background, but the in-memory value is visible at once
                    // to any later read of these preferences.
                    editor.apply();

                    bundle = new Bundle();
                    bundle.putByte("deviceType", (byte)dType);
                    activity.startFragmentWithArgs(BTConnectFragment.class, bundle);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                }
                break;

            case R.id.ly_rowing_machine:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (WatchFragment.connecting) {
                        showProgressDialog(getString(R.string.connecting_sensor));
                        return;
                    }
                    // Rowing machine is type 3, stored and passed the same way as the exercise
                    // bike.
                    dType = 3;
                    //记录下运动类型
                    editor = preferences.edit();
                    editor.putInt("sportDeviceType", dType);
                    editor.apply();

                    bundle = new Bundle();
                    bundle.putByte("deviceType", (byte)dType);
                    activity.startFragmentWithArgs(BTConnectFragment.class, bundle);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                }
                break;

            case R.id.ly_ellipse_bike:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (WatchFragment.connecting) {
                        showProgressDialog(getString(R.string.connecting_sensor));
                        return;
                    }
                    // Ellipse bike is type 2.
                    dType = 2;
                    //记录下运动类型
                    editor = preferences.edit();
                    editor.putInt("sportDeviceType", dType);
                    editor.apply();

                    bundle = new Bundle();
                    bundle.putByte("deviceType", (byte)dType);
                    activity.startFragmentWithArgs(BTConnectFragment.class, bundle);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                }
                break;

            case R.id.ly_dynamic_bike:
                // This case never assigns dType, so its initial 0 is both stored as
                // "sportDeviceType" and passed as deviceType.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (WatchFragment.connecting) {
                        showProgressDialog(getString(R.string.connecting_sensor));
                        return;
                    }
                    //记录下运动类型
                    editor = preferences.edit();
                    editor.putInt("sportDeviceType", dType);
                    editor.apply();

                    bundle = new Bundle();
                    bundle.putByte("deviceType", (byte)dType);
                    activity.startFragmentWithArgs(BTConnectFragment.class, bundle);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                }
                break;


            // The other-device tile uses the same permission and connecting checks but opens
            // MyDeviceFragment with no type argument and writes no preference.
            case R.id.ly_other:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (WatchFragment.connecting) {
                        showProgressDialog(getString(R.string.connecting_sensor));
                        return;
                    }
                    activity.startFragment(MyDeviceFragment.class);

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Log.i("DeviceChoose", "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Unregisters both receivers registered in initViews, so later broadcasts no longer touch this
     * fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(jpushReceiver);
        localBroadcastManager.unregisterReceiver(sensorReceiver);
    }

    /**
     * Each request here asks for a single permission, so only grantResults[0] is checked. An empty
     * array (an interrupted request) does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // Repeats the scan icon's launch so the scanner opens straight after the grant.
                case cameraRequestCode:
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "deviceChoose");
                    Intent intent = new Intent(activity, CaptureActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    break;

                // The location request code lands here, so granting location starts nothing by
                // itself.
                default:
                    break;
            }
        }
    }

    /**
     * Resumes a pending connection. Example: pendingDeviceAddress is "A" and the application
     * reports device "A" while SensorConnectService.connected is true; then the pair is cleared
     * and a success toast appears. Any other state runs the Bluetooth enable, presence check and
     * connect chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DeviceChooseFragment.pendingDeviceName !=null && DeviceChooseFragment.pendingDeviceAddress != null) {
            // The application's device value is compared with the pending address, not the pending
            // name.
            String device = ((BaseApplication) getApp()).getDeviceName();
            // A null device counts as not connected, which also keeps the equals call below from
            // being made on null.
            boolean status = device != null && SensorConnectService.connected;
            if (status && device.equals(DeviceChooseFragment.pendingDeviceAddress)) {
                //已连接的就是目标设备
                DeviceChooseFragment.pendingDeviceName = null;
                DeviceChooseFragment.pendingDeviceAddress = null;
                showToast(getString(R.string.connect_success));

            } else {

                // Shown before Bluetooth work starts; each later branch that still has an activity
                // dismisses it.
                showProgressDialog(getString(R.string.connecting_bluetooth_device));

                BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
                    @Override
                    public void onEnabled() {
                        // Runs only after BluetoothUtil reports Bluetooth enabled. It then calls
                        // checkDeviceAlive with 3000 and the pending address, and the alive
                        // callback below picks connect or give up.
                        final BTScanUtil scanUtil = new BTScanUtil();
                        scanUtil.setAliveCallback(new BTScanUtil.AliveCallback() {
                            @Override
                            public void onAliveResult(boolean isAlive) {
                                if (isAlive) {
                                    // Built with type byte 0. The pending fields are read when
                                    // connect is called, so they must still be set at that point.
                                    final BTConnectUtil connectUtil = new BTConnectUtil((byte) 0,activity);
                                    connectUtil.connect(DeviceChooseFragment.pendingDeviceName, DeviceChooseFragment.pendingDeviceAddress, new BTConnectUtil.ConnectCallback() {
                                        @Override
                                        public void onConnectResult(boolean isSuccess) {
                                            // Releases the connect helper first on every result,
                                            // success or failure.
                                            connectUtil.onDestroy();
                                            // Cleared before the activity check, so a fragment
                                            // that was detached meanwhile still leaves no pending
                                            // request behind.
                                            DeviceChooseFragment.pendingDeviceName = null;
                                            DeviceChooseFragment.pendingDeviceAddress = null;
                                            // A screen left meanwhile has no dialog or text to show.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // Dismisses the current progressDialog; another
                                            // showProgressDialog call during the run would have
                                            // replaced the one created above.
                                            progressDialog.dismiss();
                                            if (isSuccess) {
                                                showToast(getString(R.string.connect_success));
                                            } else {
                                                showToast(getString(R.string.connect_fail));
                                            }
                                        }
                                    });

                                } else {
                                    // The device was not found nearby. The pair is cleared, and if
                                    // the screen still has an activity the dialog closes and a
                                    // not-near toast appears.
                                    DeviceChooseFragment.pendingDeviceName = null;
                                    DeviceChooseFragment.pendingDeviceAddress = null;
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    progressDialog.dismiss();
                                    showToast(getString(R.string.bluetooth_device_not_near));
                                }
                            }
                        });
                        //检测设备是否还在附近
                        scanUtil.checkDeviceAlive(3000, DeviceChooseFragment.pendingDeviceAddress);
                    }
                });
            }
        }
    }

    /**
     * Closes the progress dialog on a sensor-connect broadcast. Intents with no extras are
     * ignored, and any extras at all trigger the dismiss without their content being read.
     */
    private class SensorConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // progressDialog is null until showProgressDialog has run at least once.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Any message broadcast switches the "more" icon to its unread variant. It does not write
     * "hasNoReadMessage", so the next refreshTitle sets the icon from that preference again.
     */
    private class JpushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            moreImage.setImageResource(R.drawable.tag_more_check_message);
        }
    }
}
