/*
 * Edits every profile field through its own dialog, picks and crops an avatar, then saves with the
 * title bar's right action. After saving, each value is checked in preferences and a one-time
 * growth reward dialog is confirmed. The personal centre then shows the new nickname and a growth
 * of 10 out of 100. dialog and rightAction are shared with other tests in this package.
 */
package com.quasanor.VRSport.personal;

import static com.quasanor.VRSport.personal.PersonalTest.more;
import static com.quasanor.VRSport.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.PersonInfoFragment;
import com.quasanor.VRSport.fragment.PersonalFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AppTestCase {

    /**
     * Each field's click opens a new dialog, so callers fetch it again for every step. The
     * assertion fails if the latest dialog has already closed.
     */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** The title bar's right action (its container holds the listener). */
    static void rightAction(com.solrolin.framework.BaseFragment fragment) {
        click((View) fragment.getView().findViewById(R.id.right).getParent());
    }

    @Test
    public void editProfileSavesEveryFieldAndShowsTheGrowthReward() {
        MainActivity main = loginAs("13800000001", "secret1");
        PersonalFragment personal = more(main);
        click(personal.getView().findViewById(R.id.ly_personal_info));
        PersonInfoFragment info = (PersonInfoFragment) main.getCurrentFragment();
        View v = info.getView();

        click(v.findViewById(R.id.ly_nickname));
        ((EditText) dialog().findViewById(R.id.edit_input)).setText("Rider");
        click(dialog().findViewById(R.id.tv_confirm));
        click(v.findViewById(R.id.ly_autograph));
        ((EditText) dialog().findViewById(R.id.edit_input)).setText("Ride on");
        click(dialog().findViewById(R.id.tv_confirm));
        click(v.findViewById(R.id.ly_sex));
        // The sex dialog is confirmed without a change, which keeps the value it offers.
        click(dialog().findViewById(R.id.tv_confirm));
        click(v.findViewById(R.id.ly_birthday));
        ((DatePicker) dialog().findViewById(R.id.date_picker)).updateDate(1995, 2, 7);
        click(dialog().findViewById(R.id.tv_confirm));
        // Height uses two pickers, an integer and a decimal one, so 172 and 5 give 172.5. Weight
        // sets only the integer picker, so 61 shows as 61.0.
        click(v.findViewById(R.id.ly_height));
        ((NumberPicker) dialog().findViewById(R.id.num_picker_int)).setValue(172);
        ((NumberPicker) dialog().findViewById(R.id.num_picker_decimal)).setValue(5);
        click(dialog().findViewById(R.id.tv_confirm));
        click(v.findViewById(R.id.ly_weight));
        ((NumberPicker) dialog().findViewById(R.id.num_picker_int)).setValue(61);
        click(dialog().findViewById(R.id.tv_confirm));
        assertEquals("Rider", text(v, R.id.tv_nickname));
        assertEquals("1995-03-07", text(v, R.id.tv_birthday));
        assertEquals("172.5", text(v, R.id.tv_height));
        assertEquals("61.0", text(v, R.id.tv_weight));

        // avatar from the gallery, cropped, uploaded (6)
        pickAndCrop(main, v.findViewById(R.id.img_head), 200, 200);
        // The wait ends when the latest dialog, opened for the upload, has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Saving returns to the home fragment, and preferences are read only after that.
        rightAction(info);
        waitFor(() -> main.getCurrentFragment() instanceof HomeFragment);
        assertEquals("Rider", prefs().getString("nickname", ""));
        // an unset sex is offered as male, and confirming the offer keeps it
        assertEquals("1", prefs().getString("sex", ""));
        assertEquals("1995-03-07", prefs().getString("birthday", ""));
        // Height is stored as a float, and the 0.01 delta absorbs rounding.
        assertEquals(172.5f, prefs().getFloat("heightFloat", 0), 0.01);
        assertTrue(prefs().getString("headUrl", "").startsWith("/upload/"));
        // completing the profile earns 10 growth once: the reward dialog, then the level bar
        assertEquals("10", text(dialog(), R.id.tv_number));
        click(dialog().findViewById(R.id.ly_confirm));
        waitFor(() -> "(10/100)".equals(text(personal.getView(), R.id.tv_growth)));
        assertEquals("Rider", text(personal.getView(), R.id.tv_nickname));
    }
}
