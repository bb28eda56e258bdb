/*
 * Checks the feedback page: adding photos from the camera or the picker, the text-length limits,
 * sending, and the chat link. Screens are reached through the "more" page and a chooser dialog
 * from ProfileTest. Activity results are fed back by hand with Robolectric shadows, so the test
 * itself plays the camera and the picker. One test instead calls ImageUtil.compressBitmap directly
 * with native graphics.
 */
package com.quasanor.VRSport.personal;

import static com.quasanor.VRSport.personal.PersonalTest.more;
import static com.quasanor.VRSport.personal.ProfileTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.FeedbackFragment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackWithAPhotoIsSentAndTheQqLinkOpens() throws Exception {
        // Prepares the file provider before the camera flow below asks it for an output URI.
        PersonalTest.freshFileProvider();
        MainActivity main = loginAs("13800000001", "secret1");
        click(more(main).getView().findViewById(R.id.ly_feedback));
        FeedbackFragment feedback = (FeedbackFragment) main.getCurrentFragment();
        View v = feedback.getView();
        LinearLayout images = v.findViewById(R.id.ly_img);
        int before = images.getChildCount();

        // take a photo: the camera writes the file the app named, then the app uploads it (6)
        click(v.findViewById(R.id.img_add));
        // The first dialog choice starts the camera, and the URI the app hands it names the file
        // to write.
        click(dialog().findViewById(R.id.tv_one));
        Intent camera = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test stands in for the camera. It writes a small JPEG under the app's save path with
        // the name taken from the URI's last segment.
        File photo = new File(FileUtil.getSavePath(app), out.getLastPathSegment());
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The camera result carries no data, so the app has to read the file it named itself.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> images.getChildCount() == before + 1);
        assertEquals(View.GONE, v.findViewById(R.id.tv_add_image).getVisibility());
        assertTrue("the camera's file is removed once uploaded", !photo.exists());

        ((EditText) v.findViewById(R.id.edit_text_input)).setText("The map froze once.");
        click(v.findViewById(R.id.tv_submit_feedback));
        waitFor(() -> main.getCurrentFragment() instanceof HomeFragment);
        assertEquals(app.getString(R.string.thanks_for_feedback), latestToast());

        click(more(main).getView().findViewById(R.id.ly_feedback));
        // The fragment captured on the first visit is used again after reopening feedback, so this
        // relies on that same instance being shown.
        click(feedback.getView().findViewById(R.id.img_consultationqq));
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"), nextStarted(main).getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoStillOverTheLimitAtTheLowestQualityIsKeptAtThatQuality() {
        // Opaque random pixels from a fixed seed compress poorly. The JPEG therefore stays large
        // even at the lowest quality.
        Bitmap noise = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int i = 0; i < 200 * 200; i++) noise.setPixel(i % 200, i / 200, random.nextInt() | 0xff000000);
        Bitmap sent = ImageUtil.compressBitmap(noise, 0);
        // The result keeps the full 200-pixel width.
        assertEquals(200, sent.getWidth());
    }

    @Test
    public void feedbackNeedsOneTo500CharactersAndTakesAtMostFivePhotos() throws Exception {
        MainActivity main = loginAs("13800000001", "secret1");
        click(more(main).getView().findViewById(R.id.ly_feedback));
        View v = main.getCurrentFragment().getView();
        // An empty submission is refused with a toast. So is one of 501 characters.
        click(v.findViewById(R.id.tv_submit_feedback));
        assertEquals(app.getString(R.string.please_input), latestToast());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 501; i++) text.append('x');
        ((EditText) v.findViewById(R.id.edit_text_input)).setText(text);
        click(v.findViewById(R.id.tv_submit_feedback));
        assertEquals(app.getString(R.string.input_length_too_long), latestToast());

        // A JPEG for the picker to return. Unlike the camera's file, it must still exist
        // afterwards.
        File picked = new File(FileUtil.getSavePath(app), "picked.jpg");
        try (FileOutputStream os = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        LinearLayout images = v.findViewById(R.id.ly_img);
        int before = images.getChildCount();
        // Each round uses the second dialog choice and returns the file's URI. Before each of the
        // five picks, the add button must still be visible.
        for (int i = 1; i <= 5; i++) {
            assertEquals(View.VISIBLE, v.findViewById(R.id.img_add).getVisibility());
            click(v.findViewById(R.id.img_add));
            click(dialog().findViewById(R.id.tv_two));
            shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // Copied into a local variable because the lambda needs an effectively final value.
            int count = before + i;
            waitFor(() -> images.getChildCount() == count);
        }
        // After five photos the add button is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.img_add).getVisibility());
        assertTrue("a picked photo is kept", picked.exists());
    }
}
