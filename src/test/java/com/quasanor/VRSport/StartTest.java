/*
 * Starts the app as the launcher would, checks that Login comes first and that logging in leads to
 * Home with the login state stored in preferences, then writes the texts and a picture of what the
 * screen shows into target/start/. The test walks the window's view tree for the texts and draws
 * the same decor view into a bitmap for the picture, so both files describe one screen.
 */
package com.quasanor.VRSport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start: the app from its launcher, logged in; what the screen shows is left in target/start/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void startShowsLoginThenHomeAfterLogin() throws IOException {
        // A fresh start has no stored login, so the first page must be the login form.
        MainActivity main = startApp();
        assertTrue(main.getCurrentFragment() instanceof LoginFragment);

        main = loginAs("13800000001", "secret1");
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        assertTrue(prefs().getBoolean("isLogin", false));
        // The id the app holds in memory and the one saved in preferences must agree.
        assertEquals(app.getCurrentUserId(), prefs().getString("userId", ""));

        View screen = main.getWindow().getDecorView();
        File dir = new File("target/start");
        // mkdirs is needed before the writes below, which fail if the folder is missing; an
        // existing folder is left as it is.
        dir.mkdirs();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first, so texts come out in the order the views are nested, one per line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        // A view whose ancestors are hidden is not shown either, so returning here skips the whole
        // hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out so the file lists only visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
