/*
 * Hosts the app's main fragment screen. It opens the home or login fragment depending on a saved
 * login flag, binds every band service that BandManager lists, and keeps two broadcast receivers
 * registered until onDestroy. When the network comes back, LoadRecordsThread reads the stored
 * sport, sleep and blood pressure records from SQLite and sends each one as a request.
 * onMessageReceived then deletes the matching local record on a background thread, keyed by the
 * same request codes. A back press on the home or login fragment either raises an exit dialog
 * while scenes are downloading, or stops the sensor service and finishes the activity.
 */
package com.quasanor.VRSport.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.bean.ServiceHolder;
import com.quasanor.VRSport.bean.SleepSegment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.SportRecord;
import com.quasanor.VRSport.httpbean.health.BloodPressureInfo;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.LocationUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.quasanor.VRSport.util.SceneDownloader;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used for the current user id when setting the push alias and when sending level-open
     * requests.
     */
    private BaseApplication application;
    /**
     * Preferences file named after the package. It holds the login flags and the last location,
     * and LoadRecordsThread reads it again for each sleep upload.
     */
    private SharedPreferences preferences;
    /**
     * Supplies the service holders bound in onCreate, the connections unbound on exit, and the
     * sensor connection.
     */
    private BandManager connectionManager;
    private LevelOpenReceiver levelOpenReceiver;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Built anew on each showExitDialog call; onClick dismisses it for either button.
     */
    private Dialog exitDialog;

    /**
     * Set only on the very first back press, because firstBack is never reset to true.
     */
    private long lastBackTime;
    private boolean firstBack = true;
    /**
     * Set once the exit dialog has unbound the band services, so that onDestroy does not unbind
     * them a second time.
     */
    private boolean servicesUnbound;
    /**
     * Starts false, so the first connected broadcast triggers an upload. Afterwards only a change
     * from disconnected back to connected starts another one.
     */
    private boolean networkAvailable;

    @Override
    public int getContainerId() {
        return R.id.content_frame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivity", "The onCreate() is doing");
        setContentId(R.color.white);
        setContentView(R.layout.activity_main);

        application = (BaseApplication) getApplication();
        connectionManager = BandManager.getInstance();
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        //定位
        int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is requested only when both coarse and fine permission are already granted.
        // Otherwise nothing is asked for and no location is stored.
        if (coarseLocation == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED) {
            LocationUtil locationUtil = new LocationUtil(this);
            locationUtil.startLocation(new LocationUtil.LocationCallback() {
                @Override
                public void onLocationReceived(LocationUtil.LocationInfo info) {
                    // These strings are read back by LoadRecordsThread for each sleep upload,
                    // which falls back to empty strings if they were never saved.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("longitude", info.getLongitude());
                    editor.putString("latitude", info.getLatitude());
                    editor.putString("address", info.getAddress());
                    editor.apply();
                }

                @Override
                public void onLocationFailed() {
                    Log.w("MainActivity", "Location util get location fail!");
                }
            });
        }

        //首页
        Class homePage;
        boolean isLogin = preferences.getBoolean("isLogin", false);
        if (isLogin) {
            // This class never writes hasSetAlias, so the alias is set on every start unless
            // something else stores that flag as true.
            if (!preferences.getBoolean("hasSetAlias", false)) {
                JPushInterface.setAlias(this, 0, application.getCurrentUserId());
            }
            homePage = HomeFragment.class;
        } else {
            homePage = LoginFragment.class;
        }
        startFragment(homePage);

        //启动手环服务
        for (ServiceHolder holder : connectionManager.getServiceHolders()) {
            // Each holder supplies both the service class and the connection used to bind it.
            // BIND_AUTO_CREATE creates the service if it is not already running.
            Intent intent = new Intent(this, holder.getServiceClass());
            bindService(intent, holder.getConnection(), BIND_AUTO_CREATE);
        }

        //监听网络连接变化
        connectivityReceiver = new ConnectivityReceiver();
        // Both receivers registered here are unregistered in onDestroy, so they live exactly as
        // long as this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        //监听关卡开启
        levelOpenReceiver = new LevelOpenReceiver();
        filter = new IntentFilter();
        filter.addAction("com.quasanor.VRSport.action.LevelOpen");
        registerReceiver(levelOpenReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("MainActivity", "The onDestroy() is doing");
        // 取消监听网络连接变化
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(levelOpenReceiver);
        //解除服务
        if (!servicesUnbound) {
            for (ServiceConnection connection : connectionManager.getServiceConnections()) {
                unbindService(connection);
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // The cases match the request codes sent in LoadRecordsThread: 221 for blood pressure, 8
        // for sleep, and 26 or 27 for sport. Each deletion runs on its own thread, with a
        // SQLiteManager that is opened and closed inside that thread.
        switch (msg.what) {
            case 221:
                //删除已上传的血压记录
                final BaseResponse response2 = (BaseResponse) msg.obj;
                new Thread() {
                    @Override
                    public void run() {
                        SQLiteManager manager = new SQLiteManager(MainActivity.this);
                        manager.openDatabase();
                        // The blood pressure case takes the record from the response's msg,
                        // whereas the sleep case below deletes by the response's param.
                        manager.deleteBloodRecord((BloodPressureInfo) response2.getMsg());
                        manager.close();
                    }
                }.start();
                break;
            case 8:
                //删除已上传的睡眠记录
                final BaseResponse response3 = (BaseResponse) msg.obj;
                new Thread() {
                    @Override
                    public void run() {
                        SQLiteManager manager = new SQLiteManager(MainActivity.this);
                        manager.openDatabase();
                        manager.deleteBTRecord(response3.getParam());
                        manager.close();
                    }
                }.start();
                break;
            case 26:
            case 27:
                //删除已上传的健身记录
                final BaseResponse response = (BaseResponse) msg.obj;
                // A response with no SportRecord in msg is ignored. The local record then stays
                // and is sent again on the next reconnect.
                if (response.getMsg() != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            SQLiteManager manager = new SQLiteManager(MainActivity.this);
                            manager.openDatabase();
                            manager.deleteSportRecord(((SportRecord) response.getMsg()).getEndDateFormat());
                            manager.close();
                        }
                    }.start();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirming the exit cancels every scene download, unbinds the band services and
            // records that in servicesUnbound before finishing.
            case R.id.ly_confirm:
                exitDialog.dismiss();
                SceneDownloader.cancelAll();
                for (ServiceConnection connection : connectionManager.getServiceConnections()) {
                    unbindService(connection);
                }
                servicesUnbound = true;
                // If the sensor service is running, it is unbound and stopped and its messenger is
                // cleared, and finish is delayed 500 ms on the handler. Otherwise the activity
                // finishes at once.
                if (SensorConnectService.running) {
                    unbindService(connectionManager.getSensorConnection());
                    stopService(new Intent(this, SensorConnectService.class));
                    connectionManager.setMessenger((Messenger) null);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                } else {
                    finish();
                }
                break;
            case R.id.ly_cancel:
                exitDialog.dismiss();
                break;
        }
    }

    private void showExitDialog() {
        // Because the root is non-null, inflate attaches the layout to the new LinearLayout and
        // returns that LinearLayout, so the lookups below search inside it.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_notify, new LinearLayout(this));
        TextView tv_text = (TextView) dialogView.findViewById(R.id.tv_text);
        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);

        RelativeLayout ly_confirm = (RelativeLayout) dialogView.findViewById(R.id.ly_confirm);
        RelativeLayout ly_cancel = (RelativeLayout) dialogView.findViewById(R.id.ly_cancel);
        tv_text.setText(R.string.dialog_downing);
        tv_confirm.setText(R.string.exit);
        tv_cancel.setText(android.R.string.cancel);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        ly_confirm.setOnClickListener(this);
        ly_cancel.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        exitDialog = new Dialog(this, R.style.DialogStyle);
        exitDialog.setContentView(dialogView);
        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams attributes = exitDialog.getWindow().getAttributes();

        attributes.gravity = Gravity.CENTER;
        // The dialog is 80 percent of the screen width, and integer math rounds down. For example,
        // a screen 1080 px wide gives 1080 * 8 / 10 = 864 px.
        attributes.width = dm.widthPixels * 8 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        exitDialog.onWindowAttributesChanged(attributes);
        exitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base activity sees the key first; if it consumed the key, nothing below runs.
        boolean result = super.onKeyDown(keyCode, event);
        if (result) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the app only from the login or home fragment. From any other
                // fragment it returns to the previous fragment.
                if ((getCurrentFragment() instanceof LoginFragment) || (getCurrentFragment() instanceof HomeFragment)) {
                    // While a scene download is active, the confirm dialog is shown instead of
                    // closing.
                    if (SceneDownloader.isDownloading()) {
                        showExitDialog();
                        return true;
                    }
                    // The first back press records its time and goes on to close the activity. A
                    // later press within 1000 ms of that first press returns false and leaves the
                    // key to the system. For example, a first press at 0 ms closes, and a press at
                    // 600 ms returns false.
                    if (firstBack) {
                        lastBackTime = System.currentTimeMillis();
                        firstBack = false;
                    } else if (System.currentTimeMillis() - lastBackTime < 1000) {
                        return false;
                    }
                    // This is the same shutdown as the dialog's confirm path, except that the band
                    // services stay bound until onDestroy unbinds them.
                    if (SensorConnectService.running) {
                        unbindService(connectionManager.getSensorConnection());
                        stopService(new Intent(this, SensorConnectService.class));
                        connectionManager.setMessenger((Messenger) null);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    } else {
                        finish();
                    }
                } else {
                    goBack();
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("MainActivity", "The onPause() is doing");
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MainActivity", "The onResume() is doing");
        JPushInterface.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("MainActivity", "The onStart() is doing");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("MainActivity", "The onStop() is doing");
    }

    /**
     * 本地数据上传
     */
    private class LoadRecordsThread extends Thread {
        @Override
        public void run() {
            // All three lists are read in one database session, which is closed before any request
            // is sent.
            SQLiteManager manager = new SQLiteManager(MainActivity.this);
            manager.openDatabase();
            List<ReportInfo> reportInfos = manager.getSportRecords();
            List<SleepSegment> btRecords = manager.getBTRecords();
            List<BloodPressureInfo> bloodRecords = manager.getBloodRecords();
            manager.close();

            //健身记录上传
            if (reportInfos != null) {
                for (ReportInfo info : reportInfos) {
                    // Parameters are positional, 14 per sport record, and their order is the only
                    // label each value carries.
                    List<Object> param = new ArrayList<>(14);
                    param.add(info.getAge());
                    param.add(info.getNickname());
                    param.add(info.getAvatar());
                    param.add(info.getEmail());
                    param.add(info.getCity());
                    param.add(info.getDistrict());
                    param.add(info.getStreet());
                    // A null or empty remark is sent as an empty string.
                    param.add(TextUtils.isEmpty(info.getRemark()) ? "" : info.getRemark());
                    param.add(info.getEncodedNote());
                    param.add(info.getCode());
                    param.add(info.getLink());
                    param.add("1");
                    // Zip and phone share one slot, joined by a comma. For example, zip 100000 and
                    // phone 555 become "100000,555".
                    param.add(info.getZip() + "," + info.getPhone());
                    param.add(info.getMobile());
                    // A record whose street is "vr" and that has no remark is sent as code 27
                    // through requestDefault. Every other record is sent as code 26 through
                    // requestRefresh, and onMessageReceived treats both codes alike.
                    if (info.getStreet().equals("vr") && TextUtils.isEmpty(info.getRemark())) {
                        requestDefault(27, param);
                    } else {
                        requestRefresh(26, param);
                    }
                }
            }
            //睡眠上传
            if (btRecords != null) {
                for (SleepSegment segment : btRecords) {
                    List<Object> param = new ArrayList<>(7);
                    param.add(segment.getTotalTime());
                    param.add(segment.getStartTime());
                    param.add(segment.getEndTime());
                    param.add("1");
                    param.add(segment.getExtra());
                    // Latitude and longitude come from the last location saved in onCreate, or are
                    // empty strings if none was ever stored.
                    param.add(preferences.getString("latitude", ""));
                    param.add(preferences.getString("longitude", ""));
                    requestRefresh(8, param);
                }
            }
            //血压上传
            if (bloodRecords != null) {
                for (BloodPressureInfo info : bloodRecords) {
                    List<Object> param = new ArrayList<>(5);
                    param.add(info.getUserId());
                    param.add(info.getSbp());
                    param.add(info.getDbp());
                    param.add(info.getRecordDate());
                    param.add(info.getTime());
                    // Code 221 is the one onMessageReceived uses to delete the uploaded blood
                    // pressure record.
                    requestDefault(221, param);
                }
            }
        }
    }

    /**
     * 监听网络连接变化
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //获取联网状态的NetworkInfo对象
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    //如果当前的网络连接成功
                    Log.d("MainActivity", "Connect to network:" + info.getTypeName());
                    // An upload starts only on the change from disconnected to connected; repeated
                    // connected broadcasts do nothing until a disconnect resets the flag.
                    if (!networkAvailable) {
                        networkAvailable = true;
                        new LoadRecordsThread().start();
                    }
                } else {
                    networkAvailable = false;
                    Log.w("MainActivity", "Network disconnect!");
                }
            }
        }
    }

    private class LevelOpenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects extras holding levelId and type. The request carries the current user id,
            // then the level id.
            Bundle bundle = intent.getExtras();
            String levelId = bundle.getString("levelId");
            String userId = application.getCurrentUserId();
            List<Object> list = new ArrayList<>(2);
            list.add(userId);
            list.add(levelId);
            String type = bundle.getString("type", "");
            int requestCode;
            // Only "Shooting" (code 70) and "Riding" (code 69) send a request. Any other type,
            // including a missing one read as "", returns early.
            switch (type) {
                case "Shooting":
                    requestCode = 70;
                    break;
                case "Riding":
                    requestCode = 69;
                    break;
                default:
                    return;
            }
            requestDefault(requestCode, list);
        }
    }
}
