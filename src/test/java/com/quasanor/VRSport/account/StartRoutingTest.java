/*
 * Covers the launch path: SplashActivity preparing files under the app's storage dir and routing
 * either to GuideActivity on a first run or to MainActivity otherwise. It also covers the guide's
 * storage permission handling, the splash's bounded wait for a location answer, Main saving a
 * location fix, and Main asking before exit while a download runs. The is28First preference
 * selects the route, so tests that expect Main set it to false first. Routing is read from the
 * activities started in turn, and timed steps are driven by advancing the main looper's clock.
 */
package com.quasanor.VRSport.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.GuideActivity;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.SplashActivity;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.httpbean.scene.TwoSceneInfo;
import com.quasanor.VRSport.service.SensorConnectService;
import com.quasanor.VRSport.util.BandManager;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.SceneDownloader;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Jobs #1-#3: the launcher, the first-run guide and the main shell. */
public class StartRoutingTest extends AppTestCase {

    /**
     * Creates parent dirs and an empty file; the assert fails if the file already exists.
     */
    private static File touch(String dir, String path) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    /**
     * Loops past started intents that have no component until it finds an activity start or runs
     * out, then returns its class name or null.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = nextStarted(activity);
        while (intent != null && intent.getComponent() == null) { // permission requests
            intent = nextStarted(activity);
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashPreparesLocalFilesThenOpensMain() throws Exception {
        // With is28First false the splash skips the guide, prepares files itself and heads for
        // Main.
        prefs().edit().putBoolean("is28First", false).commit();
        String dir = FileUtil.getStorageDir(app);
        // Stale files in four folders, used below to see which folders the splash deletes, empties
        // or leaves alone.
        touch(dir, "twoScene/river.mp4");
        touch(dir, "vrScene/old.vr");
        touch(dir, "article/a.html");
        touch(dir, "Cache/x.tmp");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The Cache folder's removal is taken as the signal that background preparation has
        // finished.
        waitFor(() -> !new File(dir, "Cache").exists());
        for (String f : new String[]{"pic/logo.png", "music/aim.mp3", "music/laded.mp3", "music/stop.mp3", "twoScene/river"}) {
            // Every asset must be non-empty except entries under twoScene, which the condition
            // exempts from the size check.
            assertTrue(f, new File(dir, f).length() > 0 || f.startsWith("twoScene"));
        }
        // The old mp4 is deleted, vrScene is removed entirely, and article is emptied but kept.
        assertFalse(new File(dir, "twoScene/river.mp4").exists());
        assertFalse(new File(dir, "vrScene").exists());
        assertEquals(0, new File(dir, "article").list().length);
        // Both text files are written by the preparation: musicList names the music assets, and
        // configure names the game and music list files.
        String musicList = new String(java.nio.file.Files.readAllBytes(new File(dir, "musicList.txt").toPath()));
        assertTrue(musicList.contains("music/aim.mp3") && musicList.contains("music/stop.mp3"));
        String configure = new String(java.nio.file.Files.readAllBytes(new File(dir, "configure.txt").toPath()));
        assertTrue(configure.contains("gameListOne.txt") && configure.contains("musicList.txt") && configure.contains("gameListTwo.txt"));

        // Nothing has started right after preparation. After two seconds of looper time Main
        // starts and the splash finishes, so the hand-off sits behind a delay that two seconds
        // covers.
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunGoesThroughTheGuideWhichNeedsStorage() {
        // Storage is denied, so the guide has to ask for it and refuse to go on without it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guideIntent = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Skipping while storage is denied shows a dialog titled with readandwrite and starts
        // nothing.
        click(pager.findViewById(R.id.ly_skip));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(guide.getString(R.string.readandwrite), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertNull(next(guide));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 100 with result 0, which is PERMISSION_GRANTED, lets the guide prepare
        // files, observed as configure.txt and stop.mp3 becoming non-empty.
        guide.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        String dir = FileUtil.getStorageDir(app);
        waitFor(() -> new File(dir, "configure.txt").length() > 0 && new File(dir, "music/stop.mp3").length() > 0);
        // The start button is on the last of the three pages. Clicking it stores is28First as
        // false, so later launches skip the guide, and then opens Main.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        click(pager.findViewById(R.id.ly_start));
        assertFalse(prefs().getBoolean("is28First", true));
        assertEquals(MainActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void splashWaitsForTheLocationAnswerAtMostFourSeconds() {
        // The unread flag is set beforehand so the check below can see the splash remove it.
        prefs().edit().putBoolean("is28First", false).putBoolean("hasNoReadMessage", true).commit();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // a stale unread flag is dropped once
        assertFalse(prefs().contains("hasNoReadMessage"));
        // Two permissions, fine and coarse location, are requested; both are denied, so no answer
        // arrives and only the timeout can move on.
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Nothing at three seconds and Main by four, so the timeout falls after three and no later
        // than four seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next(splash));

        // an answer before the timeout opens Main at once
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A granted answer (0) on request code 1 starts Main on the next looper pass, without
        // waiting for the timeout.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void mainSavesTheFixAndOpensHomeWhenLoggedIn() {
        // Logging in first means the later startApp lands on Home rather than Login.
        loginAs("13800000001", "secret1");
        Address place = new Address(java.util.Locale.CHINA);
        place.setAddressLine(0, "Century Park");
        // locate supplies a fix of 31.5, 121.25 with one address line; Main stores the line and
        // both coordinates as strings in the preferences.
        locate(31.5, 121.25, place);
        // Clearing hasSetAlias forces Main to set the push alias again, which the assert below
        // confirms.
        prefs().edit().putBoolean("hasSetAlias", false).commit();
        MainActivity main = startApp();
        assertTrue(current(main) instanceof HomeFragment);
        assertTrue(prefs().getBoolean("hasSetAlias", false)); // the push alias is set again
        // The address is saved asynchronously, hence waitFor; the coordinates come back as their
        // decimal strings, 31.5 and 121.25.
        waitFor(() -> "Century Park".equals(prefs().getString("address", "")));
        assertEquals("31.5", prefs().getString("latitude", ""));
        assertEquals("121.25", prefs().getString("longitude", ""));
    }

    @Test
    public void leavingAsksFirstDuringADownloadAndStopsTheSensorService() {
        MainActivity main = startApp();
        // Binding with BandManager's connection creates the sensor service; its static running
        // flag confirms this after the looper runs.
        main.bindService(new Intent(main, SensorConnectService.class), BandManager.getInstance().getSensorConnection(), Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        assertTrue(SensorConnectService.running);
        TwoSceneInfo river = new TwoSceneInfo();
        river.setFrameRate("30");
        river.setYardage("1500");
        // Any entry in SceneDownloader's static task map counts as a download in progress; the
        // finally block clears it so the state does not leak into other tests.
        SceneDownloader.getTasks().put("river", new SceneInfo(river)); // a scene download under way
        try {
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // With a download running, back shows the dialog_downing confirmation instead of
            // leaving, and cancel closes it without finishing.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.dialog_downing), ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString());
            click(dialog.findViewById(R.id.ly_cancel));
            assertFalse(dialog.isShowing() || main.isFinishing());
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Confirm stops the sensor service and clears the messenger at once, but finishing is
            // delayed: not yet finishing right after the click, finishing after 500 ms of looper
            // time, by which point the running flag is false.
            click(ShadowDialog.getLatestDialog().findViewById(R.id.ly_confirm));
            assertEquals(SensorConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertNull(BandManager.getInstance().getSensorMessenger());
            assertFalse(main.isFinishing());
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertTrue(main.isFinishing());
            assertFalse(SensorConnectService.running);
        } finally {
            SceneDownloader.getTasks().clear();
        }
    }
}
