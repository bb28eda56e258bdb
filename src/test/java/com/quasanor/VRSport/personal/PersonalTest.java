/*
 * Covers the personal centre reached from the fifth home tab. After login it shows the nickname,
 * growth, riding total and unread count. The shop entry leaves the app through a view intent.
 * Without a network the centre falls back to the level and growth cached in preferences, while the
 * band row follows local connection broadcasts. more and text are shared with the other tests in
 * this package.
 */
package com.quasanor.VRSport.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.PersonalFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PersonalTest extends AppTestCase {

    /** Home › More: the personal centre the user sees. */
    static PersonalFragment more(MainActivity main) {
        MyFragmentTabHost tabs = ((HomeFragment) main.getCurrentFragment()).getView().findViewById(android.R.id.tabhost);
        // The fragment and its view exist only after the tab switch is processed, so the wait
        // covers both before the cast.
        tabs.setCurrentTab(4);
        waitFor(() -> tabs.getFragment("更多") != null && tabs.getFragment("更多").getView() != null);
        return (PersonalFragment) tabs.getFragment("更多");
    }

    /**
     * FileProvider caches each authority's roots in a static map, which outlives a test; each test
     * has its own storage folders, so the cache is emptied first.
     */
    static void freshFileProvider() throws ReflectiveOperationException {
        // The field is private, so reflection opens it, and because it is static it is read with
        // get(null).
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Fails with a ClassCastException if the id names a view that is not a TextView, and with a
     * NullPointerException if no such view exists.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void personalCentreShowsProfileGrowthRidingAndUnreadCount() {
        MainActivity main = loginAs("13800000001", "secret1");
        PersonalFragment personal = more(main);
        View v = personal.getView();
        // The growth text is filled once the profile data arrives, and the opening parenthesis
        // marks that moment.
        waitFor(() -> text(v, R.id.tv_growth).startsWith("("));
        assertEquals("13800000001", text(v, R.id.tv_nickname));
        assertEquals("(0/100)", text(v, R.id.tv_growth));
        assertEquals("0.0", text(v, R.id.tv_total_riding));
        // The badge appears only after the count arrives, and a fresh account starts with one
        // unread message.
        waitFor(() -> v.findViewById(R.id.ly_msg_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(v, R.id.tv_msg_count));
        assertEquals(1, prefs().getInt("noReadMessageCount", 0));
    }

    @Test
    public void shoppingOpensTheShopInTheBrowser() {
        MainActivity main = loginAs("13800000001", "secret1");
        click(more(main).getView().findViewById(R.id.ly_shopping));
        // The shop opens as an ACTION_VIEW intent to an external host rather than as a screen of
        // the app.
        Intent shop = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("shop.m.taobao.com", shop.getData().getHost());
    }

    @Test
    public void offlineCentreShowsTheCachedLevelAndDeviceRowsFollowBroadcasts() {
        MainActivity main = loginAs("13800000001", "secret1");
        // The cached level and growth are committed synchronously and the network is removed
        // before the centre is built, so it must show these values: 40 of 200.
        prefs().edit().putInt("levelId", 12).putInt("currentGrowth", 40).putInt("countGrowth", 200).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View v = more(main).getView();
        assertEquals("(40/200)", text(v, R.id.tv_growth));
        // Level 12 is shown with the gold crown drawable.
        assertEquals(R.drawable.personal_crown_gold, shadowOf(((ImageView) v.findViewById(R.id.img_crown)).getDrawable()).getCreatedFromResId());

        // One base intent carries the connected flag and the band name. Each step sends a copy
        // that adds or overrides extras.
        Intent band = new Intent("com.quasanor.VRSport.action.BandConnect").putExtra("isConnect", true).putExtra("btName", "FIT-01");
        // A battery of 20 yields the text "20%", the low-level colour and the battery20 icon.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(band).putExtra("battery", 20));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ly_band).getVisibility());
        assertEquals("FIT-01", text(v, R.id.tv_band_name));
        assertEquals("20%", text(v, R.id.tv_band_percent));
        assertEquals(app.getColor(R.color.battery_level_less), ((TextView) v.findViewById(R.id.tv_band_percent)).getCurrentTextColor());
        assertEquals(R.drawable.battery20, shadowOf(((ImageView) v.findViewById(R.id.img_band_battery)).getDrawable()).getCreatedFromResId());
        // A connected broadcast without a battery extra hides the battery icon but keeps the band
        // row.
        LocalBroadcastManager.getInstance(app).sendBroadcast(band);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.img_band_battery).getVisibility());
        // A disconnect hides the whole band row.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(band).putExtra("isConnect", false));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, v.findViewById(R.id.ly_band).getVisibility());
    }
}
