/*
 * Exercises the background-music screens against a Songs folder on mounted external storage. The
 * folder holds two audio files, one with an upper-case .MP3 extension, and a text file. The list
 * starts with three preset tracks. The add screen offers only the audio files, named without their
 * extension, and picking one appends it. Managing then makes the new song the default and removes
 * the first preset track. Saving writes one URI per line to musicList.txt, with the default first.
 */
package com.quasanor.VRSport.personal;

import static com.quasanor.VRSport.personal.MessagesTest.row;
import static com.quasanor.VRSport.personal.PersonalTest.more;
import static com.quasanor.VRSport.personal.PersonalTest.text;
import static com.quasanor.VRSport.personal.ProfileTest.rightAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.MusicAddFragment;
import com.quasanor.VRSport.fragment.MusicFragment;
import com.quasanor.VRSport.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MusicTest extends AppTestCase {

    /**
     * Resolves a string resource through the app context, used to compare against the latest toast
     * text.
     */
    String getString(int id) {
        return app.getString(id);
    }

    /**
     * Collects each row's song name in adapter order. Because row lays the list out at a fixed
     * screen size, every row must fit there, or row returns null and text fails.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.tv_music_name));
        return names;
    }

    @Test
    public void backgroundMusicAddsLocalSongsSetsTheDefaultAndRemoves() throws Exception {
        // Storage is reported as mounted so the app can read the Songs folder created below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File songs = new File(Environment.getExternalStorageDirectory(), "Songs");
        songs.mkdirs();
        Files.write(new File(songs, "Sunrise.mp3").toPath(), new byte[]{1});
        Files.write(new File(songs, "Night.MP3").toPath(), new byte[]{1});
        // The text file checks that only audio extensions are offered, and Night.MP3 checks that
        // the match ignores case. Together they give the expected count of two.
        Files.write(new File(songs, "notes.txt").toPath(), new byte[]{1});
        MainActivity main = loginAs("13800000001", "secret1");
        click(more(main).getView().findViewById(R.id.ly_music));
        MusicFragment music = (MusicFragment) main.getCurrentFragment();
        RecyclerView list = music.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[aim.mp3, laded.mp3, stop.mp3]", names(list).toString());

        // Manage › add: the storage scan offers the .mp3 songs not yet saved
        rightAction(music);
        click(music.getView().findViewById(R.id.ly_add));
        MusicAddFragment add = (MusicAddFragment) main.getCurrentFragment();
        RecyclerView found = add.getView().findViewById(R.id.recyclerView);
        waitFor(() -> found.getAdapter().getItemCount() == 2);
        // The scan order is not asserted, so Sunrise's row is located by name rather than by
        // position.
        int sunrise = names(found).indexOf("Sunrise");
        assertTrue(names(found).contains("Night"));
        click(row(found, sunrise));
        rightAction(add);
        // Confirming the add returns to the music fragment. The wait covers both the return and
        // the appended fourth row.
        waitFor(() -> main.getCurrentFragment() == music && list.getAdapter().getItemCount() == 4);
        assertEquals("Sunrise.mp3", names(list).get(3));

        // manage: Sunrise becomes the default, aim is removed; completing saves the list
        click(row(list, 3));
        click(music.getView().findViewById(R.id.ly_set_default));
        click(row(list, 0));
        click(music.getView().findViewById(R.id.ly_remove));
        assertEquals("[laded.mp3, stop.mp3, Sunrise.mp3]", names(list).toString());
        // the add step showed the same toast; only the list's own save may end the wait
        ShadowToast.reset();
        rightAction(music);
        File saved = new File(FileUtil.getStorageDir(app), "musicList.txt");
        waitFor(() -> getString(R.string.save_data_success).equals(latestToast()));
        // The file holds one line per kept song. The default comes first, as a file URI of its
        // absolute path, and the preset tracks follow with paths ending in /music/.
        List<String> lines = Files.readAllLines(saved.toPath());
        assertEquals(3, lines.size());
        assertEquals("file://" + new File(songs, "Sunrise.mp3").getAbsolutePath(), lines.get(0));
        assertTrue(lines.get(1).endsWith("/music/laded.mp3"));
    }
}
