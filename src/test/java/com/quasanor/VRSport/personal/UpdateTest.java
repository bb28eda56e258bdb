/*
 * Robolectric tests of the in-app update path and of the download helper. checkVersion opens the
 * about page and the version check, which answers in a dialog. The first test confirms the update
 * on mobile data and answers the size question, then builds the started UpdateAppService by hand
 * and follows it to an install intent for the saved apk. The second shows that cancelling starts
 * no service, and that on Wi-Fi confirming starts it without a second question. The third drives
 * DownloadUtil directly and reads its callback through an AtomicReference, because results arrive
 * on another thread.
 */
package com.quasanor.VRSport.personal;

import static com.quasanor.VRSport.personal.PersonalTest.more;
import static com.quasanor.VRSport.personal.PersonalTest.text;
import static com.quasanor.VRSport.personal.ProfileTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.AboutFragment;
import com.quasanor.VRSport.service.UpdateAppService;
import com.quasanor.VRSport.util.DownloadUtil;
import com.quasanor.VRSport.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

public class UpdateTest extends AppTestCase {

    /**
     * Gives the shadow ConnectivityManager a connected active network of the given type, with
     * subtype 0 and both available and connected set true. The tests use it to steer the update
     * dialog between asking about the size on mobile data and starting at once on Wi-Fi.
     */
    static void network(Context app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    /** More › about › check version: the update dialog of the catalogue's recommended version. */
    AboutFragment checkVersion(MainActivity main) {
        click(more(main).getView().findViewById(R.id.ly_about));
        AboutFragment about = (AboutFragment) main.getCurrentFragment();
        assertEquals("V 1.0", text(about.getView(), R.id.tv_version));
        click(about.getView().findViewById(R.id.ly_check_version));
        // The check answers asynchronously, so the helper polls until the dialog shows the
        // newest-version field before it returns.
        waitFor(() -> dialog().findViewById(R.id.tv_newest_version) != null);
        return about;
    }

    @Test
    public void aboutFindsTheNewVersionAndTheServiceDownloadsAndInstallsIt() throws Exception {
        PersonalTest.freshFileProvider();
        MainActivity main = loginAs("13800000001", "secret1");
        network(app, ConnectivityManager.TYPE_MOBILE);
        checkVersion(main);
        assertEquals("1.0", text(dialog(), R.id.tv_current_version));
        assertEquals("1.1", text(dialog(), R.id.tv_newest_version));
        assertEquals("1.Smoother scene rides", text(dialog(), R.id.tv_text1));
        assertEquals("2.New medals", text(dialog(), R.id.tv_text2));
        click(dialog().findViewById(R.id.ly_confirm));
        // Confirming stores ignoreLevel 2, the same value that cancelling stores in the next test.
        assertEquals(2, prefs().getInt("ignoreLevel", 0));
        // on mobile data the size is asked about first
        assertTrue(text(dialog(), R.id.tv_text).contains("15B"));
        click(dialog().findViewById(R.id.ly_confirm));

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), start.getComponent().getClassName());
        // The captured intent is replayed into a service that Robolectric builds, because the
        // shadow only records the start. startCommand(0, 1) passes no flags and start id 1.
        UpdateAppService service = Robolectric.buildService(UpdateAppService.class, start).create().startCommand(0, 1).get();
        // Either outcome passes, since the download may already have left the foreground by the
        // time this line runs.
        assertTrue(shadowOf(service).isForegroundStopped() || shadowOf(service).getLastForegroundNotification() != null);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI must carry the app's file provider authority.
        assertEquals("com.quasanor.VRSport.fileProvider", install.getData().getAuthority());
        File apk = new File(FileUtil.getStorageDir(app), "vrsport-1.1_2_.apk");
        // The served body is 15 bytes in UTF-8, which is the 15B that the size question showed.
        assertEquals("VRSport 1.1 apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // the download reports on its own thread: the service stops itself just after the install starts
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ignoringStartsNothingAndOnWifiTheDownloadStartsWithoutAsking() {
        MainActivity main = loginAs("13800000001", "secret1");
        network(app, ConnectivityManager.TYPE_WIFI);
        checkVersion(main);
        click(dialog().findViewById(R.id.ly_cancel));
        assertEquals(2, prefs().getInt("ignoreLevel", 0));
        assertNull(shadowOf(app).getNextStartedService());

        // checkVersion starts from the More page, so the about page has to be left first.
        main.goBack();
        checkVersion(main);
        click(dialog().findViewById(R.id.ly_confirm));
        // The latest dialog is the update dialog itself, now closed, which shows that no size
        // dialog followed.
        assertFalse("no size question on Wi-Fi", org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UpdateAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadKeepsAnExistingFileAndDropsAFailedOne() throws Exception {
        startApp();
        // A file already at the target name must come back as a success, with its bytes untouched.
        File have = new File(FileUtil.getSavePath(app), "have.png");
        Files.write(have.toPath(), "old".getBytes("UTF-8"));
        AtomicReference<String> result = new AtomicReference<>();
        DownloadUtil.DownloadCallback callback = new DownloadUtil.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                result.set("ok " + filePath);
            }

            @Override
            public void onFailure() {
                result.set("failed");
            }

            @Override
            public void onProgress(int avspeed, int remainTime, int percent) {
            }
        };
        DownloadUtil downloads = new DownloadUtil(app);
        downloads.download("http://www.vrsport.example/vrbicycle/img/teal.png", "have.png", callback);
        waitFor(() -> result.get() != null);
        assertEquals("ok " + have.getAbsolutePath(), result.get());
        assertEquals("old", new String(Files.readAllBytes(have.toPath()), "UTF-8"));

        // The result is cleared so that the next waitFor waits for the second download's own
        // outcome.
        result.set(null);
        downloads.download("http://www.vrsport.example/vrbicycle/img/missing.png", "missing.png", callback);
        waitFor(() -> result.get() != null);
        assertEquals("failed", result.get());
        // A failed download leaves no file behind under the save path.
        assertFalse(new File(FileUtil.getSavePath(app), "missing.png").exists());
    }
}
