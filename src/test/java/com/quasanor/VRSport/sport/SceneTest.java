package com.quasanor.VRSport.sport;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.PreViewVideoActivity;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.fragment.DeviceChooseFragment;
import com.quasanor.VRSport.fragment.scene.RouteIntroduceFragment;
import com.quasanor.VRSport.fragment.scene.SortInfoFragment;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.SQLiteManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import cn.jzvd.JZVideoPlayerStandard;

public class SceneTest extends SportCase {

    static RecyclerView list(View root) {
        RecyclerView rows = root.findViewById(R.id.recyclerView);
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
        waitFor(() -> list(scene).getAdapter().getItemCount() > 0);
        return list(scene);
    }

    @Test
    public void sceneCatalogueGroupedAndCached() {
        MainActivity main = home("13800000031");
        RecyclerView rows = sceneTab(main);
        assertEquals(3, rows.getAdapter().getItemCount()); // banner, riding (type 1), rowing (type 2)
        View riding = rows.getChildAt(1);
        assertEquals(app.getString(R.string.riding_category), DeviceTest.text(riding, R.id.tv_type));
        waitFor(() -> {
            SQLiteManager db = new SQLiteManager(app);
            db.openDatabase();
            int n = db.getTwoScenes() == null ? 0 : db.getTwoScenes().size();
            db.close();
            return n == 8;
        });
        String name = DeviceTest.text(riding, R.id.tv_scene_name2);
        click(riding.findViewById(R.id.tv_scene_name2));
        RouteIntroduceFragment route = (RouteIntroduceFragment) main.getCurrentFragment();
        assertEquals(name, ((SceneInfo) route.getArgs().getParcelable("sceneInfo")).getSceneName());
        main.goBack();

        click(rows.getChildAt(2).findViewById(R.id.ll_more));
        SortInfoFragment sort = (SortInfoFragment) main.getCurrentFragment();
        assertEquals(app.getString(R.string.rowing_category), sort.getTitle());
        RecyclerView sorted = list(sort.getView());
        assertEquals(4, sorted.getAdapter().getItemCount());
        click(sorted.getChildAt(0));
        assertTrue(main.getCurrentFragment() instanceof RouteIntroduceFragment);
    }

    /** Scene › riding › more › first row: the route introduction of Lake Loop. */
    static RouteIntroduceFragment lakeLoop(MainActivity main) {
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
        assertNull(nextStarted(main));
        click(page.findViewById(R.id.tv_start));
        waitFor(() -> app.getString(R.string.download_success).equals(latestToast()));
        File video = new File(FileUtil.getStorageDir(app) + "twoScene/lake");
        assertEquals("Lake Loop scene file", new String(Files.readAllBytes(video.toPath())));
        assertEquals(app.getString(R.string.scanning_device), DeviceTest.text(page, R.id.tv_start));

        click(page.findViewById(R.id.ly_preview));
        Intent preview = nextStarted(main);
        PreViewVideoActivity player = Robolectric.buildActivity(PreViewVideoActivity.class, preview).setup().get();
        JZVideoPlayerStandard jz = player.findViewById(R.id.jz_video);
        assertEquals(video.getAbsolutePath(), jz.getCurrentUrl());
        assertEquals("Lake Loop", jz.titleTextView.getText().toString());

        click(page.findViewById(R.id.tv_start)); // no band connected, not scanning
        assertTrue(main.getCurrentFragment() instanceof DeviceChooseFragment);
    }
}
