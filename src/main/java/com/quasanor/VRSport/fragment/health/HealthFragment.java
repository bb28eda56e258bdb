/*
 * Shows a health summary of steps, calories, distance, heart rate, sleep and weight, filled from a
 * connected wristband over a Messenger link, from the phone's step counter sensor, or from server
 * requests. When the band is connected, requestBandData passes this fragment's messenger as
 * replyTo and asks for the goal and today's heart rate. HealthHandler receives the band replies,
 * and the heart rate reply in turn requests heart rate, sleep and step data for today and the two
 * previous days, which it displays and uploads. Without a band, initViews loads today's heart rate
 * and then sleep from the server, and the fragment falls back to phone steps. Server replies land
 * in onMessageReceived. heartRateInfo and sleepInfo are shared by both paths and combine into
 * morningPulse.
 */
package com.quasanor.VRSport.fragment.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.SleepInfo;
import com.quasanor.VRSport.fragment.BTConnectFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.health.HeartRateInfo;
import com.quasanor.VRSport.httpbean.health.HttpSleepInfo;
import com.quasanor.VRSport.httpbean.health.WeightInfo;
import com.quasanor.VRSport.util.BTConnectUtil;
import com.quasanor.VRSport.util.BTScanUtil;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.BluetoothUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.StepUtil;
import com.google.gson.Gson;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据统计主页
 */
public class HealthFragment extends BaseFragment implements SensorEventListener, View.OnClickListener {
    /**
     * Wraps a HealthHandler and is sent as replyTo with the -1 and -2 messages, so that band
     * replies reach HealthHandler.handleMessage on this fragment.
     */
    private Messenger messenger;
    private BandManager bandManager;
    private BaseApplication application;
    private SensorManager sensorManager;
    private SharedPreferences prefs;
    /**
     * Read from prefs in initViews as floats, truncated to int, with defaults 170 and 50.
     * onSensorChanged passes them to StepUtil to estimate distance and calories from phone steps.
     */
    private int height, weight;// 身高，体重
    /**
     * Holds either the latest band reply for today or values computed from phone steps. shareSteps
     * uploads it and creates an all-zero one if it is still null.
     */
    private BandStepInfo stepInfo;
    private SleepInfo sleepInfo;
    /**
     * heartRateInfo is today's data, from band message 22 or server reply 212. lastHeartRateInfo
     * is yesterday's, from band message 23, and is used only when yesterday's sleep arrives in
     * case 15.
     */
    private HeartRateInfo heartRateInfo, lastHeartRateInfo;
    /**
     * Today's step total recorded before the sensor's current count. It is written inside the
     * StepUtil callback and read in onSensorChanged, hence volatile.
     */
    private volatile int stepOffset;//用于记录手机计步的偏移量
    /**
     * paused makes onResume refresh only after a real pause. pulseUploaded becomes true on any 213
     * reply and then blocks the today-sleep upload in case 14. sensorRegistered limits the sensor
     * to one registration. phoneStepDefault turns true once the sensor is registered and is copied
     * into showPhoneSteps on each fallback. showPhoneSteps gates whether sensor events overwrite
     * the step views.
     */
    private boolean paused, pulseUploaded, sensorRegistered, phoneStepDefault, showPhoneSteps;
    /**
     * Today's date as yyyy-MM-dd, computed once in initViews and not updated afterwards. It is
     * sent with every upload labelled as today.
     */
    private String today;
    /**
     * The heart rate sample at the 5-minute slot where the last sleep segment ends, stored only
     * when it is between 31 and 199. It stays 0 until such a sample is found, and onClick passes
     * it to the detail pages.
     */
    private int morningPulse;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout notificationLayout;
    private TextView stepView, calorieView, goalStepView, distanceView, heartRateView,
            heartRateTimeView, sleepHourView, sleepMinuteView, sleepTimeView, weightView,
            weightTimeView, notificationView;
    private ImageView stepFromImage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health;
    }

    /**
     * Handles band replies keyed by msg.what. It holds the fragment only through a WeakReference,
     * so a queued message does not keep the fragment reachable.
     */
    private static class HealthHandler extends Handler {
        private WeakReference<HealthFragment> fragmentRef;

        private HealthHandler(HealthFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, late band replies are dropped.
            HealthFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            String distanceStr;
            switch (msg.what) {
                // Shows the band's goal and stores it in prefs, so initViews can show it on a
                // later start without a band.
                case 9:// 设置目标
                    int goalStep = msg.arg1;
                    fragment.goalStepView.setText(String.valueOf(goalStep));
                    SharedPreferences.Editor editor = fragment.prefs.edit();
                    editor.putInt("goalStep", goalStep);
                    editor.apply();
                    break;
                case 11:
                    // Today's steps from the band. A null payload means no data, so placeholders
                    // are shown and the phone sensor becomes the source if it was registered
                    // earlier.
                    fragment.stepInfo = (BandStepInfo) msg.getData().getSerializable("stepInfo");
                    if (fragment.stepInfo == null) {
                        fragment.stepView.setText("----");
                        fragment.calorieView.setText("--");
                        fragment.distanceView.setText("--");
                        fragment.showPhoneSteps = fragment.phoneStepDefault;
                        fragment.startPhoneSteps();
                    } else {
                        Log.i("HealthFragment", "The step is " + fragment.stepInfo.getSteps());
                        fragment.stepView.setText(String.valueOf(fragment.stepInfo.getSteps()));
                        fragment.calorieView.setText(String.valueOf(fragment.stepInfo.getCalories()));
                        // Distance arrives in metres and is shown in kilometres with two decimals,
                        // half up. For example 3456 becomes 3.456, shown as "3.46".
                        distanceStr = new BigDecimal(fragment.stepInfo.getDistance() / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        fragment.distanceView.setText(distanceStr);
                        fragment.stepFromImage.setImageResource(R.drawable.health_tag_step_from_band);
                        fragment.stepFromImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case 12:
                    // Yesterday's steps from the band. They are uploaded only, never displayed,
                    // and only when the network is up and there is at least one step.
                    BandStepInfo info = (BandStepInfo) msg.getData().getSerializable("stepInfo");
                    if (info != null) {
                        distanceStr = new BigDecimal(info.getDistance() / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        if (NetworkUtil.isNetworkAvailable(fragment.activity) && info.getSteps() > 0) {
                            List<Object> params = new ArrayList<>(5);
                            params.add(fragment.application.getCurrentUserId());
                            params.add(info.getSteps());
                            params.add(info.getCalories());
                            params.add(distanceStr);
                            // The current time minus 86,400,000 ms gives yesterday's date in the
                            // default time zone.
                            String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
                            params.add(timeStr);
                            fragment.requestDefault(219, params);
                        }
                    }
                    break;
                case 13:
                    // Same as case 12, but for two days ago, with 172,800,000 ms subtracted from
                    // the current time.
                    info = (BandStepInfo) msg.getData().getSerializable("stepInfo");
                    if (info != null) {
                        distanceStr = new BigDecimal(info.getDistance() / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        if (NetworkUtil.isNetworkAvailable(fragment.activity) && info.getSteps() > 0) {
                            List<Object> params = new ArrayList<>(5);
                            params.add(fragment.application.getCurrentUserId());
                            params.add(info.getSteps());
                            params.add(info.getCalories());
                            params.add(distanceStr);
                            String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 2));
                            params.add(timeStr);
                            fragment.requestDefault(219, params);
                        }
                    }
                    break;
                case 22:
                    // Today's heart rate from the band. It is shown and uploaded with today's date
                    // before the remaining data is requested.
                    fragment.heartRateInfo = (HeartRateInfo) msg.obj;
                    fragment.heartRateView.setText(fragment.heartRateInfo.getNewestHeartRate());
                    fragment.heartRateTimeView.setText(fragment.heartRateInfo.getNewestHeartRateTime(fragment.activity));
                    if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                        List<Object> heartRateParams = new ArrayList<>(3);
                        heartRateParams.add(fragment.application.getCurrentUserId());
                        heartRateParams.add(fragment.today);
                        heartRateParams.add(fragment.heartRateInfo.getMeasureDataString());
                        fragment.requestRefresh(211, heartRateParams);
                    }
                    // Sleep may already have arrived before the heart rate. In that case
                    // morningPulse is derived here, and case 14 handles the opposite order.
                    if (fragment.sleepInfo != null) {
                        String time = fragment.sleepInfo.getSegments().get(fragment.sleepInfo.getSegments().size() - 1).getEndTime();
                        String[] splitTimes = time.split(":");
                        int hour = Integer.parseInt(splitTimes[0]);
                        int minute = Integer.parseInt(splitTimes[1]);
                        // measureData holds one sample per 5 minutes. A sleep end of "07:23" gives
                        // 7 * 12 + 23 / 5 = 84 + 4, so index 88.
                        int temp = hour * 12 + minute / 5;
                        int pulse = fragment.heartRateInfo.getMeasureData().get(temp);
                        // Samples outside 31 to 199 are not stored or uploaded.
                        if (pulse > 30 && pulse < 200) {
                            fragment.morningPulse = pulse;
                            if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                                List<Object> params = new ArrayList<>(3);
                                params.add(fragment.application.getCurrentUserId());
                                params.add(fragment.today);
                                params.add(String.valueOf(pulse));
                                fragment.requestDefault(215, params);
                            }
                        }
                    }
                    // Heart rate is the first reply, and it triggers the rest of the chain. Each
                    // reply comes back through this handler. 23 is sent before 15 so that, if
                    // replies arrive in order, lastHeartRateInfo is set when case 15 derives
                    // yesterday's pulse. Today's steps are requested last.
                    try {
                        Message message = Message.obtain();
                        message.what = 23;
                        fragment.bandManager.getBandMessenger().send(message);
                        Message sleepMessage = Message.obtain();
                        sleepMessage.what = 14;
                        fragment.bandManager.getBandMessenger().send(sleepMessage);
                        Message yesterdaySleep = Message.obtain();
                        yesterdaySleep.what = 15;
                        fragment.bandManager.getBandMessenger().send(yesterdaySleep);
                        Message twoDaysSleep = Message.obtain();
                        twoDaysSleep.what = 16;
                        fragment.bandManager.getBandMessenger().send(twoDaysSleep);
                        Message twoDaysStep = Message.obtain();
                        twoDaysStep.what = 13;
                        fragment.bandManager.getBandMessenger().send(twoDaysStep);
                        Message yesterdayStep = Message.obtain();
                        yesterdayStep.what = 12;
                        fragment.bandManager.getBandMessenger().send(yesterdayStep);
                        Message todayStep = Message.obtain();
                        todayStep.what = 11;
                        fragment.bandManager.getBandMessenger().send(todayStep);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 23:
                    // Yesterday's heart rate. It is stored for case 15 and uploaded with
                    // yesterday's date, but never displayed.
                    fragment.lastHeartRateInfo = (HeartRateInfo) msg.obj;
                    if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                        List<Object> params = new ArrayList<>(3);
                        params.add(fragment.application.getCurrentUserId());
                        String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
                        params.add(timeStr);
                        params.add(fragment.lastHeartRateInfo.getMeasureDataString());
                        fragment.requestRefresh(211, params);
                    }
                    break;
                case 14:
                    // Today's sleep from the band. A null payload clears the sleep views.
                    fragment.sleepInfo = (SleepInfo) msg.obj;
                    if (fragment.sleepInfo == null) {
                        fragment.sleepHourView.setText("--");
                        fragment.sleepMinuteView.setText("--");
                        fragment.sleepTimeView.setText("");
                    } else {
                        // getTotalSleep is in minutes. For example 437 shows as 7 hours and 17
                        // minutes.
                        fragment.sleepHourView.setText(String.valueOf(fragment.sleepInfo.getTotalSleep() / 60));
                        fragment.sleepMinuteView.setText(String.valueOf(fragment.sleepInfo.getTotalSleep() % 60));
                        fragment.sleepTimeView.setText(fragment.getString(R.string.update_just_now));
                        // Heart rate is already known here, so morningPulse is computed and
                        // uploaded with today's date, using the same slot arithmetic as case 22.
                        if (fragment.heartRateInfo != null) {
                            String timeStr = fragment.sleepInfo.getSegments().get(fragment.sleepInfo.getSegments().size() - 1).getEndTime();
                            String[] splits = timeStr.split(":");
                            int first = Integer.parseInt(splits[0]);
                            int second = Integer.parseInt(splits[1]);
                            int temp = first * 12 + second / 5;
                            int value = fragment.heartRateInfo.getMeasureData().get(temp);
                            if (value > 30 && value < 200) {
                                fragment.morningPulse = value;
                                if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                                    List<Object> params = new ArrayList<>(3);
                                    params.add(fragment.application.getCurrentUserId());
                                    params.add(fragment.today);
                                    params.add(String.valueOf(value));
                                    fragment.requestDefault(215, params);
                                }
                            }
                        }
                    }
                    // Today's sleep is uploaded only until some 213 reply has set pulseUploaded. A
                    // reply to the case 15 or 16 uploads also sets it.
                    if (!fragment.pulseUploaded && fragment.sleepInfo != null && NetworkUtil.isNetworkAvailable(fragment.activity)) {
                        Calendar calendar = Calendar.getInstance();
                        // The upload is done only before 20:00 local time.
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 20) {
                            List<Object> params = new ArrayList<>(6);
                            params.add(fragment.application.getCurrentUserId());
                            params.add(fragment.today);
                            params.add(fragment.sleepInfo.getDepthSleep());
                            params.add(fragment.sleepInfo.getShallowSleep());
                            params.add(fragment.sleepInfo.getWideAwake());
                            params.add(new Gson().toJson(fragment.sleepInfo));
                            fragment.requestRefresh(213, params);
                        }
                    }
                    break;
                case 15:
                    // Yesterday's sleep is uploaded with yesterday's date. Its morning pulse uses
                    // lastHeartRateInfo and is uploaded but not stored in morningPulse.
                    SleepInfo sleepInfo = (SleepInfo) msg.obj;
                    if (sleepInfo != null) {
                        String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
                        if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                            List<Object> params = new ArrayList<>(6);
                            params.add(fragment.application.getCurrentUserId());
                            params.add(timeStr);
                            params.add(sleepInfo.getDepthSleep());
                            params.add(sleepInfo.getShallowSleep());
                            params.add(sleepInfo.getWideAwake());
                            params.add(new Gson().toJson(sleepInfo));
                            fragment.requestRefresh(213, params);
                        }
                        if (fragment.lastHeartRateInfo != null) {
                            String time = sleepInfo.getSegments().get(sleepInfo.getSegments().size() - 1).getEndTime();
                            String[] splits = time.split(":");
                            int first = Integer.parseInt(splits[0]);
                            int second = Integer.parseInt(splits[1]);
                            int temp = first * 12 + second / 5;
                            int value = fragment.lastHeartRateInfo.getMeasureData().get(temp);
                            if (value > 30 && value < 200) {
                                if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                                    List<Object> params = new ArrayList<>(3);
                                    params.add(fragment.application.getCurrentUserId());
                                    params.add(timeStr);
                                    params.add(String.valueOf(value));
                                    fragment.requestDefault(215, params);
                                }
                            }
                        }
                    }
                    break;
                case 16:
                    // Sleep from two days ago is uploaded only. There is no pulse derivation,
                    // because no heart rate for that day is kept.
                    sleepInfo = (SleepInfo) msg.obj;
                    if (sleepInfo != null) {
                        if (NetworkUtil.isNetworkAvailable(fragment.activity)) {
                            List<Object> params = new ArrayList<>(6);
                            params.add(fragment.application.getCurrentUserId());
                            String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 2));
                            params.add(timeStr);
                            params.add(sleepInfo.getDepthSleep());
                            params.add(sleepInfo.getShallowSleep());
                            params.add(sleepInfo.getWideAwake());
                            params.add(new Gson().toJson(sleepInfo));
                            fragment.requestRefresh(213, params);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Wires the title buttons, the views and pull-to-refresh. It reads the profile and goal from
     * prefs, then starts either the band path or the server and phone-step path.
     */
    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        setRightIcon(R.drawable.fenxiang, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the logo image on storage. When the image already exists, sharing
                // starts at once.
                File f = new File(FileUtil.getStorageDir(activity) + "pic/", "logo.png");
                if (f.exists()) {
                    HealthFragment.this.shareSteps();
                } else {
                    // Creating the directory and writing the icon file happen off the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            File file = new File(FileUtil.getStorageDir(activity) + "pic/");
                            if (!file.exists()) {
                                // If the directory cannot be created, the thread stops and no
                                // share dialog is shown.
                                if (!file.mkdirs()) {
                                    Log.w("HealthFragment", "The path " + file.getAbsolutePath() + " create fail!");
                                    return;
                                }
                                Log.i("HealthFragment", "The path " + file.getAbsolutePath() + "has success create");
                            }
                            File logo = new File(file, "logo.png");
                            if (!logo.exists()) {
                                ImageUtil.saveResourceToFile(R.mipmap.ic_launcher, activity, logo);
                            }
                            // Once the logo file exists, shareSteps runs through the fragment's
                            // handler rather than on this worker thread.
                            HealthFragment.this.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    HealthFragment.this.shareSteps();
                                }
                            });
                        }
                    }.start();
                }
            }
        });
        stepView = (TextView) findView(R.id.tv_step);
        calorieView = (TextView) findView(R.id.tv_calorie);
        goalStepView = (TextView) findView(R.id.tv_goal_step);
        distanceView = (TextView) findView(R.id.tv_distance);
        heartRateView = (TextView) findView(R.id.tv_heart_rate);
        heartRateTimeView = (TextView) findView(R.id.tv_heart_rate_time);
        sleepHourView = (TextView) findView(R.id.tv_sleep_hour);
        sleepMinuteView = (TextView) findView(R.id.tv_sleep_minute);
        sleepTimeView = (TextView) findView(R.id.tv_sleep_time);
        weightView = (TextView) findView(R.id.tv_weight);
        weightTimeView = (TextView) findView(R.id.tv_weight_time);
        notificationView = (TextView) findView(R.id.tv_notification);
        stepFromImage = (ImageView) findView(R.id.img_step_from);
        notificationLayout = (LinearLayout) findView(R.id.ly_notification);
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh stops sensor updates from overwriting the step views until a
                // fallback turns them back on.
                showPhoneSteps = false;
                stepFromImage.setVisibility(View.INVISIBLE);
                swipeRefresh.setRefreshing(true);
                notificationLayout.setVisibility(View.GONE);
                // With a band connected, the spinner stops straight away, because the data arrives
                // later through HealthHandler.
                if (bandManager.isBandConnected()) {
                    requestBandData();
                    swipeRefresh.setRefreshing(false);
                } else {
                    final String name = prefs.getString("BTBandName", "");
                    final String address = prefs.getString("BTBandAddress", "");
                    // An empty saved address means no band was ever paired. The notification
                    // prompts the user to connect, and phone steps are used instead.
                    if (address.equals("")) {
                        swipeRefresh.setRefreshing(false);
                        notificationView.setText(getString(R.string.please_connect_band_arrow));
                        notificationLayout.setVisibility(View.VISIBLE);
                        showPhoneSteps = phoneStepDefault;
                        startPhoneSteps();
                        return;
                    }
                    Log.i("HealthFragment", "The band is " + name + " - " + address);
                    // Makes sure Bluetooth is on, then checks that the saved device responds, and
                    // connects only if it does. Each failure shows a notification and falls back
                    // to phone steps.
                    BluetoothUtil.ensureEnabled(new BluetoothUtil.EnableCallback() {
                        @Override
                        public void onEnabled() {
                            BTScanUtil scanUtil = new BTScanUtil();
                            scanUtil.setAliveCallback(new BTScanUtil.AliveCallback() {
                                @Override
                                public void onAliveResult(boolean isAlive) {
                                    if (isAlive) {
                                        final BTConnectUtil connectUtil = new BTConnectUtil((byte) 1, activity);
                                        connectUtil.connect(name, address, new BTConnectUtil.ConnectCallback() {
                                            @Override
                                            public void onConnectResult(boolean isConnected) {
                                                // The connect helper is released as soon as a result
                                                // arrives, whether or not the connection succeeded.
                                                connectUtil.onDestroy();
                                                swipeRefresh.setRefreshing(false);
                                                if (isConnected) {
                                                    requestBandData();
                                                } else {
                                                    notificationView.setText(getString(R.string.connect_band_fail_arrow));
                                                    notificationLayout.setVisibility(View.VISIBLE);
                                                    showPhoneSteps = phoneStepDefault;
                                                    startPhoneSteps();
                                                }
                                            }
                                        });
                                    } else {
                                        swipeRefresh.setRefreshing(false);
                                        notificationView.setText(getString(R.string.please_connect_band_arrow));
                                        notificationLayout.setVisibility(View.VISIBLE);
                                        showPhoneSteps = phoneStepDefault;
                                        startPhoneSteps();
                                    }
                                }
                            });
                            // Checks the saved address, passing 3000 as the first argument.
                            scanUtil.checkDeviceAlive(3000, address);
                        }
                    });
                }
            }
        });
        notificationLayout.setOnClickListener(this);
        RelativeLayout rlStep = (RelativeLayout) findView(R.id.ly_step);
        ViewGroup.LayoutParams lp = rlStep.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps the step panel at a 292:720 height-to-width ratio. For example, a 1080-pixel-wide
        // screen gives 1080 * 292 / 720 = 438 pixels.
        lp.height = screenWidth * 292 / 720;
        rlStep.setLayoutParams(lp);
        LinearLayout llStepData = (LinearLayout) findView(R.id.ly_step_data);
        RelativeLayout rlHeartRate = (RelativeLayout) findView(R.id.ly_heart_rate);
        RelativeLayout rlBloodPressure = (RelativeLayout) findView(R.id.ly_blood_pressure);
        RelativeLayout rlSleep = (RelativeLayout) findView(R.id.ly_sleep);
        RelativeLayout rlWeight = (RelativeLayout) findView(R.id.ly_weight);
        rlStep.setOnClickListener(this);
        llStepData.setOnClickListener(this);
        rlHeartRate.setOnClickListener(this);
        rlBloodPressure.setOnClickListener(this);
        rlSleep.setOnClickListener(this);
        rlWeight.setOnClickListener(this);

        bandManager = BandManager.getInstance();
        application = (BaseApplication) activity.getApplication();
        prefs = getDefaultPrefs();
        // The messenger must exist before requestBandData runs below, because that method sends it
        // as replyTo.
        messenger = new Messenger(new HealthHandler(this));
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        // Profile values are stored as floats and truncated here. A height of 172.8 becomes 172.
        height = (int) prefs.getFloat("heightFloat", 170);
        weight = (int) prefs.getFloat("weightFloat", 50);
        // A goal of 0 means no goal has been stored yet, so a placeholder is shown.
        int goalStep = prefs.getInt("goalStep", 0);
        if (goalStep == 0) {
            goalStepView.setText("----");
        } else {
            goalStepView.setText(String.valueOf(goalStep));
        }
        // Server data is fetched only when no band is connected. Reply 212 then chains the sleep
        // request 214.
        if (!bandManager.isBandConnected() && NetworkUtil.isNetworkAvailable(activity)) {
            List<Object> params = new ArrayList<>(2);
            params.add(application.getCurrentUserId());
            params.add(today);
            requestDefault(212, params);
        }
        if (bandManager.isBandConnected()) {
            requestBandData();
        } else {
            showPhoneSteps = phoneStepDefault;
            startPhoneSteps();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.health);
    }

    /**
     * Handles replies to the requestDefault and requestRefresh calls, keyed by the same request
     * code.
     */
    @Override
    public void onMessageReceived(Message message) {
        switch (message.what) {
            case 212:
                BaseResponse heartRateResponse = (BaseResponse) message.obj;
                // Only the first entry of the returned list is used. An empty or null list clears
                // the heart rate views.
                List<HeartRateInfo> heartRateList = (List<HeartRateInfo>) heartRateResponse.getMsg();
                if (heartRateList != null && heartRateList.size() > 0) {
                    heartRateInfo = heartRateList.get(0);
                    heartRateView.setText(heartRateInfo.getNewestHeartRate());
                    heartRateTimeView.setText(heartRateInfo.getNewestHeartRateTime(activity));
                } else {
                    heartRateView.setText("--");
                    heartRateTimeView.setText("");
                }
                // Sleep is requested only after the heart rate has arrived, so heartRateInfo is
                // set when reply 214 derives morningPulse.
                List<Object> sleepParams = new ArrayList<>(2);
                sleepParams.add(application.getCurrentUserId());
                sleepParams.add(today);
                requestDefault(214, sleepParams);
                break;
            case 213:
                // Any reply to a 213 upload marks the pulse as uploaded, whichever day's sleep was
                // sent.
                pulseUploaded = true;
                break;
            case 214:
                String text = "";
                BaseResponse getResponse = (BaseResponse) message.obj;
                List<HttpSleepInfo> sleepInfoList = (List<HttpSleepInfo>) getResponse.getMsg();
                if (sleepInfoList == null || sleepInfoList.size() == 0) {
                    sleepHourView.setText("--");
                    sleepMinuteView.setText("--");
                    sleepTimeView.setText(text);
                } else {
                    // Converts the first server record into a SleepInfo. morningPulse is derived
                    // as in the band path, but nothing is uploaded here.
                    sleepInfo = new SleepInfo(sleepInfoList.get(0));
                    sleepHourView.setText(String.valueOf(sleepInfo.getTotalSleep() / 60));
                    sleepMinuteView.setText(String.valueOf(sleepInfo.getTotalSleep() % 60));
                    sleepTimeView.setText(getString(R.string.update_just_now));
                    if (heartRateInfo != null) {
                        String timeStr = sleepInfo.getSegments().get(sleepInfo.getSegments().size() - 1).getEndTime();
                        String[] splits = timeStr.split(":");
                        int first = Integer.parseInt(splits[0]);
                        int second = Integer.parseInt(splits[1]);
                        int temp = first * 12 + second / 5;
                        int value = heartRateInfo.getMeasureData().get(temp);
                        if (value > 30 && value < 200) {
                            morningPulse = value;
                        }
                    }
                }
                break;
            case 218:
                String weightTimeStr = "";
                BaseResponse response = (BaseResponse) message.obj;
                List<WeightInfo> weightInfoList = (List<WeightInfo>) response.getMsg();
                if (weightInfoList != null && weightInfoList.size() > 0) {
                    // The last entry of the returned weight list is shown.
                    WeightInfo info = weightInfoList.get(weightInfoList.size() - 1);
                    weightView.setText(info.getBodyWeight());
                    Calendar cal = Calendar.getInstance();
                    int now = cal.get(Calendar.DAY_OF_MONTH);
                    // Compares days of the month only. For example, today the 15th and an entry on
                    // the 12th gives "3" plus the suffix string. Today the 3rd and an entry on the
                    // 28th gives -25, so the "very long" text is shown.
                    int days = now - info.getDayInt();
                    if (days >= 0) {
                        weightTimeStr = days + getString(R.string.update_before_day);
                    } else {
                        weightTimeStr = getString(R.string.very_long_not_update);
                    }
                } else {
                    weightView.setText("--");
                }
                weightTimeView.setText(weightTimeStr);
                break;
        }
    }

    /**
     * Each time the fragment is shown, it requests weight data with an empty second parameter,
     * shows the stored heart rate again and hides the notification bar.
     */
    @Override
    public void onShow() {
        super.onShow();
        BaseApplication application = (BaseApplication) activity.getApplication();
        if (NetworkUtil.isNetworkAvailable(activity)) {
            List<Object> params = new ArrayList<>(2);
            params.add(application.getCurrentUserId());
            params.add("");
            requestDefault(218, params);
        }
        if (heartRateInfo != null) {
            heartRateView.setText(heartRateInfo.getNewestHeartRate());
            heartRateTimeView.setText(heartRateInfo.getNewestHeartRateTime(activity));
        }
        notificationLayout.setVisibility(View.GONE);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Opens the detail page for the tapped panel. morningPulse goes into the bundle every time,
     * but only the heart rate, sleep and notification targets receive the bundle.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("morningPulse", morningPulse);
        switch (v.getId()) {
            case R.id.ly_step:
            case R.id.ly_step_data:
                activity.startFragment(StepFragment.class);
                break;
            case R.id.ly_heart_rate:
                bundle.putBoolean("isToday", true);
                // heartRateInfo may still be null here if no heart rate has arrived from either
                // source.
                bundle.putParcelable("HeartRateInfo", heartRateInfo);
                activity.startFragmentWithArgs(HeartRateFragment.class, bundle);
                break;
            case R.id.ly_blood_pressure:
                activity.startFragment(BloodPressureFragment.class);
                break;
            case R.id.ly_sleep:
                bundle.putBoolean("isToday", true);
                bundle.putParcelable("sleepInfo", sleepInfo);
                bundle.putParcelable("HeartRateInfo", heartRateInfo);
                activity.startFragmentWithArgs(SleepFragment.class, bundle);
                break;
            case R.id.ly_weight:
                activity.startFragment(WeightFragment.class);
                break;
            case R.id.ly_notification:
                // Opens the connect page with device type 6.
                bundle.putByte("deviceType", (byte) 6);
                activity.startFragmentWithArgs(BTConnectFragment.class, bundle);
                break;
        }
    }

    /**
     * Unregisters the sensor if it was registered. It then sends -2 with the same replyTo that -1
     * carried, but only while a band messenger exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorRegistered) {
            sensorManager.unregisterListener(this);
        }
        if (bandManager.getBandMessenger() != null) {
            try {
                Message message = Message.obtain();
                message.what = -2;
                message.replyTo = messenger;
                bandManager.getBandMessenger().send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume reads this flag, so that only a return from a pause refreshes the heart rate
        // views.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            if (heartRateInfo != null) {
                heartRateView.setText(heartRateInfo.getNewestHeartRate());
                heartRateTimeView.setText(heartRateInfo.getNewestHeartRateTime(activity));
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // TYPE_STEP_COUNTER reports a cumulative count as a float. Adding the offset from today's
        // saved statistics gives the displayed total. For example, 500 plus an offset of 3000
        // gives 3500.
        int count = (int) event.values[0];
        int steps = count + stepOffset;
        if (showPhoneSteps) {
            // A fresh stepInfo is created when no band data exists, so phone steps can later be
            // shared and uploaded through the same field.
            if (stepInfo == null) {
                stepInfo = new BandStepInfo();
            }
            stepInfo.setSteps(steps);
            stepInfo.setDistance(StepUtil.estimateDistance(height, steps));
            stepInfo.setCalories(StepUtil.calculateCalories(height, weight, steps));
            stepView.setText(String.valueOf(stepInfo.getSteps()));
            calorieView.setText(stepInfo.getCaloriesStr());
            String distanceStr = new BigDecimal(stepInfo.getDistance() / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            distanceView.setText(distanceStr);
        }
    }

    /**
     * 当前类只注册一次传感器
     */
    private void startPhoneSteps() {
        // The sensor is registered at most once per fragment. Later calls only update the source
        // icon.
        if (!sensorRegistered) {
            StepUtil.loadStepStatistics(activity, new StepUtil.StepCallback() {
                @Override
                public void onStepsLoaded(Map<String, Integer> stepMap) {
                    // TYPE_STEP_COUNTER exists from API level 19 onwards. Registration also
                    // requires an entry for today's date in the loaded statistics.
                    if (Build.VERSION.SDK_INT > 18) {
                        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                        // sensorRegistered is checked again because the callback can run after
                        // another load has already registered the sensor.
                        if (stepMap.containsKey(date) && !sensorRegistered) {
                            stepOffset = stepMap.get(date);
                            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                            if (sensor != null) {
                                sensorManager.registerListener(HealthFragment.this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                                sensorRegistered = true;
                                phoneStepDefault = true;
                                showPhoneSteps = true;
                            }
                        }
                    }
                }
            });
        }
        // The phone icon is shown even if the sensor was not registered.
        stepFromImage.setImageResource(R.drawable.health_tag_step_from_phone);
        stepFromImage.setVisibility(View.VISIBLE);
    }

    /**
     * Sends -1 with this fragment's messenger as replyTo, followed by 9 for the goal and 22 for
     * heart rate. This file calls it only after the band is known to be connected, since it uses
     * getBandMessenger without a null check. Case 22 then continues the request chain.
     */
    private void requestBandData() {
        try {
            Message message = Message.obtain();
            message.what = -1;
            message.replyTo = messenger;
            bandManager.getBandMessenger().send(message);
            Message goalMessage = Message.obtain();
            goalMessage.what = 9;
            bandManager.getBandMessenger().send(goalMessage);
            Message hearRateMessage = Message.obtain();
            hearRateMessage.what = 22;
            bandManager.getBandMessenger().send(hearRateMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share dialog with the logo image and a share page address built from the user id
     * and today's date. It then uploads the current steps, calories and distance under today's
     * date when the network is up.
     */
    private void shareSteps() {
        final String imagePath = new File(FileUtil.getStorageDir(activity) + "pic/", "logo.png").getAbsolutePath();
        final String timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        String url = "http://www.sport.example/vrbicycle/webapp/share/step_share.html?userId=" + application.getCurrentUserId() + "&date=" + timeStr;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.share_step));
        oks.setSite(getString(R.string.app_name));
        oks.setImagePath(imagePath);
        oks.setText(getString(R.string.share_text));
        oks.setUrl(url);
        oks.setSiteUrl(url);
        oks.setTitleUrl(url);
        oks.show(activity);
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // With no step data yet, an all-zero stepInfo is stored in the field and uploaded, and
            // later sensor events reuse it.
            if (stepInfo == null) {
                stepInfo = new BandStepInfo();
                stepInfo.setSteps(0);
                stepInfo.setDistance(0);
                stepInfo.setCalories(0);
            }
            String distanceStr = new BigDecimal(stepInfo.getDistance() / 1000f).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            final List<Object> params = new ArrayList<>(5);
            params.add(application.getCurrentUserId());
            params.add(stepInfo.getSteps());
            params.add(stepInfo.getCalories());
            params.add(distanceStr);
            params.add(timeStr);

            requestDefault(219, params);
        }
    }
}
