package com.quasanor.VRSport.sport;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.fragment.WatchFragment;
import com.quasanor.VRSport.util.SQLiteManager;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Before;

import java.util.List;

/** A registered user with a completed profile on Home, with no device about. */
public abstract class SportCase extends AppTestCase {

    @Before
    public void noDevice() throws Exception {
        Peers.reset();
        Peers.adapter();
    }

    /** Registers, completes the profile (birthday, 60 kg, 170 cm) as the app does, logs in; guide seen. */
    MainActivity home(String phone) {
        prefs().edit().putBoolean("hasShowWatchGuide", false).commit();
        MainActivity main = startApp();
        register(main, phone, "secret1");
        assertTrue(call(main, 21, true, "", "", "", "", "1", 60f, 170f, 1, "", "", "1990-01-01", "1", "").isSuccess());
        LoginFragment login = (LoginFragment) main.getCurrentFragment();
        ((TextView) login.getView().findViewById(R.id.edit_text_name)).setText(phone);
        ((TextView) login.getView().findViewById(R.id.edit_text_pwd)).setText("secret1");
        click(login.getView().findViewById(R.id.img_login));
        waitFor(() -> main.getCurrentFragment() instanceof HomeFragment);
        return main;
    }

    /** Pairs the band as the Sport tab's band icon does (automatic scan), then returns to Home. */
    static void pairBand(MainActivity main, FitBand band) {
        click(watch(main).getView().findViewById(R.id.img_state_band));
        advertise(band.device);
        Peers.idle(3100);
        band.comeInRange();
        main.goBack();
        Peers.idle(100);
    }

    /** The sport records kept on the phone (null: none). */
    static List<ReportInfo> records(Context context) {
        SQLiteManager db = new SQLiteManager(context);
        db.openDatabase();
        List<ReportInfo> rows = db.getSportRecords();
        db.close();
        return rows;
    }

    /** The title bar's right control of the current screen. */
    static View titleRight(MainActivity main) {
        return (View) main.getCurrentFragment().getView().findViewById(R.id.right).getParent();
    }

    static MyFragmentTabHost tabs(MainActivity main) {
        return ((HomeFragment) main.getCurrentFragment()).getView().findViewById(android.R.id.tabhost);
    }

    static WatchFragment watch(MainActivity main) {
        return (WatchFragment) tabs(main).getFragment("运动");
    }
}
