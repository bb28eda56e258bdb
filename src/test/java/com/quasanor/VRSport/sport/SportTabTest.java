package com.quasanor.VRSport.sport;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.WatchFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SportTabTest extends AppTestCase {

    static WatchFragment watch(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        return (WatchFragment) tabs.getFragment("运动");
    }

    @Test
    public void firstOpenShowsGuideOnce() {
        MainActivity main = loginAs("13800000011", "secret1");
        WatchFragment watch = watch(main);
        assertNotNull(watch);
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        click(guide.findViewById(R.id.img_i_know1));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.img_step_bg2).getVisibility());
        click(guide.findViewById(R.id.img_i_know2));
        click(guide.findViewById(R.id.img_i_know3));
        assertFalse(guide.isShowing());
        assertFalse(prefs().getBoolean("hasShowWatchGuide", true));
    }
}
