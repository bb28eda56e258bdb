/*
 * Holds app-wide state for the current user and the connected device in plain fields, read and
 * written through getters and setters, and starts the push, BLE, map and Mob SDKs when the process
 * is created. onCreate must run before getBleClient returns a client and before userId reflects
 * the saved preference. getComponent hands out one lazily built ApiParser. setSportLevel also
 * updates the static levelFactor, which every caller shares.
 */
package com.quasanor.VRSport.application;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.caltenex.ble.BleClient;
import com.solrolin.framework.ApiProvider;
import com.solrolin.framework.BaseApplicationImpl;
import com.mob.MobSDK;

/**
 * 应用模块
 */
public class BaseApplication extends BaseApplicationImpl {
	private ApiParser delegate;
	private BleClient bleClient;
	/**
	 * Stays -1 until setBandType is called.
	 */
	private int bandType = -1;//手环类型
	private String userId;//用户id
	/**
	 * Stays -1 until setConnectState is called.
	 */
	private int connectState = -1;
	private String nickName, avatarUrl;
	private String deviceAddress, deviceName;
	private byte sportLevel;
	/**
	 * Static, so the value set by the latest setSportLevel call is visible without an instance;
	 * the default 5 matches levels 0 and 4.
	 */
	public static float levelFactor = 5;
	
	@Override
	public ApiProvider getComponent() {
		// Built on the first call and returned unchanged on every later call.
		if (delegate == null) {
			delegate = new ApiParser();
		}
		return delegate;
	}
	
	public void setSportLevel(byte level) {
		// Levels 0 to 4 map to 5, 4.5, 4, 2.5 and 5; any other value, say 7, leaves levelFactor as
		// it was while sportLevel still becomes 7.
		switch (level) {
		case 0:
			levelFactor = 5;
			break;
		case 1:
			levelFactor = 4.5f;
			break;
		case 2:
			levelFactor = 4f;
			break;
		case 3:
			levelFactor = 2.5f;
			break;
		case 4:
			levelFactor = 5;
			break;
		default:
			break;
		}
		sportLevel = level;
	}

	public void setBandType(int type){
		bandType=type;
	}

	public void setUserId( String userId) {
		this.userId = userId;
	}

	public String getCurrentUserId() {
		return userId;
	}

	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public byte getSportLevel() {
		return sportLevel;
	}

	public void setNickName(String nickname) {
		this.nickName = nickname;
	}

	public int getBandType(){
		return bandType;
	}

	public void setDeviceAddress(String address) {
		this.deviceAddress = address;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setDeviceName(String name) {
		this.deviceName = name;
	}

	public String getNickName() {
		return nickName;
	}

	public int getConnectState(){
		return connectState;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public BleClient getBleClient() {
		return bleClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
        JPushInterface.init(this);     		// 初始化 JPush
        // Limits JPush to keeping the three most recent notifications.
        JPushInterface.setLatestNotificationNumber(this, 3);
		// Restored from the private preferences file named after the package; with no saved value
		// userId becomes the empty string, not null.
		userId = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("userId", "");
		bleClient = BleClient.create(this);
		SDKInitializer.initialize(this);
		MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
	}
}
