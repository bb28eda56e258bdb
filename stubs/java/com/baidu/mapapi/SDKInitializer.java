// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi), which no registry serves. The
// Baidu location and search stand-ins do their work with Android's Geocoder: initialize makes
// the one Geocoder they share, which tests reach through getGeocoder.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SDKInitializer {
    /** Receives the places found for a name, on the main thread. */
    public interface PlacesCallback {
        void onPlaces(List<Address> places);
    }

    private static Context appContext;
    private static Geocoder geocoder;

    /** Makes the Geocoder, anew for each new application. */
    public static synchronized void initialize(Context context) {
        if (geocoder == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            geocoder = new Geocoder(appContext);
        }
    }

    public static synchronized Geocoder getGeocoder() {
        return geocoder;
    }

    /** Looks up the places that match a name and hands them (maybe none) to callback. */
    public static void findPlaces(String name, int max, PlacesCallback callback) {
        lookup(name, 0, 0, max, callback);
    }

    /** Looks up the places at a point, nearest first, and hands them (maybe none) to callback. */
    public static void findPlaces(double latitude, double longitude, int max, PlacesCallback callback) {
        lookup(null, latitude, longitude, max, callback);
    }

    /** A place's name: its feature name, else its first address line. */
    public static String placeName(Address place) {
        if (place.getFeatureName() != null || place.getMaxAddressLineIndex() < 0) {
            return place.getFeatureName();
        }
        return place.getAddressLine(0);
    }

    /** The name to look up for a keyword in a city (which may be empty or null). */
    public static String inCity(String keyword, String city) {
        return city == null || city.isEmpty() ? keyword : keyword + ", " + city;
    }

    private static void lookup(final String name, final double latitude, final double longitude,
                               final int max, final PlacesCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Geocoder coder = getGeocoder();
        if (coder == null || !Geocoder.isPresent()) {
            deliver(main, callback, null);
        } else if (Build.VERSION.SDK_INT >= 33) {
            Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> places) {
                    deliver(main, callback, places);
                }

                @Override
                public void onError(String message) {
                    deliver(main, callback, null);
                }
            };
            if (name != null) {
                coder.getFromLocationName(name, max, listener);
            } else {
                coder.getFromLocation(latitude, longitude, max, listener);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> places = null;
                    try {
                        places = name != null ? coder.getFromLocationName(name, max)
                                : coder.getFromLocation(latitude, longitude, max);
                    } catch (IOException ignored) {
                        // reported as no places
                    }
                    deliver(main, callback, places);
                }
            }).start();
        }
    }

    private static void deliver(Handler main, final PlacesCallback callback, List<Address> places) {
        final List<Address> result = places != null ? places : new ArrayList<Address>();
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onPlaces(result);
            }
        });
    }
}
