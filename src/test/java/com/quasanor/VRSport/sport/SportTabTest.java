/*
 * Drives the Sport tab of the home screen under Robolectric: the three-step guide shown on first
 * open, the tab's links to other screens and tabs, a workout session fed by a simulated band, and
 * that band dropping out mid-session. Each test uses its own phone number, and the band tests pair
 * through pairBand before pressing start. Scheduled work is let run with Peers.idle, and dialogs
 * are read back with ShadowDialog.getLatestDialog.
 */
package com.quasanor.VRSport.sport;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.view.View;

import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.WatchFragment;
import com.quasanor.VRSport.fragment.health.HealthFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SportTabTest extends SportCase {

    @Test
    public void firstOpenShowsGuideOnce() {
        // loginAs and not home(), because home() stores the preference value that marks the guide
        // as seen.
        MainActivity main = loginAs("13800000011", "secret1");
        assertNotNull(watch(main));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        click(guide.findViewById(R.id.img_i_know1));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.img_step_bg2).getVisibility());
        click(guide.findViewById(R.id.img_i_know2));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.img_step_bg3).getVisibility());
        click(guide.findViewById(R.id.img_i_know3));
        assertFalse(guide.isShowing());
        // After the last step the preference holds false, the same value home() writes for a user
        // who has seen the guide.
        assertFalse(prefs().getBoolean("hasShowWatchGuide", true));
    }

    @Test
    public void quickLinks() {
        MainActivity main = home("13800000012");
        View sport = watch(main).getView();
        click(sport.findViewById(R.id.img_health));
        assertTrue(main.getCurrentFragment() instanceof HealthFragment);
        main.goBack();
        click(sport.findViewById(R.id.img_device_type));
        assertTrue(main.getCurrentFragment() instanceof DeviceChooseFragment);
        // This link returns to Home and moves it to tab 1; tabs() casts the current fragment to
        // HomeFragment, so it would throw if Home were not current.
        click(main.getCurrentFragment().getView().findViewById(R.id.ly_dynamic)); // the device choice's tab links
        Peers.idle(100);
        assertEquals(1, tabs(main).getCurrentTab());
        tabs(main).setCurrentTab(2);
        Peers.idle(100);
        click(sport.findViewById(R.id.img_game)); // no click case: stays
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        click(sport.findViewById(R.id.img_real_scene));
        Peers.idle(100);
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        assertEquals(3, tabs(main).getCurrentTab());
        // with nothing connected, start leads to the device choice
        tabs(main).setCurrentTab(2);
        Peers.idle(100);
        click(sport.findViewById(R.id.img_scan_or_start));
        assertTrue(main.getCurrentFragment() instanceof DeviceChooseFragment);
    }

    @Test
    public void bandSessionShowsHeartRateStepsAndCalories() {
        MainActivity main = home("13800000013");
        FitBand band = new FitBand("FIT-13", "AA:BB:CC:DD:EE:13", 70);
        pairBand(main, band);
        View sport = watch(main).getView();
        assertEquals(app.getString(R.string.start), DeviceTest.text(sport, R.id.tv_scan_or_start));
        click(sport.findViewById(R.id.img_scan_or_start));
        assertEquals(View.VISIBLE, sport.findViewById(R.id.cl_end).getVisibility());
        assertEquals(View.GONE, sport.findViewById(R.id.cl_scan_or_start).getVisibility());
        band.steps(1000, 700, 40); // baseline
        band.heartRate(96);
        Peers.idle(2000);
        // This second reading is what the screen shows: steps as the band's running total, 1100
        // and not 100, and calories as the rise since the baseline, 46 - 40 = 6.0.
        band.steps(1100, 770, 46);
        assertEquals("96", DeviceTest.text(sport, R.id.tv_heart_rate));
        assertEquals("1100", DeviceTest.text(sport, R.id.tv_mileage)); // steps in band mode
        assertEquals("6.0", DeviceTest.text(sport, R.id.tv_consume));
        assertEquals("00:00:03", DeviceTest.text(sport, R.id.tv_time_count));
        Peers.idle(60000); // seconds carry into minutes
        // The pattern accepts 62 or 63 seconds, about 3 + 60, leaving a second of slack for when
        // the clock ticks.
        assertTrue(DeviceTest.text(sport, R.id.tv_time_count).matches("00:01:0[23]"));

        click(sport.findViewById(R.id.cl_end));
        assertEquals(View.VISIBLE, sport.findViewById(R.id.cl_scan_or_start).getVisibility());
        assertEquals("0", DeviceTest.text(sport, R.id.tv_heart_rate));
        assertEquals("0", DeviceTest.text(sport, R.id.tv_consume));
        // the band gives no distance: the session is too short to record
        Peers.idle(500);
        // records gives null when no row is kept, so null means the ended session was not saved.
        assertNull(records(app));
    }

    @Test
    public void bandLostMidSessionAsksToReconnect() {
        MainActivity main = home("13800000014");
        FitBand band = new FitBand("FIT-14", "AA:BB:CC:DD:EE:14", 70);
        pairBand(main, band);
        View sport = watch(main).getView();
        click(sport.findViewById(R.id.img_scan_or_start));
        Peers.idle(2000);
        // Robolectric's shadow of the band's GATT hands back the app's callback, so the test
        // reports the disconnect as the system would.
        shadowOf(band.gatt).getGattCallback().onConnectionStateChange(band.gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        Peers.idle(100);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.bluetooth_disconnect_connect), DeviceTest.text(lost.getWindow().getDecorView(), R.id.tv_text));
        // Read once the loss dialog is up, so an equal reading 5 s later shows the timer stopped
        // on the disconnect.
        String stopped = DeviceTest.text(sport, R.id.tv_time_count);
        Peers.idle(5000); // the clock stopped
        assertEquals(stopped, DeviceTest.text(sport, R.id.tv_time_count));
        // Confirming the reconnect prompt leads to the device choice, as start does with nothing
        // connected in quickLinks.
        click(lost.findViewById(R.id.ly_confirm));
        assertTrue(main.getCurrentFragment() instanceof DeviceChooseFragment);
    }
}
