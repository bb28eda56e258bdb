// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no
// registry serves: what LocationClient asks for. The mode picks the Android location providers;
// an address or place list makes it ask the Geocoder too; disableCache(true) waits for a fresh
// fix. Coordinates are Android's (WGS84) whatever setCoorType names, and the settings for a
// location description, GPS and priority change nothing here.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Any location provider that is on. */
        Hight_Accuracy,
        /** GPS alone. */
        Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress;
    boolean needPoiList;
    boolean noCache;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    /** "all" asks for the address. */
    public void setAddrType(String addrType) {
        needAddress = "all".equals(addrType);
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoiList = need;
    }

    public void disableCache(boolean disable) {
        noCache = disable;
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setPriority(int priority) {
    }
}
