// Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi), which no registry
// serves: finds the places that match a keyword in a city with Android's Geocoder (see
// SDKInitializer) and hands one page of them to the listener.
package com.baidu.mapapi.search.poi;

import android.location.Address;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    /** The most places one search looks at, over all its pages. */
    private static final int MAX_RESULTS = 50;

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        final int capacity = Math.max(1, option.pageCapacity);
        final int page = option.pageNum;
        SDKInitializer.findPlaces(SDKInitializer.inCity(option.keyword, option.city), MAX_RESULTS,
                new SDKInitializer.PlacesCallback() {
                    @Override
                    public void onPlaces(List<Address> places) {
                        List<PoiInfo> all = new ArrayList<>();
                        for (Address place : places) {
                            PoiInfo poi = new PoiInfo();
                            poi.name = SDKInitializer.placeName(place);
                            if (place.hasLatitude() && place.hasLongitude()) {
                                poi.location = new LatLng(place.getLatitude(), place.getLongitude());
                            }
                            all.add(poi);
                        }
                        int from = page * capacity;
                        List<PoiInfo> pageList = from < all.size()
                                ? new ArrayList<>(all.subList(from, Math.min(all.size(), from + capacity))) : null;
                        if (listener != null) {
                            listener.onGetPoiResult(new PoiResult(pageList, (all.size() + capacity - 1) / capacity));
                        }
                    }
                });
    }

    /** Later results are dropped. */
    public void destroy() {
        listener = null;
    }
}
