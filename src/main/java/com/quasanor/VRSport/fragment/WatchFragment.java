/*
 * Runs the live workout screen: it shows sensor and band connection state, drives a start, pause,
 * continue and end cycle, turns incoming readings into distance, speed and calories, and saves and
 * uploads a record when a session ends. Connection changes arrive as local broadcasts handled by
 * the two receivers. Readings arrive as Messages on SpeedHandler and BandHandler, whose Messengers
 * go out as replyTo when the fragment asks BandManager's messengers for data. Both handlers share
 * sportState, distance, calories and maxSpeed with the fragment. endSport stores the record,
 * requests upload code 26, and onMessageReceived answers that upload with the growth dialog.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.fragment.health.HealthFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.SportRecord;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BTScanUtil;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.PermissionUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.google.zxing.scan.CaptureActivity;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 运动界面.
 */
public class WatchFragment extends BaseFragment implements View.OnClickListener {

    // 运动状态
    private static final byte SPORT_STATE_STOPPED = 0;
    /**
     * Only STOPPED, DOING and PAUSED are used; onClick moves STOPPED to DOING, the pause control
     * toggles DOING and PAUSED, and endSport returns to STOPPED from either.
     */
    private static final byte SPORT_STATE_DOING = 1;
    private static final byte SPORT_STATE_PAUSED = 2;

    // 提示弹窗类型
    private static final int DISCONNECT_DEVICE = 2;
    /**
     * Values of the type argument to showExitDialog; any other value leaves the inflated dialog
     * with no listeners attached.
     */
    private static final int AFTER_EXIT = 3;

    // 运动设备种类
    private static final int LEVEL_DYNAMIC_BIKE = 0;
    /**
     * These match the values returned by app.getSportLevel(); SpeedHandler tests the literal 3,
     * which is LEVEL_ROWING_MACHINE, to apply the larger calorie multiplier.
     */
    private static final int LEVEL_EXERCISE_BIKE = 1;
    private static final int LEVEL_ELLIPTICAL_MACHINE = 2;
    private static final int LEVEL_ROWING_MACHINE = 3;
    private static final int LEVEL_TREADMILL = 4;
    private static final int LEVEL_DIY_DEVICE = 5;

    /**
     * Compared with the stored sportDeviceType in autoConnect to pick the ESensor preference keys
     * instead of the BTDevice keys.
     */
    private static final byte DEVICE_TYPE_ESENSOR = 3;

    /**
     * Used as the log tag when creating the share image folder.
     */
    private final String tag = "WatchFragment";

    private ImageView ringImg;
    private ImageView headImg;
    private ImageView stateSensorImg;
    private ImageView stateBandImg;
    private ImageView searchLeftImg;
    private ImageView searchRightImg;
    private ImageView pauseOrContinueImg;

    private TextView deviceTypeText;
    private TextView mileageText;
    private TextView timeCountText;
    private TextView heartRateText;
    private TextView speedText;
    private TextView consumeText;
    private TextView pauseOrContinueText;
    private TextView connectedBtNameText;
    private TextView scanOrStartText;

    private ConstraintLayout scanOrStartLayout;
    private ConstraintLayout pauseStopLayout;
    private ConstraintLayout endLayout;

    /**
     * Posted on the fragment's handler to start the clock and removed with removeCallbacks to stop
     * it; it reposts itself each second.
     */
    private TimeCounter timeCounter;
    private SharedPreferences prefs;

    /**
     * One shared slot for whichever dialog is showing; every show method overwrites it, and the
     * receivers, connect callbacks and upload replies dismiss whatever it holds at that moment.
     */
    private Dialog dialog;
    private BaseApplication app;
    private RotateAnimation rotateAnim;
    private AlphaAnimation blinkAnim;
    /**
     * Source of the connection checks and of the sensor and band messengers that all data requests
     * and stop commands are sent through.
     */
    private BandManager deviceManager;

    private SensorConnectReceiver sensorReceiver;
    private BandConnectReceiver bandReceiver;
    /**
     * Passed as replyTo so that readings come back to bandHandler and speedHandler on this
     * fragment's thread.
     */
    private Messenger bandMessenger;
    private Messenger speedMessenger;
    private BandHandler bandHandler;
    private SpeedHandler speedHandler;
    private LocalBroadcastManager broadcastManager;

    /**
     * The session clock; TimeCounter advances it, endSport reads it as a duration in seconds and
     * then zeroes it.
     */
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * Read from the weightFloat preference in initViews, default 50, truncated to an int, so 62.8
     * becomes 62; it scales every calorie increment in SpeedHandler.
     */
    private int weight;
    /**
     * Gate for both handlers: readings are counted only while this is SPORT_STATE_DOING; otherwise
     * they just refresh the handlers' last values.
     */
    private byte sportState;
    /**
     * Session distance in metres; endSport divides it by 1000 for kilometres and by seconds for
     * metres per second.
     */
    private float distance;
    /**
     * Running calorie total; SpeedHandler adds to it per reading, while BandHandler replaces it
     * with a start value plus the band's gain.
     */
    private float calories;
    /**
     * Highest km/h seen this session from either handler; endSport reports it and resets it to 0.
     */
    private float maxSpeed;
    /**
     * Tracks whether rotateAnim is running on ringImg so it is started and cleared only on a
     * change.
     */
    private boolean ringAnimating;
    /**
     * Set once updateConnectedStatus has run, so the 10 second timeout in autoConnect does not
     * blank a status that a broadcast has already written.
     */
    private boolean statusShown;
    /**
     * Keeps the band data request (code -1) to one send until endSport clears it after sending
     * code -2.
     */
    private boolean dataRequested;
    /**
     * Static and visible outside this class; true while autoConnect is trying to reach the saved
     * device and cleared on each outcome or after 10 seconds.
     */
    public static boolean connecting;

    /**
     * Grade letter set by showGrowthDialog from the distance and passed to shareRecord as the
     * score parameter.
     */
    private String score;
    private String sensorName;
    private String bandName;
    private String headUrl;

    /**
     * Static target for a connection attempt made in onResume; when both this and pendingBtAddress
     * are non-null, onResume tries to connect and then clears both.
     */
    public static String pendingBtName;
    public static String pendingBtAddress;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_watch;
    }

    @Override
    protected void initViews() {
        // The title bar is hidden, so the guideline is moved down by the title bar height to keep
        // the layout clear of that space.
        setTitleBarHidden(true);
        Guideline guideline = (Guideline) findView(R.id.guide_line_title);
        guideline.setGuidelineBegin(getTitleView().getTitleBarHeight());
        ImageView scanImg = (ImageView) findView(R.id.img_scan);
        ImageView healthImg = (ImageView) findView(R.id.img_health);
        ImageView deviceTypeImg = (ImageView) findView(R.id.img_device_type);
        ImageView realSceneImg = (ImageView) findView(R.id.img_real_scene);
        ImageView gameImg = (ImageView) findView(R.id.img_game);
        ImageView scanOrStartImg = (ImageView) findView(R.id.img_scan_or_start);
        LinearLayout pauseOrContinueLayout = (LinearLayout) findView(R.id.ll_pause_or_continue);
        LinearLayout endLayout = (LinearLayout) findView(R.id.ll_end_sensor);
        // All clicks go to onClick, which dispatches on the view id.
        scanImg.setOnClickListener(this);// 扫一扫
        healthImg.setOnClickListener(this);// 身体健康
        deviceTypeImg.setOnClickListener(this);// 设备类型
        realSceneImg.setOnClickListener(this);// 真实场景
        gameImg.setOnClickListener(this);// 游戏
        scanOrStartImg.setOnClickListener(this);// 扫描或开始
        pauseOrContinueLayout.setOnClickListener(this);// 暂停或继续
        endLayout.setOnClickListener(this);// 结束

        // 头像
        headImg = (ImageView) findView(R.id.img_head);
        // 转圈圈图
        ringImg = (ImageView) findView(R.id.img_ring);
        // 传感器状态
        stateSensorImg = (ImageView) findView(R.id.img_state_sensor);
        // 手环状态
        stateBandImg = (ImageView) findView(R.id.img_state_band);
        // 扫描左图
        searchLeftImg = (ImageView) findView(R.id.img_search_left);
        // 扫描右图
        searchRightImg = (ImageView) findView(R.id.img_search_right);
        // 暂停或继续图
        pauseOrContinueImg = (ImageView) findView(R.id.img_pause_or_continue);

        // 设备类型
        deviceTypeText = (TextView) findView(R.id.tv_device_type);
        // 里程
        mileageText = (TextView) findView(R.id.tv_mileage);
        // 时间计时
        timeCountText = (TextView) findView(R.id.tv_time_count);
        // 心率
        heartRateText = (TextView) findView(R.id.tv_heart_rate);
        // 速度
        speedText = (TextView) findView(R.id.tv_speed);
        // 消耗
        consumeText = (TextView) findView(R.id.tv_consume);
        // 暂停或继续文字
        pauseOrContinueText = (TextView) findView(R.id.tv_pause_or_continue);
        // 已连接蓝牙名
        connectedBtNameText = (TextView) findView(R.id.tv_connected_bt_name);
        // 扫描或开始文字
        scanOrStartText = (TextView) findView(R.id.tv_scan_or_start);

        // 扫描或开始部件
        scanOrStartLayout = (ConstraintLayout) findView(R.id.cl_scan_or_start);
        // 暂停/结束部件
        pauseStopLayout = (ConstraintLayout) findView(R.id.cl_pause_stop);
        // 结束的部件
        this.endLayout = (ConstraintLayout) findView(R.id.cl_end);
        // cl_end is the end control shown in band-only sessions; ll_end_sensor is the one inside
        // pauseStopLayout; both end up in endSport.
        this.endLayout.setOnClickListener(this);// 结束（仅手环）

        stateSensorImg.setOnClickListener(this);
        stateBandImg.setOnClickListener(this);

        // These objects must exist before autoConnect or the receivers run, since those use prefs,
        // app and the handlers.
        prefs = getDefaultPrefs();
        timeCounter = new TimeCounter();
        app = (BaseApplication) getApp();

        // The handlers are created here on the thread that runs initViews, so readings sent to
        // their Messengers are handled there too.
        bandHandler = new BandHandler(this);
        speedHandler = new SpeedHandler(this);
        bandMessenger = new Messenger(bandHandler);
        speedMessenger = new Messenger(speedHandler);
        deviceManager = BandManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        // 用户体重
        weight = (int) prefs.getFloat("weightFloat", 50f);

        // 注册传感器广播接收者
        sensorReceiver = new SensorConnectReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app reach it;
        // onDestroy unregisters both receivers.
        IntentFilter sensorIntent = new IntentFilter();
        sensorIntent.addAction("com.quasanor.VRSport.action.SensorConnect");
        broadcastManager.registerReceiver(sensorReceiver, sensorIntent);

        // 注册手环广播接收者
        bandReceiver = new BandConnectReceiver();
        // Same action pattern for the band; BandConnectReceiver reads btName and isConnect from
        // the extras.
        IntentFilter bandIntent = new IntentFilter();
        bandIntent.addAction("com.quasanor.VRSport.action.BandConnect");
        broadcastManager.registerReceiver(bandReceiver, bandIntent);

        // Fades the connected icon between 10% and full opacity every 300 ms, back and forth,
        // until clearAnimation is called on disconnect.
        blinkAnim = new AlphaAnimation(0.1f, 1f);
        blinkAnim.setDuration(300);
        blinkAnim.setRepeatCount(Animation.INFINITE);
        blinkAnim.setRepeatMode(AlphaAnimation.REVERSE);
        blinkAnim.setFillAfter(true);

        // A full turn every 800 ms around the image centre with a constant rate; showSpeed starts
        // it when speed is above zero.
        rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(800);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());

        // 获取扫描界面的动画
        AnimationDrawable scanAnim1 = (AnimationDrawable) searchLeftImg.getDrawable();
        // Both search images must hold an AnimationDrawable, or these casts throw a
        // ClassCastException.
        AnimationDrawable scanAnim2 = (AnimationDrawable) searchRightImg.getDrawable();

        // 执行扫描界面的动画
        scanAnim1.start();
        scanAnim2.start();

        // 根据标志位，确定是否显示指引蒙版
        boolean isShow = prefs.getBoolean("hasShowWatchGuide", true);
        // On first run hasShowWatchGuide defaults to true, so the guide shows and autoConnect is
        // skipped for that launch; showGuide stores false so later launches auto connect.
        if (isShow) {
            showGuide();
        } else {
            autoConnect();
        }
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Keeps the screen awake while this page is shown; onPause and hideKeyboard clear the
        // flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The stored headUrl is a path appended to the server base; the same full URL is reused by
        // showGrowthDialog.
        headUrl = "http://www.appserver.example/vrbicycle" + prefs.getString("headUrl", "");
        activity.loadImage(headUrl, headImg);
        // 判断是否连接传感器
        if (deviceManager.isSensorConnected()) {
            // Asks the sensor side with code 2 to report to speedMessenger; this is sent on each
            // refresh while the sensor is connected.
            try {
                Message msg2 = Message.obtain();
                msg2.what = 2;
                msg2.replyTo = speedMessenger;
                deviceManager.getSensorMessenger().send(msg2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 判断是否连接手环
        if (deviceManager.isBandConnected() && !dataRequested) {
            // Code -1 with bandMessenger as replyTo registers for band readings; dataRequested
            // stops a repeat until endSport unregisters with code -2.
            try {
                Message msg = Message.obtain();
                msg.what = -1;
                msg.replyTo = bandMessenger;
                deviceManager.getBandMessenger().send(msg);
                dataRequested = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 更新设备种类
        updateDeviceType();
    }

    @Override
    public void hideKeyboard() {
        // Besides the base behaviour, this also drops the keep screen on flag set in refreshTitle.
        super.hideKeyboard();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    public void onClick(View v) {
        // from and aim are shared by the navigation cases to open another fragment through the
        // hosting activity.
        BaseActivity from = activity;
        Class aim;
        switch (v.getId()) {
            case R.id.img_scan: // 扫一扫
                // Without camera permission a dialog of type 2 explains it and offers the settings
                // screen, and the scanner is not opened.
                if (!PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    showPermissionDialog(2);
                    return;
                }
                // The from=watch extra tells the capture screen where it was opened from.
                Bundle extraBundle = new Bundle();
                extraBundle.putString("from", "watch");
                Intent intent = new Intent(activity, CaptureActivity.class);
                intent.putExtras(extraBundle);
                activity.startActivity(intent);
                break;
            case R.id.img_health: // 身体健康
                aim = HealthFragment.class;
                from.startFragment(aim);
                break;
            case R.id.img_device_type: // 设备类型
                aim = DeviceChooseFragment.class;
                from.startFragment(aim);
                break;
            case R.id.img_real_scene: // 真实场景
                // Sets the static tab index before HomeFragment opens so it can show tab 3.
                HomeFragment.pendingTab = 3;
                aim = HomeFragment.class;
                from.startFragment(aim);
                break;
            case R.id.img_scan_or_start: // 扫描或开始
                // 判断是否连接上传感器和手环
                if (!deviceManager.isSensorConnected() && !deviceManager.isBandConnected()) {
                    // With nothing connected, the start control opens device selection instead of
                    // starting a session.
                    from.startFragment(DeviceChooseFragment.class);
                } else {
                    // 开始运动
                    getHandler().post(timeCounter);
                    // Starting: the clock posts its first tick at once, and resetting both
                    // handlers makes the next reading from each set a baseline instead of adding
                    // to the totals.
                    sportState = SPORT_STATE_DOING;
                    speedHandler.resetTracking();
                    bandHandler.resetBaseline();
                    scanOrStartLayout.setVisibility(View.GONE);
                    // The sensor path shows pause and end controls and asks again for speed data
                    // with code 2 to speedMessenger.
                    if (deviceManager.isSensorConnected()) {
                        pauseStopLayout.setVisibility(View.VISIBLE);
                        pauseOrContinueImg.setImageResource(R.drawable.watch_tag_pause);
                        pauseOrContinueText.setText(getString(R.string.pause));
                        pauseOrContinueText.setTextColor(0xFF6FD68D);
                        try {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.replyTo = speedMessenger;
                            deviceManager.getSensorMessenger().send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // For the band, data is requested once, then code 17 is sent each time a
                    // session starts.
                    if (deviceManager.isBandConnected()) {
                        // 请求手环的数据
                        try {
                            // Skipped if refreshTitle already sent the request.
                            if (!dataRequested) {
                                Message msg = Message.obtain();
                                msg.what = -1;
                                msg.replyTo = bandMessenger;
                                deviceManager.getBandMessenger().send(msg);
                                dataRequested = true;
                            }
                            Message msg2 = Message.obtain();
                            msg2.what = 17;
                            deviceManager.getBandMessenger().send(msg2);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Band-only sessions get the separate end control and code 7 is sent; there is
                    // no pause control, since pauseStopLayout is shown only with a sensor.
                    if (!deviceManager.isSensorConnected() && deviceManager.isBandConnected()) {
                        endLayout.setVisibility(View.VISIBLE);
                        try {
                            Message msg = Message.obtain();
                            msg.what = 7;
                            deviceManager.getBandMessenger().send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.img_state_band: // 手环传感器状态
                // Tapping the band icon only does anything while the band is disconnected, then
                // opens pairing with device type 6.
                if (!deviceManager.isBandConnected()) {
                    // 跳转到蓝牙配对界面
                    Bundle bundle = new Bundle();
                    bundle.putByte("deviceType", (byte) 6);
                    activity.startFragmentWithArgs(BTConnectFragment.class, bundle);
                }
                break;
            case R.id.img_state_sensor: // 传感器状态
                if (!deviceManager.isSensorConnected()) {
                    from.startFragment(DeviceChooseFragment.class);
                }
                break;
            case R.id.ll_pause_or_continue:// 暂停或继续
                // Pressing while STOPPED matches no case and does nothing.
                switch (sportState) {
                    case SPORT_STATE_DOING:
                        // 暂停
                        sportState = SPORT_STATE_PAUSED;
                        // Pausing stops the clock and the ring; incoming readings are then ignored
                        // by both handlers because sportState is no longer DOING.
                        pauseOrContinueImg.setImageResource(R.drawable.watch_tag_continue);
                        pauseOrContinueText.setText(getString(R.string.continue_str));
                        pauseOrContinueText.setTextColor(0xFF9AD147);
                        getHandler().removeCallbacks(timeCounter);
                        if (ringAnimating) {
                            ringAnimating = false;
                            ringImg.clearAnimation();
                        }
                        break;
                    case SPORT_STATE_PAUSED:
                        // 继续
                        sportState = SPORT_STATE_DOING;
                        // Continuing resets SpeedHandler so the next reading sets a new baseline,
                        // which keeps distance from jumping by the ticks counted during the pause.
                        speedHandler.resetTracking();
                        pauseOrContinueImg.setImageResource(R.drawable.watch_tag_pause);
                        pauseOrContinueText.setText(getString(R.string.pause));
                        pauseOrContinueText.setTextColor(0xFF6FD68D);
                        getHandler().post(timeCounter);
                        break;
                }
                break;
            // Both end controls share endSport, so ending behaves the same for sensor and band
            // sessions.
            case R.id.cl_end:  // 结束.
            case R.id.ll_end_sensor: // 结束.
                // 结束运动
                endSport();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private class TimeCounter implements Runnable {
        @Override
        public void run() {
            // Seconds are incremented first, then rolled over: 00:59:59 becomes 00:59:60, then
            // seconds reset with minutes 60, then minutes reset with hours 1, giving 01:00:00.
            seconds++;
            StringBuilder builder = new StringBuilder();
            if (seconds > 59) {
                minutes++;
                seconds = 0;
            }
            if (minutes > 59) {
                hours++;
                minutes = 0;
            }
            // Each part under 10 gets a leading zero; hours of 100 or more print all their digits.
            if (hours < 10) {
                builder.append("0");
            }
            builder.append(hours);
            builder.append(":");
            if (minutes < 10) {
                builder.append("0");
            }
            builder.append(minutes);
            builder.append(":");
            if (seconds < 10) {
                builder.append("0");
            }
            builder.append(seconds);
            timeCountText.setText(builder.toString());
            // Reposting here keeps the clock going until removeCallbacks(timeCounter) is called in
            // pause, a disconnect or endSport.
            getHandler().postDelayed(this, 1000);
        }
    }

    /**
     * Shows a new speed from the previous smoothed value (lowSpeed) and the new one (highSpeed),
     * stepping between them in four steps when they differ.
     */
    private void showSpeed(final float lowSpeed, final float highSpeed) {
        // Equal and nonzero: the value is rounded to one decimal and a random 0.0 to 0.9 is added,
        // so 12.34 shows as 12.3 plus, say, 0.5, giving 12.8.
        if (lowSpeed == highSpeed && highSpeed != 0f) {
            Random random = new Random();
            float fu = ((float) random.nextInt(10)) / 10f;
            float newSpeed = new BigDecimal(highSpeed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + fu;
            String speed = new BigDecimal(newSpeed).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            speedText.setText(speed);
        } else if (lowSpeed == highSpeed && highSpeed == 0f) {
            // Both zero leaves the displayed speed and the ring as they are.
            return;
        } else {
            // Steps go from lowSpeed toward highSpeed: with 8 and 12, delta is -1 and the shown
            // values are 9.0, 10.0, 11.0 and 12.0, 250 ms apart.
            final float delta = (lowSpeed - highSpeed) / 4f;
            new Thread() {
                @Override
                public void run() {
                    // The sleeps run on a separate thread and each value is posted to the main
                    // handler, since views may only be changed there.
                    for (int i = 1; i <= 4; i++) {
                        final String newSpeed = new BigDecimal(lowSpeed - i * delta)
                                .setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Each posted step checks sportState again, so steps that land
                                // after a pause or end show 0 instead.
                                if (sportState == SPORT_STATE_DOING) {
                                    speedText.setText(newSpeed);
                                    // 转圈圈的时机
                                    if (newSpeed.equals("0.0")) {
                                        // The ring turns only while the shown speed is not 0.0;
                                        // the flag prevents restarting a running animation.
                                        if (ringAnimating) {
                                            ringAnimating = false;
                                            ringImg.clearAnimation();
                                        }
                                    } else {
                                        if (!ringAnimating) {
                                            ringAnimating = true;
                                            ringImg.startAnimation(rotateAnim);
                                        }
                                    }
                                } else {
                                    speedText.setText("0");
                                }
                            }
                        });
                        // Leaving after the fourth post skips a final sleep, so the thread ends
                        // about 750 ms after it starts.
                        if (i == 4) {
                            break;
                        }
                        try {
                            sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only during an active session and opens the exit prompt; while paused
        // or stopped it returns false and the key is handled elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sportState == SPORT_STATE_DOING) {
                // 弹出窗口
                showExitDialog(AFTER_EXIT);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Undoes the two registrations made in initViews.
        super.onDestroy();
        // 注销手环广播接收者
        broadcastManager.unregisterReceiver(bandReceiver);
        // 注销传感器广播接收者
        broadcastManager.unregisterReceiver(sensorReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the flag added in onResume and refreshTitle so the screen can sleep when this
        // page is not in front.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns on every return to the page, so a pending device set while away is picked up
        // here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Nothing to do unless both pending fields are set.
        if (pendingBtName == null || pendingBtAddress == null) return;
        // If the service is connected and the app's device name equals the pending address, the
        // attempt is treated as done, the pending fields are cleared and success is shown.
        String deviceName = app.getDeviceName();
        if (deviceName != null && SensorConnectService.connected
                && deviceName.equals(pendingBtAddress)) {
            pendingBtName = null;
            pendingBtAddress = null;
            showToast(getString(R.string.connect_success));
            return;
        }
        // This progress dialog becomes the shared dialog; the failure paths dismiss it, and the
        // receivers dismiss it when a connect broadcast arrives.
        showProgressDialog(getString(R.string.connecting_bluetooth_device));
        // Bluetooth is enabled first, then the device is checked for presence before any connect
        // is tried.
        BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
            @Override
            public void onEnabled() {
                BTScanUtil util = new BTScanUtil();
                util.setAliveCallback(new BTScanUtil.AliveCallback() {
                    @Override
                    public void onAliveResult(boolean alive) {
                        if (alive) {
                            final BTConnectUtil util = new BTConnectUtil((byte) 0,
                                    activity);
                            // The pending fields are cleared in every outcome so the next onResume
                            // does not retry.
                            util.connect(pendingBtName, pendingBtAddress, new BTConnectUtil.ConnectCallback() {
                                @Override
                                public void onConnectResult(boolean success) {
                                    util.onDestroy();
                                    pendingBtName = null;
                                    pendingBtAddress = null;
                                    // A screen left meanwhile has no dialog or text to show.
                                    if (!success && getActivity() != null) {
                                        // On success the dialog is left for the connect broadcast
                                        // to close.
                                        dialog.dismiss();
                                        showToast(getString(R.string.connect_fail));
                                    }
                                }
                            });
                        } else {
                            // Device not found: the pending fields are cleared, and if the
                            // fragment is still attached the dialog closes and a not-near message
                            // is shown.
                            pendingBtName = null;
                            pendingBtAddress = null;
                            if (getActivity() == null) {
                                return;
                            }
                            dialog.dismiss();
                            showToast(getString(R.string.bluetooth_device_not_near));
                        }
                    }
                });
                // The presence check result arrives in onAliveResult above.
                util.checkDeviceAlive(3000, pendingBtAddress);
            }
        });
    }

    /**
     * Builds a two-button prompt; DISCONNECT_DEVICE offers device selection, AFTER_EXIT offers
     * ending the session through endSport or carrying on.
     */
    private void showExitDialog(int type) {
        View view = getLayoutInflater().inflate(R.layout.dialog_notify, new LinearLayout(activity));
        TextView promptText = view.findViewById(R.id.tv_text);
        TextView confirmText = view.findViewById(R.id.tv_confirm);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        RelativeLayout confirmLy = view.findViewById(R.id.ly_confirm);
        RelativeLayout cancelLy = view.findViewById(R.id.ly_cancel);

        switch (type) {
            // Shown by the receivers when a device drops during a session; the confirm button
            // opens device selection.
            case DISCONNECT_DEVICE:// 连接的蓝牙设备断开了
                promptText.setText(getString(R.string.bluetooth_disconnect_connect));
                confirmText.setText(getString(R.string.rush_to));
                cancelText.setText(getString(android.R.string.cancel));
                // 前往设备选择页面
                confirmLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        activity.startFragment(DeviceChooseFragment.class);
                    }
                });
                cancelLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case AFTER_EXIT://运动过程中退出
                promptText.setText(getString(R.string.no_stop_sport_exit));
                confirmText.setText(getString(R.string.exit_sport));
                cancelText.setText(getString(R.string.continue_sport));
                // 退出运动
                confirmLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        endSport();
                    }
                });
                // 不退出运动
                cancelLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }

        // The dialog is assigned to the shared field before show, so the button listeners dismiss
        // this one.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // window本身的参数对象
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // Width is 80% of screenWidth, so 1080 px gives 864; height wraps the content.
            params.width = (screenWidth * 8 / 10);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(params);
        }
        dialog.show();
    }

    /**
     * Builds a share page URL from profile values in preferences and the session result, then
     * opens the share sheet with the local logo image.
     */
    private void shareRecord(String level, double mileage, String time, int exp) {
        // The same pic/logo.png path that showGrowthDialog creates before calling here.
        File file = new File(FileUtil.getStorageDir(activity) + "pic/", "logo.png");
        String logoUrl = file.getAbsolutePath();
        String nickName = prefs.getString("nickname", "");
        String head = prefs.getString("headUrl", "");
        int contrast = prefs.getInt("levelId", 1);
        String levelName = prefs.getString("levelName", "");
        int countGrowth = prefs.getInt("countGrowth", 0);
        int currentGrowth = prefs.getInt("currentGrowth", 0);//升级中的经验部分
        try {
            // Nickname and level name are URL encoded for the query string; if encoding fails the
            // raw values are used.
            nickName = URLEncoder.encode(nickName, "UTF-8");
            levelName = URLEncoder.encode(levelName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //分享路径
        final String url = "http://www.appserver.example/vrbicycle/webapp/share/sport_record.html?name=" + nickName + "&logo=" + head + "&score=" + level + "&distance=" + mileage + "&time=" + time + "&level=" +
                contrast + "&levelName=" + levelName + "&totalExp=" + countGrowth + "&currentExp=" + currentGrowth + "&addExp=" + exp;
        // Title, text, site and the three URL fields all point to the same share page.
        OnekeyShare share = new OnekeyShare();
        // 标题
        share.setTitle(getString(R.string.share_record));
        share.setSite(getString(R.string.app_name));
        share.setImagePath(logoUrl);
        share.setText(getString(R.string.share_text));
        share.setUrl(url);
        share.setSiteUrl(url);
        share.setTitleUrl(url);
        share.show(activity);
    }

    /**
     * Type 1 is location, 2 camera and 3 read and write; each sets the title and prompt, and the
     * settings button opens the app's settings.
     */
    private void showPermissionDialog(int type) {
        View view = getLayoutInflater().inflate(R.layout.dialog_permission, new LinearLayout(activity));
        TextView promptText = view.findViewById(R.id.tv_prompt);
        TextView titleText = view.findViewById(R.id.tv_title);
        TextView goSettingText = view.findViewById(R.id.tv_go_setting);

        // Other type values keep the layout's default texts.
        if (type == 1) {
            titleText.setText(R.string.open_phone_location_permission);
            promptText.setText(R.string.location_permission);
        } else if (type == 2) {
            titleText.setText(R.string.camera);
            promptText.setText(R.string.camera_permission);
        } else if (type == 3) {
            titleText.setText(R.string.readandwrite);
            promptText.setText(R.string.readandwrite_permission);
        }
        goSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PermissionUtil.openAppSettings(activity);
            }
        });


        // Width is 80% of the display width from DisplayMetrics, so 1080 px gives 864.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (dm.widthPixels * 8 / 10);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.show();
    }

    private void autoConnect() {
        // Set first so the flag covers the whole attempt; each early return clears it again.
        connecting = true;
        // Returns early when no device type was ever saved (-1).
        final byte deviceType = (byte) prefs.getInt("sportDeviceType", -1);
        if (deviceType == -1) {
            connecting = false;
            return;
        }
        String btName, btAddress;
        // The ESensor type uses its own stored name and address; other types share the BTDevice
        // keys, and an empty address means nothing to reconnect.
        if (deviceType == DEVICE_TYPE_ESENSOR) {
            btName = prefs.getString("ESensorName", "");
            btAddress = prefs.getString("ESensorAddress", "");
            if (btAddress.equals("")) {
                connecting = false;
                return;
            }
        } else {
            btName = prefs.getString("BTDeviceName", "");
            btAddress = prefs.getString("BTDeviceAddress", "");
            if (btAddress.equals("")) {
                connecting = false;
                return;
            }
        }
        // Copied to finals so the callbacks below can use them.
        final String name = btName;
        final String address = btAddress;
        // A scanning message is shown until a result, updateConnectedStatus, or the 10 second
        // timeout replaces it.
        connectedBtNameText.setText(getString(R.string.scanning_sensor));
        BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
            @Override
            public void onEnabled() {
                BTScanUtil util = new BTScanUtil();
                util.setAliveCallback(new BTScanUtil.AliveCallback() {
                    @Override
                    public void onAliveResult(boolean alive) {
                        if (alive) {
                            final BTConnectUtil util = new BTConnectUtil((byte) 0,
                                    activity);
                            util.connect(name, address, new BTConnectUtil.ConnectCallback() {
                                @Override
                                public void onConnectResult(boolean success) {
                                    util.onDestroy();
                                    if (success) {
                                        // On success the saved type becomes the app's sport level
                                        // and the type label is refreshed.
                                        app.setSportLevel(deviceType);
                                        updateDeviceType();
                                    } else {
                                        connectedBtNameText.setText("");
                                    }
                                    connecting = false;
                                }
                            });
                        } else {
                            connecting = false;
                            connectedBtNameText.setText("");
                        }
                    }
                });
                util.checkDeviceAlive(3000, address);
            }
        });
        // Runs 10 seconds later whatever the outcome, clearing connecting and blanking the scan
        // text unless updateConnectedStatus has written a status.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                // statusShown stays true once set, so later timeouts leave the status text alone.
                if (!statusShown) {
                    connectedBtNameText.setText("");
                }
            }
        }, 10000);
    }

    /**
     * Maps the app's sport level to its label; unknown levels fall to the band label.
     */
    private void updateDeviceType() {
        TextView view = deviceTypeText;
        switch (app.getSportLevel()) {
            case LEVEL_DYNAMIC_BIKE:
                view.setText(getString(R.string.dynamic_bike));
                break;
            case LEVEL_EXERCISE_BIKE:
                view.setText(getString(R.string.exercise_bike));
                break;
            case LEVEL_ELLIPTICAL_MACHINE:
                view.setText(getString(R.string.ellipse_bike));
                break;
            case LEVEL_ROWING_MACHINE:
                view.setText(getString(R.string.rowing_machine));
                break;
            case LEVEL_TREADMILL:
                view.setText(getString(R.string.treadmill));
                break;
            // The DIY device shows the user's saved custom name, or the default riding device text
            // if none was saved.
            case LEVEL_DIY_DEVICE:
                String content = prefs.getString("customDeviceName", getString(R.string.other_riding_device));
                view.setText(content);
                break;
            default:
                view.setText(getString(R.string.band));
                break;
        }
    }

    // 显示已连接的传感器和手环名称
    private void updateConnectedStatus() {
        // Marks that a real status is shown, so the autoConnect timeout will not clear it.
        statusShown = true;
        // 1: 手环已连接，2: 传感器已连接，3: 两者都已连接
        int state = deviceManager.isBandConnected() ? 1 : 0;
        // Bit 1 is the band, bit 2 the sensor: band only gives 1, sensor only 2, both 3, which
        // falls to the default and shows "sensorName,bandName".
        if (deviceManager.isSensorConnected()) {
            state |= 2;
        }
        switch (state) {
            case 0:
                connectedBtNameText.setText("");
                return;
            case 1:
                connectedBtNameText.setText(getString(R.string.connected_sensor, bandName));
                break;
            case 2:
                connectedBtNameText.setText(getString(R.string.connected_sensor, sensorName));
                break;
            default:
                connectedBtNameText.setText(getString(R.string.connected_sensor, sensorName + "," + bandName));
                break;
        }
    }

    // 结束运动
    @SuppressLint("DefaultLocale")
    private void endSport() {
        // The UI returns to the start layout first, with all live figures shown as 0, while
        // timeCountText keeps the final time for the growth dialog.
        sportState = SPORT_STATE_STOPPED;
        speedText.setText("0");
        mileageText.setText("0");
        heartRateText.setText("0");
        consumeText.setText("0");
        endLayout.setVisibility(View.GONE);
        pauseStopLayout.setVisibility(View.GONE);
        scanOrStartLayout.setVisibility(View.VISIBLE);
        if (ringAnimating) {
            ringAnimating = false;
            ringImg.clearAnimation();
        }

        // Both handlers are reset so that readings arriving after the end set a new baseline for
        // the next session.
        bandHandler.resetBaseline();
        speedHandler.resetTracking();
        getHandler().removeCallbacks(timeCounter);
        // Code 3 is sent to the sensor side whenever its messenger exists, even if not connected.
        if (deviceManager.getSensorMessenger() != null) {
            try {
                Message msg = Message.obtain();
                msg.what = 3;
                deviceManager.getSensorMessenger().send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The band gets 8 and 18, then -2 with bandMessenger; dataRequested is cleared so the next
        // start sends -1 again.
        if (deviceManager.getBandMessenger() != null) {
            try {
                Message msg1 = Message.obtain();
                msg1.what = 8;
                deviceManager.getBandMessenger().send(msg1);
                Message msg2 = Message.obtain();
                msg2.what = 18;
                deviceManager.getBandMessenger().send(msg2);
                Message msg3 = Message.obtain();
                msg3.what = -2;
                msg3.replyTo = bandMessenger;
                deviceManager.getBandMessenger().send(msg3);
                dataRequested = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Duration is taken before the clock fields are zeroed; 1:02:03 gives 3723 seconds.
        int duration = hours * 3600 + minutes * 60 + seconds;
        // A zero duration ends here before anything is saved or the stats are cleared.
        if (duration == 0) {
            return;
        }
        // From here the clock is reset for the next session.
        hours = 0;
        minutes = 0;
        seconds = 0;
        // Distance is in metres, so less than 0.1 m is dropped unsaved and the stats are cleared.
        if (distance < 0.1) {
            //距离过短不记录
            distance = 0f;
            calories = 0f;
            maxSpeed = 0f;
            return;
        }
        // finalTime is the duration in milliseconds, stored and uploaded as the session time.
        final int finalTime = duration * 1000;//毫秒
        // Metres per second times 3.6 gives km/h: 4700 m in 1200 s is about 3.92 m/s, reported as
        // 14.1.
        double avgSpeed = (double) (distance / duration);
        final String averageSpeed = new BigDecimal(avgSpeed * 3.6)//米每秒换算公里每小时
                .setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        // Metres to kilometres, one decimal: 4700 m becomes 4.7.
        double mileageKM = (double) (distance / 1000f);
        final String mileage = new BigDecimal(mileageKM).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        final String maxSpeed = new BigDecimal(this.maxSpeed).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // finalTime minus duration times 1000 is 0, so the formatted time is the current time in
        // yyyy-MM-dd HH:mm:ss.
        String note = format.format(new Date((finalTime - duration * 1000)
                + System.currentTimeMillis()));//获取此时的时间
        String endTime = "";
        try {
            endTime = URLEncoder.encode(note, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String equipmentId;
        // A connected sensor, or no band, uses the sport level to pick the equipment ID: 1 dynamic
        // bike, 3 exercise bike, 4 elliptical, 2 rowing, 5 treadmill or DIY, 6 other.
        if (deviceManager.isSensorConnected() || !deviceManager.isBandConnected()) {
            switch (app.getSportLevel()) {
                case LEVEL_DYNAMIC_BIKE:
                    equipmentId = "1";
                    break;
                case LEVEL_EXERCISE_BIKE:
                    equipmentId = "3";
                    break;
                case LEVEL_ELLIPTICAL_MACHINE:
                    equipmentId = "4";
                    break;
                case LEVEL_ROWING_MACHINE:
                    equipmentId = "2";
                    break;
                case LEVEL_TREADMILL:
                case LEVEL_DIY_DEVICE:
                    equipmentId = "5";
                    break;
                default:
                    equipmentId = "6";
                    break;
            }
        } else {
            // A band-only session is always reported as equipment 6.
            equipmentId = "6";
        }
        String macAddress;
        String equipmentName;
        // With the sensor, the app's device address and name identify the equipment; band-only
        // sessions use the app's avatar URL and nickname values instead.
        if (deviceManager.isSensorConnected() || !deviceManager.isBandConnected()) {
            macAddress = app.getDeviceAddress();
            equipmentName = app.getDeviceName();
        } else {
            macAddress = app.getAvatarUrl();
            equipmentName = app.getNickName();
        }

        // The local record reuses ReportInfo's fields for session values, as the trailing comments
        // map them.
        final ReportInfo reportInfo = new ReportInfo();
        reportInfo.setAge(finalTime);//运动时间
        reportInfo.setNote(note);//运动结束时间
        reportInfo.setNickname(averageSpeed + "");//平均速度
        reportInfo.setAvatar(String.valueOf((int) calories));//消耗的卡路里
        reportInfo.setEmail(mileage + "");//骑行的距离
        reportInfo.setCity(maxSpeed + "");//最大速度
        reportInfo.setDistrict(app.getCurrentUserId());//用户id
        reportInfo.setStreet("static");
        reportInfo.setRemark("");
        reportInfo.setCode(macAddress);//运动设备的mac地址
        reportInfo.setLink(equipmentName);//运动设备的别名
        reportInfo.setZip(prefs.getString("longitude", ""));
        reportInfo.setPhone(prefs.getString("latitude", ""));
        reportInfo.setMobile(equipmentId);//记录设备的类型

        // Upload values: time in ms, average speed, whole calories, km, max speed, user id, two
        // fixed values, the encoded end time, device address and name, "1", "longitude,latitude"
        // and the equipment ID.
        final List<Object> params = new ArrayList<>(11);
        params.add(finalTime);
        params.add(averageSpeed);
        params.add((int) calories);
        params.add(mileage);
        params.add(maxSpeed);
        params.add(app.getCurrentUserId());
        params.add("static");
        params.add("");
        params.add(endTime);
        params.add(macAddress);
        params.add(equipmentName);
        params.add("1");
        params.add(prefs.getString("longitude", "") + "," + prefs.getString("latitude", ""));
        params.add(equipmentId);
        // Storage and upload run off the main thread; the record is stored first, so it stays
        // local if the upload is not sent or fails.
        new Thread() {
            @Override
            public void run() {
                SQLiteManager manager = new SQLiteManager(activity);
                manager.openDatabase();//将运动数据保存到本地数据库中
                manager.insertSportRecord(reportInfo);
                manager.close();

                // The upload reply comes back as code 26 in onMessageReceived or onErrorMessage.
                if (NetworkUtil.isNetworkAvailable(activity)) {//如果这时候有网络，立即上传运动数据
                    requestRefresh(26, params);
                }
            }
        }.start();

        // Cleared after the values were copied into the record and params, so the next session
        // starts from zero.
        distance = 0f;
        calories = 0f;
        this.maxSpeed = 0f;
    }

    @Override
    public void onErrorMessage(Message msg) {
        // On a failed upload (code 26) only the current dialog is closed; the local record stays
        // in the database.
        switch (msg.what) {
            // 上传运动结束的数据
            case 26:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    // 进度弹窗
    private void showProgressDialog(String string) {
        // Wraps its content and cannot be closed by tapping outside; callers must dismiss it
        // through the shared dialog field.
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView content = view.findViewById(R.id.tv_content);
        content.setText(string);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Code 26 is the reply to the upload requested in endSport.
        switch (msg.what) {
            // 上传运动数据
            case 26:
                // msg.obj is cast unchecked; a reply of another type would fail here.
                final BaseResponse<SportRecord> response = (BaseResponse<SportRecord>) msg.obj;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only a reply with growth data opens the growth dialog and deletes the stored
                // record by its end date.
                if (response != null && response.getGrowth() != null) {
                    showGrowthDialog(response.getMsg().getCyclingDistance());
                    new Thread() {
                        @Override
                        public void run() {
                            SQLiteManager manager = new SQLiteManager(activity);
                            manager.openDatabase();
                            // The delete runs off the main thread and is keyed on the end date
                            // returned by the server.
                            manager.deleteSportRecord(response.getMsg().getEndDateFormat());
                            manager.close();
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * 运动成长弹窗
     */
    public void showGrowthDialog(final double distance) {
        // Shows the session result: distance, time, profile, experience gained, level progress and
        // a grade, with buttons to close or share.
        View diaview = activity.getLayoutInflater().inflate(R.layout.dialog_growth_sport
                , new LinearLayout(activity));
        // 距离的改变
        final TextView level_mileage = diaview.findViewById(R.id.tv_total_km);
        // The distance comes from the upload reply and is shown as is, for example 4.7km.
        level_mileage.setText(String.valueOf(distance + "km"));

        TextView time = diaview.findViewById(R.id.tv_time);
        // Reads the time text that endSport leaves in place, so it shows the final session time.
        time.setText(timeCountText.getText().toString());

        ImageView head_view = diaview.findViewById(R.id.img_head_view);
        activity.loadImage(headUrl, head_view);

        TextView nickname = diaview.findViewById(R.id.tv_nickname);
        String nickname_ = prefs.getString("nickname", "");
        if (!nickname_.equals("")) {
            nickname.setText(nickname_);
        }

        TextView level_name = diaview.findViewById(R.id.tv_level_name);
        String levelName = prefs.getString("levelName", "");
        level_name.setText(levelName);

        // 用户等级
        TextView level_numer = diaview.findViewById(R.id.tv_level_number);
        level_numer.setText(String.valueOf(prefs.getInt("levelId", 0)));

        //得到的经验
        TextView growth = diaview.findViewById(R.id.tv_growth);
        final int exp;
        // Under 1 km the gain is 1. Otherwise it is the whole kilometres times 3, so 4.7 km gives
        // 12, shown as "EXP+12".
        if (distance < 1) {
            growth.setText(String.valueOf("EXP+1"));
            exp = 1;
        } else {
            // Used both for the label and as addExp in the share URL.
            exp = (int) (Math.floor(distance) * 3);
            growth.setText(String.valueOf("EXP+" + exp));
        }

        // 当前升级的经验
        ProgressBar exp_progressbar = diaview.findViewById(R.id.progress_bar_level);
        // 经验总值
        TextView exp_value = diaview.findViewById(R.id.tv_level);

        // Level progress from stored growth values; with currentGrowth 40 and countGrowth 100 the
        // bar is at 40% and reads (40/100).
        exp_progressbar.setMax(prefs.getInt("countGrowth", 0));
        exp_progressbar.setProgress(prefs.getInt("currentGrowth", 0));
        exp_value.setText("(" + prefs.getInt("currentGrowth", 0) + "/" + prefs.getInt("countGrowth", 0) + ")");

        ImageView score1 = diaview.findViewById(R.id.iv_score1);
        // Grades by whole kilometre bands: under 3 is A, then B, C, D, E, S and SS for each next
        // kilometre, and 9 or more is SSS; 3.5 gives B.
        if (distance < 3) {
            score = "A";
            score1.setImageResource(R.drawable.score_aaa);
        } else if (distance >= 3 && distance < 4) {
            score = "B";
            score1.setImageResource(R.drawable.score_bbb);
        } else if (distance >= 4 && distance < 5) {
            score = "C";
            score1.setImageResource(R.drawable.score_ccc);
        } else if (distance >= 5 && distance < 6) {
            score = "D";
            score1.setImageResource(R.drawable.score_ddd);
        } else if (distance >= 6 && distance < 7) {
            score = "E";
            score1.setImageResource(R.drawable.score_eee);
        } else if (distance >= 7 && distance < 8) {
            score = "S";
            score1.setImageResource(R.drawable.score_s);
        } else if (distance >= 8 && distance < 9) {
            score = "SS";
            score1.setImageResource(R.drawable.score_ss);
        } else if (distance >= 9) {
            score = "SSS";
            score1.setImageResource(R.drawable.score_sss);
        }

        ImageView iv_qd = diaview.findViewById(R.id.iv_qd);
        ImageView iv_fx = diaview.findViewById(R.id.iv_fx);

        iv_qd.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                //计时器清空
                timeCountText.setText(getString(R.string.zero_time));
                // The OK button resets the clock text to the zero time string, which endSport does
                // not do.
                dialog.dismiss();
            }
        });
        iv_fx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(FileUtil.getStorageDir(activity) + "pic/", "logo.png");
                // The share needs pic/logo.png; if present it shares at once with the time
                // stripped of colons, so 01:05:30 becomes 010530.
                if (file.exists()) {
                    shareRecord(score, distance, timeCountText.getText().toString().replace(":", ""), exp);
                } else {
                    // Otherwise the folder and the launcher icon image are written on a background
                    // thread, and the share is posted back to the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            File dir = new File(FileUtil.getStorageDir(activity) + "pic/");
                            if (!dir.exists()) {
                                //2.创建文件夹
                                if (!dir.mkdirs()) {
                                    Log.w(tag, "The path " + dir.getAbsolutePath() + " create fail!");
                                    return;
                                }
                                Log.i(tag, "The path " + dir.getAbsolutePath() + "has success create");
                            }
                            //3.在空的文件夹下面创建  文件
                            File file = new File(dir, "logo.png");
                            if (!file.exists()) {
                                // The icon is written only if the file does not exist.
                                ImageUtil.saveResourceToFile(R.mipmap.ic_launcher, activity, file);
                            }

                            // The share is posted even if saving the icon did not create the file;
                            // a failed mkdirs returns earlier without sharing.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    shareRecord(score, distance,
                                            timeCountText.getText().toString().replace(":", ""), exp);
                                }
                            });
                        }
                    }.start();

                }
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The growth dialog fills the width and takes 60% of the display height, so 1920 px gives
        // 1152.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(diaview);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Tapping outside closes it, unlike the progress dialog.
        params.height = (dm.heightPixels * 6 / 10);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 新手指引蒙版
    private void showGuide() {
        // The flag is saved before the guide shows, so it appears only once even if the user
        // leaves mid-guide.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasShowWatchGuide", false);
        editor.apply();
        // 获取指示弹窗的view
        View view = getLayoutInflater().inflate(R.layout.dialog_guide, new LinearLayout(activity));
        // 获取指引的view
        final View headMask = view.findViewById(R.id.view_head_mask);
        ImageView head = view.findViewById(R.id.img_head);
        final ImageView iStep1 = view.findViewById(R.id.img_step_bg1);
        final ImageView iStep2 = view.findViewById(R.id.img_step_bg2);
        final ImageView iStep3 = view.findViewById(R.id.img_step_bg3);
        final ImageView iKnow1 = view.findViewById(R.id.img_i_know1);
        final ImageView iKnow2 = view.findViewById(R.id.img_i_know2);
        final ImageView iKnow3 = view.findViewById(R.id.img_i_know3);

        // Loads the same head image URL as refreshTitle into the guide's copy of the avatar.
        loadImage("http://www.appserver.example/vrbicycle" + prefs.getString("headUrl", ""),
                head);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_i_know1:
                        iKnow1.setVisibility(View.GONE);
                        iStep2.setVisibility(View.VISIBLE);
                        iKnow2.setVisibility(View.VISIBLE);
                        iStep1.setVisibility(View.INVISIBLE);
                        headMask.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.img_i_know2:
                        iKnow2.setVisibility(View.GONE);
                        iStep3.setVisibility(View.VISIBLE);
                        iKnow3.setVisibility(View.VISIBLE);
                        iStep2.setVisibility(View.INVISIBLE);
                        headMask.setVisibility(View.VISIBLE);
                        break;
                    case R.id.img_i_know3:
                        // The last step closes the guide; autoConnect does not run in this launch.
                        dialog.dismiss();
                        break;
                }
            }
        };
        iKnow1.setOnClickListener(listener);
        iKnow2.setOnClickListener(listener);
        iKnow3.setOnClickListener(listener);

        // Full screen in both directions so the mask covers the whole page.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // window本身的参数对象
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.onWindowAttributesChanged(params);
        }
        dialog.show();
    }

    // 处理传感器蓝牙连接的广播接收者
    private class SensorConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored; a missing isConnect reads as false and is
            // handled as a disconnect.
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            // Any shown dialog is closed, including the connecting progress from onResume.
            if (dialog != null) {
                dialog.dismiss();
            }
            // The name is saved before updateConnectedStatus so the new name is used.
            sensorName = bundle.getString("btName");
            updateConnectedStatus();
            boolean isConnect = bundle.getBoolean("isConnect");
            // On connect the icon blinks, speed tracking resets so the next reading is a baseline,
            // and a stopped screen switches from searching to Start.
            if (isConnect) {
                stateSensorImg.setImageResource(R.drawable.watch_state_sensor_connect);
                stateSensorImg.startAnimation(blinkAnim);
                speedHandler.resetTracking();//重置起始时间，和距离
                if (sportState == SPORT_STATE_STOPPED) {
                    searchLeftImg.setVisibility(View.INVISIBLE);
                    searchRightImg.setVisibility(View.INVISIBLE);
                    scanOrStartText.setText(getString(R.string.start));
                }
            } else {
                // A drop during a session stops the clock and asks whether to reconnect through
                // device selection.
                if (sportState != SPORT_STATE_STOPPED) {
                    getHandler().removeCallbacks(timeCounter);
                    showExitDialog(DISCONNECT_DEVICE);
                }
                stateSensorImg.setImageResource(R.drawable.watch_state_sensor_disconnect);
                stateSensorImg.clearAnimation();

                // An active session becomes paused so the user can continue after reconnecting.
                if (sportState == SPORT_STATE_DOING) {
                    sportState = SPORT_STATE_PAUSED;
                    ringAnimating = false;
                    ringImg.clearAnimation();
                    pauseOrContinueImg.setImageResource(R.drawable.watch_tag_continue);
                    pauseOrContinueText.setText(getString(R.string.continue_str));
                    pauseOrContinueText.setTextColor(0xFF9AD147);
                    getHandler().removeCallbacks(timeCounter);
                }
                // With nothing connected and no session, the search animation restarts.
                if (sportState == SPORT_STATE_STOPPED) {
                    if (!deviceManager.isBandConnected()) {//代表手环和传感器都没有连接
                        searchLeftImg.setVisibility(View.VISIBLE);
                        searchRightImg.setVisibility(View.VISIBLE);
                        scanOrStartText.setText(getString(R.string.scanning_device));
                        AnimationDrawable anim1 = (AnimationDrawable) searchLeftImg.getDrawable();
                        AnimationDrawable anim2 = (AnimationDrawable) searchRightImg.getDrawable();
                        anim1.start();
                        anim2.start();
                    }
                }
            }
        }
    }

    // 处理手环蓝牙连接的广播接收者
    private class BandConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same pattern as SensorConnectReceiver for the band; a missing isConnect is a
            // disconnect.
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            if (dialog != null) {
                dialog.dismiss();
            }
            bandName = bundle.getString("btName");
            updateConnectedStatus();
            boolean isConnect = bundle.getBoolean("isConnect");
            if (isConnect) {
                stateBandImg.setImageResource(R.drawable.watch_state_band_connect);
                stateBandImg.startAnimation(blinkAnim);
                // On connect BandHandler resets, so its next step reading becomes the new
                // baseline.
                bandHandler.resetBaseline();
                //手环连接重新获取总步数和总卡路里
                if (sportState == SPORT_STATE_STOPPED) {
                    searchLeftImg.setVisibility(View.INVISIBLE);
                    searchRightImg.setVisibility(View.INVISIBLE);
                    scanOrStartText.setText(getString(R.string.start));
                }
            } else {
                // With no session the search animation returns only if the sensor is also gone,
                // since a sensor alone is enough to start.
                if (sportState == SPORT_STATE_STOPPED) {
                    // 手环断开的情况下，没有手环也能运动，所以需要判断有没有连接上传感器
                    if (!deviceManager.isSensorConnected()) {
                        searchLeftImg.setVisibility(View.VISIBLE);
                        searchRightImg.setVisibility(View.VISIBLE);
                        scanOrStartText.setText(getString(R.string.scanning_device));
                        AnimationDrawable anim1 = (AnimationDrawable) searchLeftImg.getDrawable();
                        AnimationDrawable anim2 = (AnimationDrawable) searchRightImg.getDrawable();
                        anim1.start();
                        anim2.start();
                    }
                } else {
                    // 手环断开的情况下，如果传感器还在连，就不需要弹出提示窗
                    if (deviceManager.getSensorMessenger() == null || !SensorConnectService.connected) {
                        // During a session the prompt appears only if the sensor side is gone too;
                        // unlike a sensor drop, sportState is not changed here.
                        getHandler().removeCallbacks(timeCounter);
                        showExitDialog(DISCONNECT_DEVICE);
                        ringAnimating = false;
                        ringImg.clearAnimation();
                    }
                }
                stateBandImg.setImageResource(R.drawable.watch_state_band_disconnect);
                stateBandImg.clearAnimation();
            }
        }
    }

    /**
     * Handles band readings: step count, calories relative to a start baseline, and speed from
     * distance steps for maxSpeed; it holds the fragment weakly so it does not keep a closed page
     * alive.
     */
    private static class BandHandler extends Handler {
        /**
         * lastBandDistance is the previous band distance; the start values pin calories at the
         * first reading after a reset.
         */
        private int lastBandDistance;
        private int startCalories;
        private int startBandCalories;
        private boolean started;
        private WeakReference<WatchFragment> fragmentRef;

        private BandHandler(WatchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        // 重置基准
        private void resetBaseline() {
            // Clearing started makes the next step message during a session set new baselines
            // instead of updating.
            started = false;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is collected are dropped.
            WatchFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 11: // 接收步数
                    BandStepInfo stepInfo = (BandStepInfo) msg.getData().getSerializable("stepInfo");
                    if (stepInfo == null) return;
                    int bandCalories = (int) stepInfo.getCalories(); // 接收卡路里
                    int bandDistance = stepInfo.getDistance();  // 接收距离
                    // 如果没有开始运动，就不显示里程和消耗的卡路里
                    if (fragment.sportState != SPORT_STATE_DOING) {
                        // Outside a session only the distance is tracked, so the first speed after
                        // starting is measured from a recent value.
                        lastBandDistance = bandDistance;
                        return;
                    }
                    // The first reading after a reset sets baselines and shows nothing.
                    if (!started) {
                        started = true;
                        startCalories = (int) fragment.calories;
                        startBandCalories = bandCalories;
                        lastBandDistance = bandDistance;
                        return;
                    }
                    // 显示步数
                    String mileage = String.valueOf(stepInfo.getSteps());
                    // The mileage field shows the band's step count; calories become the
                    // fragment's value at baseline plus the band's gain: 20 at start, band 300
                    // then 315, gives 35.
                    fragment.mileageText.setText(mileage);
                    // 赋值总卡路里
                    fragment.calories = startCalories + bandCalories - startBandCalories;
                    String calories = new BigDecimal(fragment.calories).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    fragment.consumeText.setText(calories);
                    // 赋值速度
                    float speed = (bandDistance - lastBandDistance) * 3.6f;
                    // Distance gain times 3.6 only updates maxSpeed; 3 between readings gives
                    // 10.8.
                    if (speed > fragment.maxSpeed) {
                        fragment.maxSpeed = speed;
                    }
                    lastBandDistance = bandDistance;
                    break;
                // Code 17 carries heart rate in arg1; it is shown only during a session.
                case 17: // 接收心率
                    if (fragment.sportState == SPORT_STATE_DOING) {
                        int rate = msg.arg1;
                        fragment.heartRateText.setText(String.valueOf(rate));
                    }
                    break;
            }
        }
    }

    /**
     * Turns sensor readings into distance, smoothed speed and calories; code 4 carries a
     * cumulative tick count in arg1, code 5 a distance step in arg1.
     */
    private static class SpeedHandler extends Handler {
        /**
         * startTick and baseDistance pin the distance at a reset; the two history values and
         * smoothedSpeed make a three-reading moving average.
         */
        private int startTick;
        private int lastTick;
        private float baseDistance;
        private float speedHistory1;
        private float speedHistory2;
        private float smoothedSpeed;
        private boolean tracking;
        private WeakReference<WatchFragment> fragmentRef;

        private SpeedHandler(WatchFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        // 重置起始时间，和距离
        private void resetTracking() {
            // Clearing tracking makes the next reading set a new baseline.
            tracking = false;
        }

        @Override
        public void handleMessage(Message msg) {
            WatchFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 4:
                    // Outside a session only the count is kept, so a later reset and start compare
                    // against a recent value.
                    int tick = msg.arg1;
                    // 未在运动中时只记录最新的计数
                    if (fragment.sportState != SPORT_STATE_DOING) {
                        lastTick = tick;
                        return;
                    }
                    // A first reading or a count going backwards restarts from the current
                    // distance, so a count reset does not give a negative distance.
                    if (!tracking || tick < lastTick) {
                        tracking = true;
                        speedHistory1 = 0f;
                        speedHistory2 = 0f;
                        smoothedSpeed = 0f;
                        baseDistance = fragment.distance;
                        startTick = tick;
                        lastTick = tick;
                        return;
                    }
                    // 显示的距离和停止运动的保存都是按照这个距离来的
                    float realDistance = baseDistance + (tick - startTick) * BaseApplication.levelFactor * 0.725f;
                    // Distance is the baseline plus ticks since start times levelFactor times
                    // 0.725; with levelFactor 2, base 500 m and 110 ticks: 500 + 159.5 = 659.5 m,
                    // shown as 0.66 km.
                    double baseKm = baseDistance / 1000f;
                    double addedKm = (tick - startTick) * BaseApplication.levelFactor / 1000f;
                    String distance = new BigDecimal(baseKm + addedKm * 0.725)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    // The fragment keeps the full metres value that endSport reports.
                    fragment.distance = realDistance;
                    if (fragment.deviceManager.isSensorConnected()) {
                        fragment.mileageText.setText(distance);
                    } else {
                        fragment.mileageText.setText("0");
                    }

                    // 秒速
                    float second = (tick - lastTick) * BaseApplication.levelFactor * 0.97f;
                    // 时速
                    float hourSpeed = second * 3.6f;
                    // Speed per reading is the tick gain times levelFactor times 0.97, then times
                    // 3.6; the new value is the mean of it and the two before: 10, 12 and 14 give
                    // 12.
                    float newSpeed = (speedHistory1 + speedHistory2 + hourSpeed) / 3f;
                    // showSpeed animates from the previous average to this one.
                    fragment.showSpeed(smoothedSpeed, newSpeed);
                    speedHistory1 = speedHistory2;
                    speedHistory2 = hourSpeed;
                    smoothedSpeed = newSpeed;

                    // Calories grow by distance step times weight times 1.96 / 4200 times 0.366: 5
                    // and 60 kg give about 0.051, and level 3 (rowing) multiplies by 2.7 for about
                    // 0.138.
                    if (fragment.app.getSportLevel() == 3) {
                        // 划船机消耗计算
                        fragment.calories += (second * fragment.weight * 1.96f / 4200f) * 0.366 * 2.7;
                    } else {
                        // 其它消耗计算
                        fragment.calories += (second * fragment.weight * 1.96f / 4200f) * 0.366;
                    }
                    String calories = new BigDecimal(fragment.calories).setScale(1,
                            BigDecimal.ROUND_HALF_UP).toString();
                    fragment.consumeText.setText(calories);

                    // The raw, unaveraged speed sets the session maximum.
                    if (hourSpeed > fragment.maxSpeed) {
                        fragment.maxSpeed = hourSpeed;
                    }
                    lastTick = tick;
                    break;
                case 5:
                    // arg1 is divided by 1000 before use: 1500 becomes 1.5.
                    float distance1 = msg.arg1 / 1000f;
                    if (fragment.sportState != SPORT_STATE_DOING) {
                        return;
                    }
                    // The first reading after a reset moves the current distance into baseDistance
                    // and zeroes the fragment's copy; the next reading adds them back.
                    if (!tracking) {
                        tracking = true;
                        speedHistory1 = 0f;
                        speedHistory2 = 0f;
                        smoothedSpeed = 0f;
                        baseDistance = fragment.distance;
                        fragment.distance = 0f;
                        return;
                    }
                    // Total is baseline plus current plus step: base 200, current 0, step 1.5
                    // gives 201.5, shown as 0.20 km.
                    float allDistance = baseDistance + fragment.distance + distance1;
                    fragment.distance = allDistance;
                    // Zeroing the baseline after its first use keeps it from being counted again
                    // on later readings.
                    baseDistance = 0f;
                    String allDistances = new BigDecimal(baseDistance / 1000f + fragment.distance / 1000f)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    if (fragment.deviceManager.isSensorConnected()) {
                        fragment.mileageText.setText(allDistances);
                    } else {
                        fragment.mileageText.setText("0");
                    }

                    // The step times 3.6 is this reading's speed, averaged with the previous two
                    // exactly as in code 4.
                    float hourSpeed2 = distance1 * 3.6f;
                    float newSpeed2 = (speedHistory1 + speedHistory2 + hourSpeed2) / 3f;
                    fragment.showSpeed(smoothedSpeed, newSpeed2);
                    speedHistory1 = speedHistory2;
                    speedHistory2 = hourSpeed2;
                    smoothedSpeed = newSpeed2;
                    // The calorie formula matches code 4, using the step in place of the
                    // per-reading distance.
                    if (fragment.app.getSportLevel() == 3) {
                        // 划船机消耗计算
                        fragment.calories += (distance1 * fragment.weight * 1.96f / 4200f) * 0.366
                                * 2.7;
                    } else {
                        // 其它消耗计算
                        fragment.calories += (distance1 * fragment.weight * 1.96f / 4200f) * 0.366;
                    }
                    String calories2 = new BigDecimal(fragment.calories).setScale(1,
                            BigDecimal.ROUND_HALF_UP).toString();
                    fragment.consumeText.setText(calories2);
                    if (hourSpeed2 > fragment.maxSpeed) {
                        fragment.maxSpeed = hourSpeed2;
                    }
                    break;
            }
        }
    }
}
