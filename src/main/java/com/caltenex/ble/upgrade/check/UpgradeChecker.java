/*
 * Asks a server whether a firmware upgrade is available and passes the result to an
 * UpgradeListener. checkUpgrade sends a fixed request and handles the reply in a callback.
 * parseUpgradeInfo turns the JSON reply into a FirmwareInfo, keeping the reply's "code" in the
 * version field. A code of 0 stores the firmware info and listener on the UpgradeManager singleton
 * and reports a DeviceInfo; any other result reports onConnected.
 */
package com.caltenex.ble.upgrade.check;

import android.text.TextUtils;

import com.caltenex.ble.http.HttpClient;
import com.caltenex.ble.http.callback.RequestCallback;
import com.caltenex.ble.util.Logger;
import com.caltenex.ble.util.NetworkUtil;
import com.caltenex.ble.conn.bean.DeviceInfo;
import com.caltenex.ble.upgrade.transfer.UpgradeManager;
import com.caltenex.ble.conn.listener.UpgradeListener;
import com.caltenex.ble.upgrade.model.FirmwareInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级包检测器。
 */

public class UpgradeChecker {
    /**
     * Lazily created single shared instance; the class holds no other state.
     */
    private static UpgradeChecker instance;

    private UpgradeChecker() {
    }

    /**
     * Creates the instance on the first call and returns the same object after that.
     */
    public static UpgradeChecker getInstance() {
        if (instance == null) {
            instance = new UpgradeChecker();
        }

        return instance;
    }

    /**
     * 检测升级包。
     */
    public void checkUpgrade(String url, final UpgradeListener listener) {
        // Returns without any callback when url is null or empty, or when the network is down, so
        // the listener is never notified in those cases. Beyond this check, url is not used.
        if (TextUtils.isEmpty(url) || !NetworkUtil.isNetworkAvailable()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", "111111");
        params.put("version","MOY-NM2-1.1.0");

        // The request always goes to a fixed endpoint with the parameters above, whatever url was
        // passed in.
        HttpClient.request("https://api.ble-vendor.example/iot/upgrade", params, new RequestCallback() {
            // Failures are only logged; the listener gets no callback.
            @Override
            public void onError(int errorType, String errorMessage) {
                Logger.log("errorMessage: " + errorMessage);
            }

            @Override
            public void onSuccess(Object response) {
                // Only String responses are handled; any other response type is ignored without
                // notifying the listener.
                if (response instanceof String) {
                    String responseStr = (String) response;
                    Logger.log("response: " + responseStr);

                    FirmwareInfo firmwareInfo = parseUpgradeInfo(responseStr);
                    // The version field holds the reply's "code", so 0 selects the upgrade path. A
                    // null (unparseable reply) or any non-zero code falls through to onConnected.
                    if ((firmwareInfo != null) && (firmwareInfo.getVersion() == 0)) {
                        DeviceInfo deviceInfo = new DeviceInfo(firmwareInfo.getFilePath(),
                                firmwareInfo.getDatPath());
                        //保存下载文件地址
                        UpgradeManager.getInstance().saveFirmwareInfo(firmwareInfo);
                        // The listener is handed to UpgradeManager before onDeviceInfo fires, so a
                        // listener that starts the transfer from that callback is already
                        // registered.
                        UpgradeManager.getInstance().setListener(listener);
                        listener.onDeviceInfo(deviceInfo);
                    } else {
                        listener.onConnected();
                    }
                }
            }
        });
    }

    /**
     * Returns null on malformed JSON or a missing key. For example, {"code":1} yields a
     * FirmwareInfo with version 1 and no paths.
     */
    private FirmwareInfo parseUpgradeInfo(String response) {
        FirmwareInfo firmwareInfo = new FirmwareInfo();

        try {
            JSONObject jsonObject = new JSONObject(response);

            int code = jsonObject.getInt("code");
            //检查版本返回状态
            firmwareInfo.setVersion(code);

            // Path fields are read only for code 0; getString throws if any of the four keys is
            // absent, which makes the whole parse return null.
            if (code == 0) {
                firmwareInfo.setFilePath(jsonObject.getString("version"));
                firmwareInfo.setHashPath(jsonObject.getString("md5"));
                firmwareInfo.setDatPath(jsonObject.getString("log"));
                firmwareInfo.setInitPath(jsonObject.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return firmwareInfo;
    }
}
