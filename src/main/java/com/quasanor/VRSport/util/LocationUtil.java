/*
 * Wraps a Baidu LocationClient to get one location fix and deliver it as a LocationInfo. The
 * constructor sets options that ask for an address and a POI list in bd09ll coordinates, builds
 * the client and registers the private listener. startLocation stores the callback, sets
 * high-accuracy mode on the shared option and starts the client. The listener stops the client on
 * the first result and either fills a LocationInfo or reports failure, reading the client and
 * callback fields it shares with the outer class.
 */
package com.quasanor.VRSport.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.List;

/**
 * 该工具类为获取当前位置信息的封装类
 */
public class LocationUtil {

    private final String tag;
    private LocationClient client;
    private LocationClientOption option;
    /**
     * Each startLocation call replaces this, and the listener reads it when a result arrives.
     */
    private LocationCallback callback;

    /**
     * 该类为回调接口
     */
    public interface LocationCallback {
        /**
         * 定位成功时返回位置信息类
         */
        void onLocationReceived(LocationInfo locationInfo);

        /**
         * 定位失败
         */
        void onLocationFailed();
    }

    /**
     * 该类为数据传输类
     */
    public static class LocationInfo {
        private String address;
        /**
         * Longitude and latitude are stored as the text form of the SDK's double values.
         */
        private String longitude;
        private String latitude;
        private List<Poi> poiList;

        /**
         * Private, so only the listener can attach the SDK's POI list.
         */
        private void setPoiList(List<Poi> poiList) {
            this.poiList = poiList;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public List<Poi> getPoiList() {
            return poiList;
        }
    }

    /**
     * 该类为重写全局监听类，无需外部调用
     */
    private class BaiduLocationListener extends BDAbstractLocationListener {

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            // The second argument is the diagnostic type. Every listed type is logged, only type 9
            // also restarts the client, and unlisted types are ignored.
            switch (i1) {
                case 1:
                    Log.i(tag, "建议开启GPS");
                    break;
                case 2:
                    Log.i(tag, "建议开启WIFI");
                    break;
                case 3:
                    Log.w(tag, "网络异常！");
                    break;
                case 4:
                    Log.w(tag, "未获得定位权限！");
                    break;
                case 5:
                    Log.w(tag, "无法获取任何定位依据，建议开启GPS");
                    break;
                case 6:
                    Log.w(tag, "无法获取任何定位依据，建议开启WIFI或插入SIM卡");
                    break;
                case 7:
                    Log.w(tag, "飞行模式开启导致定位失败");
                    break;
                case 8:
                    Log.w(tag, "定位服务定位失败，百度的锅");
                    break;
                case 9:
                    Log.w(tag, "搞什么鬼，发生什么了？");
                    client.restart();
                    break;
            }
        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // The client is stopped first, so each start yields one delivered result.
            client.stop();
            if (callback == null) {
                Log.w(tag, "The get location callback is null!");
                return;
            } else {
                // The result counts as a failure only when both the address and the POI list are
                // missing; coordinates alone are not enough.
                if (bdLocation.getAddrStr() == null &&
                        bdLocation.getPoiList() == null) {
                    callback.onLocationFailed();
                } else {
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setAddress(bdLocation.getAddrStr());
                    locationInfo.setLongitude(String.valueOf(bdLocation.getLongitude()));
                    locationInfo.setLatitude(String.valueOf(bdLocation.getLatitude()));
                    locationInfo.setPoiList(bdLocation.getPoiList());
                    callback.onLocationReceived(locationInfo);
                }
            }
            // This is reached only when a callback was set, and it logs "null" when there is no
            // address.
            Log.i("Location", String.valueOf(bdLocation.getAddrStr()));
        }
    }

    /**
     * 开始获取位置信息，定位回调接口
     */
    public void startLocation(LocationCallback callback) {
        this.callback = callback;
        // The mode is changed on the same option object that was passed to the client in the
        // constructor.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.start();
    }

    /**
     * 参数：
     * @android.content.Context context 用于构造客户端对象
     */
    public LocationUtil(Context context) {
        tag = "LocationUtil";
        option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        option.setCoorType("bd09ll");
        // The first mode set is Device_Sensors, and startLocation later switches it to high
        // accuracy.
        option.setLocationMode(LocationClientOption.LocationMode.
                Device_Sensors);
        client = new LocationClient(context, option);
        client.registerLocationListener(new BaiduLocationListener());
    }
}
