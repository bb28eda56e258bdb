/*
 * Robolectric tests of the scene tab and the ride it leads to. They cover the grouped catalogue
 * and its copy in the local database, and the Lake Loop route page with download, preview and
 * start. They also cover a full ride in VideoActivity fed by a FitBand, with the growth dialog,
 * ranking upload and sharing, plus the offline list with deletion, level unlocks sent by
 * broadcast, download states, and fallbacks when there is no network. list forces a measure and
 * layout pass so that a RecyclerView has child rows to click. sceneTab and lakeLoop walk to the
 * pages, and ride holds the setup that both ride tests share. Going offline means setting the
 * shadow's active network info to null, and restoring it brings the network back.
 */
package com.quasanor.VRSport.sport;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.FitBand;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.PreViewVideoActivity;
import com.quasanor.VRSport.activity.VideoActivity;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.scene.GameOneInfo;
import com.solrolin.framework.Result;
import com.quasanor.VRSport.bean.ReportInfo;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.scene.RouteIntroduceFragment;
import com.quasanor.VRSport.fragment.scene.SortInfoFragment;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.quasanor.VRSport.view.ImageCycleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import cn.jzvd.JZVideoPlayerStandard;

public class SceneTest extends SportCase {

    static RecyclerView list(View root) {
        RecyclerView rows = root.findViewById(R.id.recyclerView);
        // A RecyclerView has no child views until it is measured and laid out. An exact width of
        // 1080 and a height of up to 20000 is enough for these short lists, so getChildAt can
        // reach their rows. The helper has to be called again after the data changes.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        return rows;
    }

    /** Home › Scene: the hot scenes, grouped, once the reply is in. */
    static RecyclerView sceneTab(MainActivity main) {
        tabs(main).setCurrentTab(3);
        Peers.idle(100);
        View scene = tabs(main).getFragment("场景").getView();
        // The reply arrives asynchronously, so the list is laid out again on each poll until it
        // has rows.
        waitFor(() -> list(scene).getAdapter().getItemCount() > 0);
        return list(scene);
    }

    @Test
    public void sceneCatalogueGroupedAndCached() {
        MainActivity main = home("13800000031");
        RecyclerView rows = sceneTab(main);
        assertEquals(3, rows.getAdapter().getItemCount()); // banner, riding (type 1), rowing (type 2)
        ImageCycleView banner = (ImageCycleView) rows.getChildAt(0);
        // The caption is found by position, as the banner's third child.
        TextView caption = (TextView) banner.getChildAt(2);
        View riding = rows.getChildAt(1);
        assertEquals(app.getString(R.string.riding_category), DeviceTest.text(riding, R.id.tv_type));
        // The catalogue reaches the database asynchronously, and it ends up holding 8 scenes.
        waitFor(() -> cachedScenes() == 8);
        String name = DeviceTest.text(riding, R.id.tv_scene_name2);
        click(riding.findViewById(R.id.tv_scene_name2));
        RouteIntroduceFragment route = (RouteIntroduceFragment) main.getCurrentFragment();
        // The route page receives the clicked scene as the sceneInfo parcelable, so the names must
        // match.
        assertEquals(name, ((SceneInfo) route.getArgs().getParcelable("sceneInfo")).getSceneName());
        main.goBack();

        // rows is laid out again after returning, so its third row, the rowing group, is a live
        // view.
        click(list(rows).getChildAt(2).findViewById(R.id.ll_more));
        SortInfoFragment sort = (SortInfoFragment) main.getCurrentFragment();
        assertEquals(app.getString(R.string.rowing_category), sort.getTitle());
        RecyclerView sorted = list(sort.getView());
        assertEquals(4, sorted.getAdapter().getItemCount());
        click(sorted.getChildAt(0));
        assertTrue(main.getCurrentFragment() instanceof RouteIntroduceFragment);

        banner.setTextValueList(Collections.<String>emptyList()); // no captions hide the caption
        assertEquals(View.GONE, caption.getVisibility());
        banner.setTextValueList(Collections.singletonList("Lake Loop")); // captions again show it
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("Lake Loop", caption.getText().toString());
    }

    /** Scene › riding › more › first row: the route introduction of Lake Loop. */
    static RouteIntroduceFragment lakeLoop(MainActivity main) {
        // Row 1 is the riding group, and the first row of its list opens Lake Loop.
        click(sceneTab(main).getChildAt(1).findViewById(R.id.ll_more));
        click(list(main.getCurrentFragment().getView()).getChildAt(0));
        return (RouteIntroduceFragment) main.getCurrentFragment();
    }

    @Test
    public void routeDownloadPreviewAndStartWithoutDevice() throws Exception {
        MainActivity main = home("13800000032");
        RouteIntroduceFragment route = lakeLoop(main);
        View page = route.getView();
        assertEquals("Lake Loop", route.getTitle());
        assertEquals(app.getString(R.string.download_immediately), DeviceTest.text(page, R.id.tv_start));
        click(page.findViewById(R.id.ly_preview)); // not downloaded yet: nothing to preview
        // nextStarted returns null, which shows that no preview activity was started.
        assertNull(nextStarted(main));
        click(page.findViewById(R.id.tv_start));
        // The download ends with the success toast and a file named lake under twoScene.
        waitFor(() -> app.getString(R.string.download_success).equals(latestToast()));
        File video = new File(FileUtil.getStorageDir(app) + "twoScene/lake");
        assertEquals("Lake Loop scene file", new String(Files.readAllBytes(video.toPath())));
        // Once downloaded but with no band connected, the start label turns to scanning_device.
        assertEquals(app.getString(R.string.scanning_device), DeviceTest.text(page, R.id.tv_start));

        click(page.findViewById(R.id.ly_preview));
        Intent preview = nextStarted(main);
        PreViewVideoActivity player = Robolectric.buildActivity(PreViewVideoActivity.class, preview).setup().get();
        JZVideoPlayerStandard jz = player.findViewById(R.id.jz_video);
        // The player is given the local file's absolute path and titled with the scene name.
        assertEquals(video.getAbsolutePath(), jz.getCurrentUrl());
        assertEquals("Lake Loop", jz.titleTextView.getText().toString());

        click(page.findViewById(R.id.tv_start)); // no band connected, not scanning
        assertTrue(main.getCurrentFragment() instanceof DeviceChooseFragment);
    }

    static String today() {
        // Dates are written as yyyy-MM-dd with Locale.CHINA, the form the ranking calls below
        // pass.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** Band paired, Lake Loop downloaded and ridden 1.2 km; before the ride ends, atEnd gets its screen. */
    void ride(MainActivity main, String bandName, Consumer<View> atEnd) {
        FitBand band = new FitBand(bandName, "AA:BB:CC:DD:EE:33", 60);
        pairBand(main, band);
        RouteIntroduceFragment route = lakeLoop(main);
        View page = route.getView();
        // The first click downloads the scene. With a band paired the label then reads start, and
        // the second click starts the ride.
        click(page.findViewById(R.id.tv_start));
        waitFor(() -> app.getString(R.string.download_success).equals(latestToast()));
        assertEquals(app.getString(R.string.start), DeviceTest.text(page, R.id.tv_start));
        click(page.findViewById(R.id.tv_start));
        Intent ride = nextStarted(main);
        assertEquals("1", ride.getStringExtra("vrId"));
        assertEquals("lake.mp4", ride.getStringExtra("filename"));

        String scenes = FileUtil.getStorageDir(app) + "twoScene/";
        // The media shadows are primed for each source the ride opens: a 60000 ms duration for the
        // scene file lake, and a 60 s music track. They also get a 320×240 video/avc track with 64
        // KiB of sample data on lake.mp4, and a decoder that copies input to output.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(scenes + "lake"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.getStorageDir(app) + "music/aim.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(scenes + "lake.mp4"),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64 * 1024]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, ride).setup();
        View screen = video.get().getWindow().getDecorView();
        SurfaceView surface = screen.findViewById(R.id.surface_view);
        java.util.Set<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
        // Each surface callback is told the surface was created and then changed to 320×240, as a
        // surface would report once it exists.
        for (SurfaceHolder.Callback cb : callbacks) {
            cb.surfaceCreated(surface.getHolder());
            cb.surfaceChanged(surface.getHolder(), 0, 320, 240);
        }
        Peers.idle(10);
        // The band reports steps twice with a heart rate in between. The screen then reaches 1.20
        // km, heart rate 88, 50.00 consumed and speed 5.7.
        band.steps(1000, 700, 40);
        band.heartRate(88);
        band.steps(1002, 1900, 90);
        waitFor(() -> "1.20".equals(DeviceTest.text(screen, R.id.tv_now_mileage)));
        assertEquals("88", DeviceTest.text(screen, R.id.tv_now_heart_rate));
        assertEquals("50.00", DeviceTest.text(screen, R.id.tv_now_consume));
        assertEquals("5.7", DeviceTest.text(screen, R.id.tv_now_speed));
        // Two more seconds of fake time pass before atEnd looks at the screen.
        Peers.idle(2000);
        atEnd.accept(screen);
        // Teardown runs in reverse order of setup: the surfaces are destroyed first, then the
        // activity is paused, stopped and destroyed.
        for (SurfaceHolder.Callback cb : callbacks) {
            cb.surfaceDestroyed(surface.getHolder());
        }
        video.pause().stop().destroy();
        Peers.idle(100);

    }

    @Test
    public void rideWithBandRecordsUploadsAndShares() throws Exception {
        MainActivity main = home("13800000033");
        register(main, "13800000099", "secret9"); // user 2, who rode 3 km today
        // The date argument is today followed by the URL-encoded time +00%3A00%3A01, which is a
        // space and then 00:00:01.
        assertTrue(call(main, 26, true, 600000, "18.0", 90, "3.0", "20.0", "2", "2d", "1",
                today() + "+00%3A00%3A01", "", "", "1", ",", "6").isSuccess());
        ride(main, "FIT-33", screen -> { // the side ranking of the day: user 2
            assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView_left)).getAdapter().getItemCount());
        });
        Dialog growth = ShadowDialog.getLatestDialog();
        // The growth dialog shows the 1.2 km ridden and EXP+3.
        assertEquals("1.2km", DeviceTest.text(growth.getWindow().getDecorView(), R.id.tv_total_km));
        assertEquals("EXP+3", DeviceTest.text(growth.getWindow().getDecorView(), R.id.tv_growth));
        // The ranking query is polled until the current user's total km reads 1.2, which only
        // happens once the ride has reached the server.
        waitFor(() -> {
            Result rank = call(main, 32, false, app.getCurrentUserId(), today(), "1", 1, 10, 3);
            return ((BaseResponse) rank).getUser() != null && ((BaseResponse) rank).getUser().getTotalKm() == 1.2;
        });
        waitFor(() -> records(app) == null); // the uploaded record leaves the phone
        click(growth.findViewById(R.id.iv_fx));
        Peers.idle(100);
        Intent chooser = nextStarted(main);
        // The chooser wraps the share intent in EXTRA_INTENT. Its text is a sport_record.html link
        // that carries distance=1.2.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("sport_record.html?") && shared.contains("&distance=1.2&"));
    }

    @Test
    public void offlineScenesListOpenAndDelete() {
        MainActivity main = home("13800000034");
        RouteIntroduceFragment route = lakeLoop(main);
        click(route.getView().findViewById(R.id.tv_start));
        waitFor(() -> app.getString(R.string.download_success).equals(latestToast()));
        click(route.getView().findViewById(R.id.ly_download));
        View offline = main.getCurrentFragment().getView();
        waitFor(() -> list(offline).getAdapter().getItemCount() == 1); // after 63, 61, 62 ×2, 66, 67
        View row = list(offline).getChildAt(0);
        assertEquals("Lake Loop", DeviceTest.text(row, R.id.tv_name));
        // Delete buttons stay hidden until manage mode is on.
        assertEquals(View.GONE, row.findViewById(R.id.img_del).getVisibility());
        click(row);
        // Opening the row returns to the same route fragment instance rather than a new one.
        assertSame(route, main.getCurrentFragment());
        main.goBack();
        click(titleRight(main)); // manage
        row = list(offline).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_del).getVisibility());
        click(row.findViewById(R.id.img_del));
        // Deleting empties the list and removes the scene file from storage.
        assertEquals(0, list(offline).getAdapter().getItemCount());
        assertFalse(new File(FileUtil.getStorageDir(app) + "twoScene/lake").exists());
    }

    @Test
    public void levelOpenUnlocksGameLevels() {
        MainActivity main = home("13800000035");
        String me = app.getCurrentUserId();
        // Each list starts with a single level.
        assertEquals(1, levels(main, 66, me));
        assertEquals(1, levels(main, 67, me));
        levelOpen("Riding", "2");
        levelOpen("Shooting", "2");
        levelOpen("Flying", "1");
        // After the broadcasts both lists grow to two entries, and the second entry of code 66's
        // list is racing2.unity3d.
        waitFor(() -> levels(main, 66, me) == 2);
        assertEquals("racing2.unity3d", ((List<GameOneInfo>) ((BaseResponse) call(main, 66, false, me)).getMsg())
                .get(1).getFileLocationFileName());
        waitFor(() -> levels(main, 67, me) == 2);
    }

    void levelOpen(String type, String level) {
        // Sends the level-open action with type and levelId extras, then runs the looper for 10 ms
        // so that receivers on the main thread handle it.
        Intent open = new Intent("com.quasanor.VRSport.action.LevelOpen");
        open.putExtra("type", type);
        open.putExtra("levelId", level);
        app.sendBroadcast(open);
        Peers.idle(10);
    }

    static int levels(MainActivity main, int code, String user) {
        // The reply's msg is a list, and its size is the level count.
        return ((List<?>) ((BaseResponse) call(main, code, false, user)).getMsg()).size();
    }

    int cachedScenes() {
        // A fresh SQLiteManager is opened and closed on each call, and a null from getTwoScenes
        // counts as 0.
        SQLiteManager db = new SQLiteManager(app);
        db.openDatabase();
        List<?> rows = db.getTwoScenes();
        db.close();
        return rows == null ? 0 : rows.size();
    }

    ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Test
    public void downloadStates() throws Exception {
        MainActivity main = home("13800000036");
        File partial = new File(FileUtil.getStorageDir(app) + "twoScene/lake");
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), "Lake".getBytes()); // a download cut short
        View page = lakeLoop(main).getView();
        // Opening the page removes the 4-byte file, so a partial download never counts as done.
        assertFalse(partial.exists());
        assertEquals(app.getString(R.string.download_immediately), DeviceTest.text(page, R.id.tv_start));
        // The connected network is kept so it can be restored after the offline click.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network().setActiveNetworkInfo(null);
        click(page.findViewById(R.id.tv_start));
        // While offline, the click only shows a toast and the start button stays visible.
        assertEquals(app.getString(R.string.please_connect_network), latestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_start).getVisibility());
        network().setActiveNetworkInfo(online);
        assertTrue(page.findViewById(R.id.tv_start).performClick()); // looked at before the reply is handled
        // Once online, the button hides while the download runs, and the tag reads offline_now
        // until it reads has_download.
        assertEquals(View.GONE, page.findViewById(R.id.tv_start).getVisibility()); // downloading
        assertEquals(app.getString(R.string.offline_now), DeviceTest.text(page, R.id.tv_download_tag));
        waitFor(() -> app.getString(R.string.has_download).equals(DeviceTest.text(page, R.id.tv_download_tag)));
        // 20 bytes is the full "Lake Loop scene file" that the download serves.
        assertEquals(20, partial.length());
    }

    @Test
    public void offlinePageFallsBackToCachedScenes() {
        MainActivity main = home("13800000037");
        View page = lakeLoop(main).getView();
        click(page.findViewById(R.id.tv_start));
        // Both the download and the 8 cached scenes are awaited before going offline, so the
        // offline list has the database to fall back on.
        waitFor(() -> app.getString(R.string.download_success).equals(latestToast()) && cachedScenes() == 8);
        network().setActiveNetworkInfo(null);
        click(page.findViewById(R.id.ly_download));
        View offline = main.getCurrentFragment().getView();
        waitFor(() -> list(offline).getAdapter().getItemCount() == 1);
        assertEquals("Lake Loop", DeviceTest.text(list(offline).getChildAt(0), R.id.tv_name));
    }

    @Test
    public void rideRecordKeptOnPhoneWithoutNetwork() {
        MainActivity main = home("13800000038");
        // The network drops just before the ride ends, so the record cannot be uploaded.
        ride(main, "FIT-38", screen -> network().setActiveNetworkInfo(null));
        assertEquals("1.2km", DeviceTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_total_km));
        waitFor(() -> records(app) != null);
        // The kept record holds the ride's values under these getters: distance 1.2 under email,
        // and "2d", "1" and "6" under street, remark and mobile. These are the same three values
        // that were sent for user 2's ride in the test above.
        ReportInfo kept = records(app).get(0);
        assertEquals("1.2", kept.getEmail());
        assertEquals("2d", kept.getStreet());
        assertEquals("1", kept.getRemark());
        assertEquals("6", kept.getMobile()); // a band ride
        // Half a second later, the ranking still has no entry for the user today.
        Peers.idle(500);
        assertNull(((BaseResponse) call(main, 32, false, app.getCurrentUserId(), today(), "1", 1, 10, 3)).getUser());
    }
}
