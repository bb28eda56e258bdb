package com.quasanor.VRSport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startShowsLoginThenHomeAfterLogin() {
        MainActivity main = startApp();
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);

        main = loginAs("13800000001", "secret1");
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals(app.getCurrentUserId(), prefs().getString("userId", ""));
    }
}
