// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves: after start, takes a fix from Android's LocationManager (the last known one, unless the
// option disables the cache, else the next one), looks up its address and nearby places with the
// Geocoder (see SDKInitializer) and hands the result to the listeners on the main thread, until
// stop. With no permission or no provider on, the listeners get a diagnostic and an empty result.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int MAX_PLACES = 10;

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates stop after the first fix, so each start gives one result here; the Baidu
            // client can instead keep locating at an interval set in its option.
            manager.removeUpdates(this);
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this(context, new LocationClientOption());
    }

    public LocationClient(Context context, LocationClientOption option) {
        SDKInitializer.initialize(context);
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.option = option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        for (String provider : manager.getProviders(true)) {
            boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
            if (gps || option.mode != LocationClientOption.LocationMode.Device_Sensors
                    && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            fail(5, "No location provider is on");
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location known = option.noCache ? null : manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                final Location fix = last;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        report(fix);
                    }
                });
            } else {
                for (String provider : providers) {
                    manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            fail(4, "No location permission");
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    public void restart() {
        stop();
        start();
    }

    private void report(final Location fix) {
        if (!started) {
            return;
        }
        if (!option.needAddress && !option.needPoiList) {
            deliver(new BDLocation(fix, new ArrayList<Address>(), false, false));
            return;
        }
        SDKInitializer.findPlaces(fix.getLatitude(), fix.getLongitude(), MAX_PLACES, new SDKInitializer.PlacesCallback() {
            @Override
            public void onPlaces(List<Address> places) {
                deliver(new BDLocation(fix, places, option.needAddress, option.needPoiList));
            }
        });
    }

    private void fail(final int diagnosticType, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (started && listener instanceof BDAbstractLocationListener) {
                        ((BDAbstractLocationListener) listener).onLocDiagnosticMessage(0, diagnosticType, message);
                    }
                }
                deliver(new BDLocation());
            }
        });
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
