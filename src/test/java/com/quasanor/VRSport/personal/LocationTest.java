/*
 * Checks that starting the app stores a position in preferences only once a location fix exists.
 * The first start has no fix, so no longitude is saved. A fix with a reverse-geocoded address is
 * then supplied, and a second start saves the address, longitude and latitude as strings.
 */
package com.quasanor.VRSport.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Address;

import com.quasanor.VRSport.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

public class LocationTest extends AppTestCase {

    @Test
    public void mainShellStoresTheLocationFixOnceAProviderIsOn() {
        startApp();
        ShadowLooper.idleMainLooper();
        assertFalse("no provider, no fix", prefs().contains("longitude"));

        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "1 Tianhe Road, Guangzhou");
        place.setLatitude(23.13);
        place.setLongitude(113.26);
        locate(23.13, 113.26, place);

        startApp();
        // The save is not immediate after the second start, so the test polls until the address
        // key appears before reading all three values.
        waitFor(() -> prefs().contains("address"));
        assertEquals("1 Tianhe Road, Guangzhou", prefs().getString("address", ""));
        assertEquals("113.26", prefs().getString("longitude", ""));
        assertEquals("23.13", prefs().getString("latitude", ""));
    }
}
