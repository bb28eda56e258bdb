package com.quasanor.VRSport.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.SDKInitializer;
import com.quasanor.VRSport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;

public class LocationTest extends AppTestCase {

    @Test
    public void mainShellStoresTheLocationFixOnceAProviderIsOn() {
        startApp();
        ShadowLooper.idleMainLooper();
        assertFalse("no provider, no fix", prefs().contains("longitude"));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13);
        fix.setLongitude(113.26);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        SDKInitializer.initialize(app);
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "1 Tianhe Road, Guangzhou");
        place.setLatitude(23.13);
        place.setLongitude(113.26);
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(place));

        startApp();
        waitFor(() -> prefs().contains("address"));
        assertEquals("1 Tianhe Road, Guangzhou", prefs().getString("address", ""));
        assertEquals("113.26", prefs().getString("longitude", ""));
        assertEquals("23.13", prefs().getString("latitude", ""));
    }
}
