// Stand-in for the Baidu map SDK's SuggestionSearch (com.baidu.mapapi.search.sug), which no
// registry serves: suggests the names of the places that match a text in a city, found with
// Android's Geocoder (see SDKInitializer).
package com.baidu.mapapi.search.sug;

import android.location.Address;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX_SUGGESTIONS = 10;

    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        SDKInitializer.findPlaces(SDKInitializer.inCity(option.keyword, option.city), MAX_SUGGESTIONS,
                new SDKInitializer.PlacesCallback() {
                    @Override
                    public void onPlaces(List<Address> places) {
                        List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();
                        for (Address place : places) {
                            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                            info.key = SDKInitializer.placeName(place);
                            suggestions.add(info);
                        }
                        if (listener != null) {
                            listener.onGetSuggestionResult(new SuggestionResult(suggestions));
                        }
                    }
                });
    }

    /** Later results are dropped. */
    public void destroy() {
        listener = null;
    }
}
