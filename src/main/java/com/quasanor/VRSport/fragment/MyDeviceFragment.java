/*
 * Configures a custom sport device from a name and a perimeter in centimetres, picked on a ruler
 * wheel running from 60 to 200. refreshTitle loads the saved name and perimeter from the default
 * SharedPreferences into the views. Confirming stores them with device type 5, sets
 * BaseApplication.levelFactor from the perimeter, and opens BTConnectFragment with that device
 * type. The four other rows open HomeFragment on a chosen tab by setting HomeFragment.pendingTab
 * first.
 */
package com.quasanor.VRSport.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.view.RxRulerWheelView;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义设备
 */

public class MyDeviceFragment extends BaseFragment implements View.OnClickListener {

    private RxRulerWheelView wheelView;
    private EditText deviceNameInput;

    private SharedPreferences preferences;
    /**
     * Perimeter in cm, set only from the wheel's selection callback as position + 60.
     */
    private int selectedPerimeter;

    @Override
    public String getTitle() {
        return getString(R.string.my_device);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_device;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);

        wheelView = (RxRulerWheelView) findView(R.id.wheel_view);
        deviceNameInput = (EditText) findView(R.id.edit_text_device_name);
        Button confirmBtn = (Button) findView(R.id.btn_confirm);

        RelativeLayout discoveryLayout = (RelativeLayout) findView(R.id.ly_discovery);
        RelativeLayout sceneLayout = (RelativeLayout) findView(R.id.ly_scene);
        RelativeLayout sportLayout = (RelativeLayout) findView(R.id.ly_sport);
        RelativeLayout dynamicLayout = (RelativeLayout) findView(R.id.ly_dynamic);
        confirmBtn.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
        sceneLayout.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);

        // Wheel entries run from 60 to 200 in steps of 1, which makes 141 items. Because i is a
        // float the labels read "60.0", and so on. Position p stands for p + 60 cm.
        List<String> items = new ArrayList<>(140);
        for (float i = 60; i <= 200; i++) {
            items.add(String.valueOf(i));
        }
        wheelView.setItems(items);
        wheelView.setOnWheelItemSelectedListener(new RxRulerWheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanging(RxRulerWheelView rulerWheelView, int position) {

            }

            @Override
            public void onWheelItemSelected(RxRulerWheelView rulerWheelView, int position) {
                // Example: position 5 gives 65 cm.
                selectedPerimeter = position + 60;
            }
        });
        wheelView.setAdditionCenterMark("cm");

        // These prefs are read by refreshTitle and written by the confirm button.
        preferences = getDefaultPrefs();
    }

    @Override
    public void refreshTitle() {
        String deviceName = preferences.getString("customDeviceName", "");
        // With no saved name, a hint is shown instead of text so the field stays empty.
        if (deviceName.equals("")) {
            deviceNameInput.setHint(activity.getString(R.string.please_input_name));
        } else {
            deviceNameInput.setText(deviceName);
        }

        // 65 cm is the fallback. The wheel index is perimeter - 60, so 65 selects position 5.
        int perimeter = preferences.getInt("customDevicePerimeter", 65);
        wheelView.setCurrentPosition(perimeter - 60);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_discovery:
                // pendingTab is set before the start call so HomeFragment can open on that tab: 0
                // for discovery, 1 for dynamic, 2 for sport, 3 for scene.
                HomeFragment.pendingTab = 0;
                activity.startFragment(HomeFragment.class);
                break;
            case R.id.ly_dynamic:
                HomeFragment.pendingTab = 1;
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
            case R.id.btn_confirm:
                SharedPreferences.Editor edit = preferences.edit();
                String deviceName = deviceNameInput.getText().toString();
                // An empty name leaves any saved name unchanged, while the perimeter and device
                // type are always written.
                if (!TextUtils.isEmpty(deviceName)) {
                    edit.putString("customDeviceName", deviceName);
                }
                edit.putInt("customDevicePerimeter", selectedPerimeter);
                edit.putInt("sportDeviceType", 5);
                edit.apply();
                // Example: 65 cm gives 65 / 100 * 4 = 2.6. The 100f forces float division, so
                // values between whole numbers are kept.
                BaseApplication.levelFactor = selectedPerimeter / 100f * 4;
                Bundle bundle = new Bundle();
                // Passes the same device type 5 that was just saved on to the connect screen.
                bundle.putByte("deviceType",(byte)5);
                activity.startFragmentWithArgs(BTConnectFragment.class,bundle);
                break;
        }
    }
}
