/*
 * Shows and edits the settings of a connected band, keeping each choice both on the band and in
 * the "bandConfigure" preferences. initViews loads the stored values into the labels and switch
 * icons. onClick then sends each change to the band as a Message through the BandManager messenger
 * and saves it. Screen orientation, time format and wearing hand are chosen in a two-item picker
 * dialog, which applies the choice only on confirm. A local broadcast receiver, registered in
 * initViews and unregistered in onDestroy, updates the connection label and closes whatever dialog
 * is open.
 */
package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.util.BandManager;
import com.solrolin.framework.BaseFragment;

/**
 * 手环设置
 */

public class BandSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Row for the wearing-hand setting; refreshTitle hides it while the connected band reports
     * device type 2, and onClick listens on the whole row.
     */
    private RelativeLayout adornHabitLayout;
    private TextView orientationView, alarmClockView, findBandView, timeFormatView, adornHabitView, weatherInfoView, stateView;
    private ImageView lightScreenView, sedentaryView, heartRateView;
    /**
     * Whether a find-band request is running; only device type 2 uses it, to alternate between the
     * start code 4 and the stop code 5. It lives only in this fragment and is not saved.
     */
    private boolean finding;
    /**
     * One field for both the picker and the progress dialog, so whichever was shown last is the
     * one that ConnectReceiver and the picker buttons dismiss.
     */
    private Dialog dialog;
    private ConnectReceiver connectReceiver;
    private BandManager bandManager;
    private SharedPreferences sharedPrefs;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cached copies of the stored settings: the switches hold 0 (off) or 1 (on), timeFormat and
     * adornHabit hold the picker index, and bandOrientation holds 1 or 3.
     */
    private int bandOrientation, timeFormat, adornHabit, lightScreen, sedentary, heartRate;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        // BandManager is a shared instance, so the connection state and messenger it returns are
        // the same ones other screens use.
        bandManager = BandManager.getInstance();
        // 注册连接广播
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Registered before any view is read so that a connection change arriving during setup
        // still updates the label; it is balanced by the unregister in onDestroy.
        connectReceiver = new ConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quasanor.VRSport.action.BandConnect");
        localBroadcastManager.registerReceiver(connectReceiver, intentFilter);

        orientationView = (TextView) findView(R.id.tv_orientation);
        alarmClockView = (TextView) findView(R.id.tv_alarm_clock);
        findBandView = (TextView) findView(R.id.tv_find_band);
        timeFormatView = (TextView) findView(R.id.tv_time_format);
        adornHabitView = (TextView) findView(R.id.tv_adorn_habit);
        weatherInfoView = (TextView) findView(R.id.tv_weather_info);
        stateView = (TextView) findView(R.id.tv_state);

        lightScreenView = (ImageView) findView(R.id.img_light_screen);
        sedentaryView = (ImageView) findView(R.id.img_sedentary);
        heartRateView = (ImageView) findView(R.id.img_heart_rate);
        adornHabitLayout = (RelativeLayout) findView(R.id.ly_adorn_habit);

        lightScreenView.setOnClickListener(this);
        sedentaryView.setOnClickListener(this);
        heartRateView.setOnClickListener(this);
        adornHabitLayout.setOnClickListener(this);

        RelativeLayout orientationLayout = (RelativeLayout) findView(R.id.ly_orientation);
        RelativeLayout messagePushLayout = (RelativeLayout) findView(R.id.ly_message_push);
        RelativeLayout alarmClockLayout = (RelativeLayout) findView(R.id.ly_alarm_clock);
        RelativeLayout findBandLayout = (RelativeLayout) findView(R.id.ly_find_band);
        RelativeLayout timeFormatLayout = (RelativeLayout) findView(R.id.ly_time_format);
        RelativeLayout weatherInfoLayout = (RelativeLayout) findView(R.id.ly_weather_info);
        RelativeLayout firmwareLayout = (RelativeLayout) findView(R.id.ly_firmware);
        RelativeLayout disconnectLayout =(RelativeLayout) findView(R.id.ly_disconnect);

        orientationLayout.setOnClickListener(this);
        messagePushLayout.setOnClickListener(this);
        alarmClockLayout.setOnClickListener(this);
        findBandLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        weatherInfoLayout.setOnClickListener(this);
        firmwareLayout.setOnClickListener(this);
        disconnectLayout.setOnClickListener(this);

        // Every key read here is written back by onClick or by the picker dialog, so the defaults
        // below apply only until the user first changes a setting.
        sharedPrefs = getSharedPrefs("bandConfigure");
        // 屏幕方向: 1 竖屏, 3 横屏
        bandOrientation = sharedPrefs.getInt("bandOrientation", 1);
        // Time format default 1 shows the 24-hour label; wearing hand default 0 shows left hand.
        timeFormat = sharedPrefs.getInt("bandTimeFormat", 1);
        adornHabit = sharedPrefs.getInt("bandAdornHabit", 0);
        lightScreen = sharedPrefs.getInt("bandLightScreen", 1);
        sedentary = sharedPrefs.getInt("bandSedentary", 0);
        heartRate = sharedPrefs.getInt("bandHeartRate", 1);

        // Any stored orientation other than 1 is shown as horizontal, which matches the 3 the
        // picker stores for that choice.
        orientationView.setText(getString(bandOrientation == 1 ? R.string.vertical_screen : R.string.horizontal_screen));
        timeFormatView.setText(getString(timeFormat == 0 ? R.string.twelve_hour : R.string.twenty_hour));
        adornHabitView.setText(getString(adornHabit == 0 ? R.string.left_hand : R.string.right_hand));

        // Switch icons follow the 0/1 rule: 0 shows the off image and any other value shows the
        // yellow on image.
        lightScreenView.setImageResource(lightScreen == 0 ? R.drawable.tag_switch_off : R.drawable.tag_switch_on_yellow);
        sedentaryView.setImageResource(sedentary == 0 ? R.drawable.tag_switch_off : R.drawable.tag_switch_on_yellow);
        heartRateView.setImageResource(heartRate == 0 ? R.drawable.tag_switch_off : R.drawable.tag_switch_on_yellow);
    }

    @Override
    public String getTitle() {
        return getString(R.string.band_setting);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_band_setting;
    }

    @Override
    public void refreshTitle() {
        // Runs when the title is refreshed, so the label and the wearing-hand row track the band
        // each time the fragment is shown. When the band is disconnected the row keeps whatever
        // visibility it had.
        if (bandManager.isBandConnected()) {
            stateView.setText(getString(R.string.has_connect));
            adornHabitLayout.setVisibility(bandManager.getDeviceType() == 2 ? View.GONE : View.VISIBLE);
        } else {
            stateView.setText(getString(R.string.has_disconnect));
        }
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {

        // The disconnect row is handled first because it must work in both states: when connected
        // it disconnects, otherwise it opens the connection screen.
        if (v.getId() == R.id.ly_disconnect) {
            if (bandManager.isBandConnected()) {
                showProgressDialog(getString(R.string.disconnecting));
                // The progress dialog stays open and cannot be closed by touching outside it;
                // ConnectReceiver dismisses it when the connection broadcast arrives.
                Message msg = Message.obtain();
                // A send failure is only logged; the band service disconnects on -3.
                msg.what = -3;
                try {
                    bandManager.getBandMessenger().send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Opens BTConnectFragment with device type 6 in its arguments.
                Bundle bundle = new Bundle();
                bundle.putByte("deviceType", (byte) 6);
                activity.startFragmentWithArgs(BTConnectFragment.class, bundle);
            }
            return;
        }

        // Every other control needs a live band, so while disconnected a toast is shown and
        // nothing is saved or sent.
        if (!bandManager.isBandConnected()) {
            showToast(getString(R.string.band_not_connect));
            return;
        }

        // Shared by the three switch cases; each takes a fresh editor and applies it at once.
        SharedPreferences.Editor editor;
        switch (v.getId()) {
            case R.id.ly_orientation:
                // 屏幕方向
                showPickerDialog((byte) 0);
                break;
            case R.id.ly_find_band:
                // 查找手环
                try {
                    // Device type 2 gets a start/stop toggle; for example, a first tap sends 4 and
                    // shows the finding text, and a second tap sends 5 and clears the label.
                    if (bandManager.getDeviceType() == 2) {
                        if (finding) {
                            finding = false;
                            Message btMessage = Message.obtain();
                            btMessage.what = 5;
                            bandManager.getBandMessenger().send(btMessage);
                            findBandView.setText("");
                        } else {
                            finding = true;
                            Message btMessage = Message.obtain();
                            btMessage.what = 4;
                            bandManager.getBandMessenger().send(btMessage);
                            findBandView.setText(getString(R.string.finding_band));
                        }
                    } else {
                        // Other device types have no stop step: each tap sends 4 again and shows
                        // that the request was sent.
                        Message btMessage = Message.obtain();
                        btMessage.what = 4;
                        bandManager.getBandMessenger().send(btMessage);
                        findBandView.setText(getString(R.string.find_band_has_send));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ly_time_format:
                // 时间格式
                showPickerDialog((byte) 1);
                break;
            case R.id.ly_adorn_habit:
                // 佩戴习惯
                showPickerDialog((byte) 2);
                break;
            case R.id.img_light_screen:
                // 亮屏
                int band_type;
                // Flips the stored 0/1 value and the icon together, so lightScreen, the icon and
                // the value sent in arg1 always agree.
                if (lightScreen == 0) {
                    band_type = 1;
                    lightScreenView.setImageResource(R.drawable.tag_switch_on_yellow);
                } else {
                    band_type = 0;
                    lightScreenView.setImageResource(R.drawable.tag_switch_off);
                }
                // The new value is saved even when sending fails, because the RemoteException is
                // only printed; the stored value can then differ from the band.
                lightScreen = band_type;
                try {
                    Message btMessage = Message.obtain();
                    btMessage.what = 51;
                    btMessage.arg1 = lightScreen;
                    bandManager.getBandMessenger().send(btMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // apply() writes the preference asynchronously, so onClick returns without waiting
                // for storage.
                editor = sharedPrefs.edit();
                editor.putInt("bandLightScreen", lightScreen);
                editor.apply();
                break;
            case R.id.img_sedentary:
                // 久坐提醒
                int sedentary_band;
                // Same toggle rule as the screen-light switch, sent with code 56 and the new 0/1
                // value in arg1.
                if (sedentary == 0) {
                    sedentary_band = 1;
                    sedentaryView.setImageResource(R.drawable.tag_switch_on_yellow);
                } else {
                    sedentary_band = 0;
                    sedentaryView.setImageResource(R.drawable.tag_switch_off);
                }
                sedentary = sedentary_band;
                try {
                    Message btMessage = Message.obtain();
                    btMessage.what = 56;
                    btMessage.arg1 = sedentary;
                    bandManager.getBandMessenger().send(btMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                editor = sharedPrefs.edit();
                editor.putInt("bandSedentary", sedentary);
                editor.apply();
                break;
            case R.id.img_heart_rate:
                // 心率测量
                Message btMessage = Message.obtain();
                int messageInt;
                if (heartRate == 0) {
                    messageInt = 1;
                    heartRateView.setImageResource(R.drawable.tag_switch_on_yellow);
                    btMessage.what = 20;
                } else {
                    messageInt = 0;
                    heartRateView.setImageResource(R.drawable.tag_switch_off);
                    btMessage.what = 21;
                }
                // Stored as 1 after switching on and 0 after switching off, the same encoding
                // initViews reads to choose the icon.
                heartRate = messageInt;
                try {
                    bandManager.getBandMessenger().send(btMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                editor = sharedPrefs.edit();
                editor.putInt("bandHeartRate", heartRate);
                editor.apply();
                break;
        }
    }

    // type: 0 屏幕方向, 1 时间格式, 其他 佩戴习惯
    private void showPickerDialog(final byte type) {
        // Builds a new dialog on each call; the picker shows exactly two labels, indices 0 and 1,
        // chosen by type.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_number_picker, new LinearLayout(activity));

        TextView titleView = (TextView) dialogView.findViewById(R.id.tv_title);
        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
        // Stops the picker's text field from taking focus, so the value can only be changed by
        // scrolling and no keyboard opens.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String[] values;

        switch (type) {
            case 0:
                titleView.setText(getString(R.string.band_orientation_choose));
                // Index 0 is horizontal and index 1 is vertical; the confirm handler turns these
                // into 3 and 1.
                values = new String[]{getString(R.string.horizontal_screen), getString(R.string.vertical_screen)};
                break;
            case 1:
                titleView.setText(getString(R.string.time_format));
                values = new String[]{getString(R.string.twelve_hour), getString(R.string.twenty_hour)};
                break;
            default:
                titleView.setText(getString(R.string.adorn_habit));
                values = new String[]{getString(R.string.left_hand), getString(R.string.right_hand)};
                break;
        }
        // Labels are set before the range; max becomes values.length - 1, which is 1 for these
        // two-item arrays.
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirm changes state; cancel falls through to the dismiss below without
                // touching fields or preferences.
                if (v.getId() == R.id.tv_confirm) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    switch (type) {
                        case 0:
                            // Example: picking index 0 (horizontal) stores 3 and picking index 1
                            // (vertical) stores 1, the same values initViews reads back.
                            bandOrientation = picker.getValue() == 0 ? 3 : 1;
                            editor.putInt("bandOrientation", bandOrientation);
                            // Connection is checked again because the band can drop while the
                            // dialog is open; the choice is still saved and shown when it cannot
                            // be sent.
                            if (bandManager.isBandConnected()) {
                                try {
                                    Message btMessage = Message.obtain();
                                    btMessage.what = 41;
                                    btMessage.arg1 = bandOrientation;
                                    bandManager.getBandMessenger().send(btMessage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            orientationView.setText(getString(bandOrientation == 1 ? R.string.vertical_screen : R.string.horizontal_screen));
                            break;
                        case 1:
                            // The picker index is stored as is: 0 for the 12-hour format and 1 for
                            // the 24-hour format, sent with code 36.
                            timeFormat = picker.getValue();
                            editor.putInt("bandTimeFormat", timeFormat);
                            if (bandManager.isBandConnected()) {
                                try {
                                    Message btMessage = Message.obtain();
                                    btMessage.what = 36;
                                    btMessage.arg1 = timeFormat;
                                    bandManager.getBandMessenger().send(btMessage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            timeFormatView.setText(getString(timeFormat == 0 ? R.string.twelve_hour : R.string.twenty_hour));
                            break;
                        default:
                            // The picker index is stored as is: 0 for left hand and 1 for right
                            // hand, sent with code 46.
                            adornHabit = picker.getValue();
                            editor.putInt("bandAdornHabit", adornHabit);
                            if (bandManager.isBandConnected()) {
                                try {
                                    Message btMessage = Message.obtain();
                                    btMessage.what = 46;
                                    btMessage.arg1 = adornHabit;
                                    bandManager.getBandMessenger().send(btMessage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            adornHabitView.setText(getString(adornHabit == 0 ? R.string.left_hand : R.string.right_hand));
                            break;
                    }
                    // A single apply commits whichever key the case above wrote.
                    editor.apply();
                }
                // Reads the dialog field when the button is clicked. By then that field already
                // holds the dialog created later in this method.
                dialog.dismiss();
            }
        };

        TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(onClickListener);
        confirm.setOnClickListener(onClickListener);

        // Screen size in pixels, used below to size the dialog as a share of the screen.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        // Example: on a 1080 x 1920 screen the width is (int)(94 * 1080 / 100) = 1015 and the
        // height is (int)(36 * 1920 / 100) = 691.
        wl.width = (int) (94f * dm.widthPixels / 100f);
        wl.height = (int) (36f * dm.heightPixels / 100f);

        dialog.onWindowAttributesChanged(wl);
        // Touching outside closes the dialog like cancel, without saving.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showProgressDialog(String str) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView contentView = (TextView) dialogView.findViewById(R.id.tv_content);
        contentView.setText(str);

        // Replaces the dialog field, so ConnectReceiver dismisses this progress dialog when the
        // disconnect result arrives.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        // Sized to its content rather than to the screen, unlike the picker dialog.
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);
        // Outside touches are ignored so the dialog stays up until the connection broadcast closes
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Receives the "com.quasanor.VRSport.action.BandConnect" local broadcast registered in
     * initViews.
     */
    private class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses any open dialog first, even if the broadcast carries no extras.
            if (dialog != null) dialog.dismiss();
            if (intent.getExtras() == null) return;
            boolean isConnect = intent.getExtras().getBoolean("isConnect");
            // A missing "isConnect" extra reads as false, so the label then shows disconnected.
            stateView.setText(getString(isConnect ? R.string.has_connect : R.string.has_disconnect));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver so it no longer calls getString or touches the views after the
        // fragment is gone.
        super.onDestroy();
        // 销毁广播
        localBroadcastManager.unregisterReceiver(connectReceiver);
    }
}
