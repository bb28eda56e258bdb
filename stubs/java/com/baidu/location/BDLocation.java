// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry
// serves: one fix from LocationClient, with the address and nearby places that Android's
// Geocoder gives for it. An empty one (no address, no places) reports a failed fix.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String addrStr;
    private String province;
    private String city;
    private String district;
    private List<Poi> poiList;

    BDLocation() {
    }

    /** A fix, with the address of the nearest place and the names of all as nearby places. */
    BDLocation(Location fix, List<Address> places, boolean needAddress, boolean needPoiList) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        if (needAddress && !places.isEmpty()) {
            Address nearest = places.get(0);
            addrStr = nearest.getMaxAddressLineIndex() >= 0 ? nearest.getAddressLine(0) : null;
            province = nearest.getAdminArea();
            city = nearest.getLocality();
            district = nearest.getSubLocality();
        }
        if (needPoiList && !places.isEmpty()) {
            poiList = new ArrayList<>();
            for (Address place : places) {
                if (SDKInitializer.placeName(place) != null) {
                    poiList.add(new Poi(SDKInitializer.placeName(place)));
                }
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
