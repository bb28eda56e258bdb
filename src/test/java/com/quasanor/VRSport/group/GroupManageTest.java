/*
 * Drives the group management pages of the running app. Each test first builds accounts and a
 * group through GroupTestCase's requests, then opens pages from the sport group list and waits
 * with until for each asynchronous reply. Results are checked on screen and, for the album,
 * against the group list read back from the server.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.CertificationFragment;
import com.quasanor.VRSport.fragment.group.GroupAlbumFragment;
import com.quasanor.VRSport.fragment.group.GroupApplyAuthenticFragment;
import com.quasanor.VRSport.fragment.group.GroupApplyListFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupIntroduceFragment;
import com.quasanor.VRSport.fragment.group.GroupQRCodeFragment;
import com.quasanor.VRSport.fragment.group.GroupSettingFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Jobs #87-#90: QR code, share and intro; the album; join applications; certification. */
public class GroupManageTest extends GroupTestCase {

    /**
     * Opens settings through the group home page's right title action; callers keep the returned
     * page to check its labels after sub-pages return to it.
     */
    private GroupSettingFragment setting(GroupDetailFragment detail) {
        open(rightAction());
        return (GroupSettingFragment) page();
    }

    @Test
    public void qrCodeSharesAScreenshotAndIntroShowsTheGroup() {
        // The shared screenshot needs external storage, so the shadow environment reports it
        // mounted before leaderWithMember starts the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        leaderWithMember();
        GroupDetailFragment detail = detail();
        open(row(list(detail, R.id.recyclerView), 0));
        GroupIntroduceFragment intro = (GroupIntroduceFragment) page();
        until(() -> count(intro, R.id.recyclerView) == 1);
        assertEquals("We ride at dawn.", text(row(list(intro, R.id.recyclerView), 0), R.id.tv_group_introduce));
        // 2/100 pairs the two accounts in the group, leader and member, with the 100 sent as the
        // last argument when GroupTestCase created the group.
        assertEquals("2/100", text(row(list(intro, R.id.recyclerView), 0), R.id.tv_progress));

        open(row(list(intro, R.id.recyclerView), 0).findViewById(R.id.img_qr_code));
        GroupQRCodeFragment qr = (GroupQRCodeFragment) page();
        assertEquals("Dawn Riders", text(qr.getView(), R.id.tv_group_name));
        open(qr.getView().findViewById(R.id.rl_title_share));
        // The share arrives as a chooser wrapping an ACTION_SEND intent, so the inner intent is
        // unwrapped and only checked for an attached stream.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void leaderAddsAnAlbumPictureAndSavesIt() throws Exception {
        leaderWithMember();
        GroupDetailFragment detail = detail();
        GroupSettingFragment setting = setting(detail);
        assertEquals("团相册（0张）", text(setting.getView(), R.id.tv_album));
        open(setting.getView().findViewById(R.id.rl_album));
        GroupAlbumFragment album = (GroupAlbumFragment) page();
        open(album.getView().findViewById(R.id.rl_add));
        // The add dialog's second choice starts an activity; instead of a picker, the test answers
        // it with a real 40×30 PNG written to the cache directory.
        click(dialog().findViewById(R.id.tv_two));
        File png = new File(app.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file URI goes back to the intent main started last, as a picker's
        // reply would.
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        until(() -> count(album, R.id.recyclerView) == 1);
        assertEquals("团相册（1张）", text(album.getView(), R.id.tv_title));
        open(album.getView().findViewById(R.id.rl_complete));
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Once the saving dialog has closed, request 353 returns the group list in msg, and the
        // first group must now hold exactly one picture.
        GroupInfo saved = ((List<GroupInfo>) ((BaseResponse) call(main, 353, false, "1", "1", "", "", "", "", "", 1, 10)).getMsg()).get(0);
        assertEquals(1, saved.getGroupImageList().size());

        // Settings shows the new count on return without being reopened.
        open(album.getView().findViewById(R.id.rl_title_back));
        assertEquals("团相册（1张）", text(setting.getView(), R.id.tv_album));
    }

    @Test
    public void leaderPassesOneApplicationAndRefusesAnother() {
        // Built by hand because the group needs join mode 2 (audit) and a third account to act as
        // a second applicant.
        main = startApp();
        register(main, LEADER, "secret1");
        group("1", "Dawn Riders", 1, 2, "");
        register(main, MEMBER, "secret1");
        register(main, "13900000003", "secret1");
        // Request 351 from users 2 and 3 leaves two pending applications, which the settings badge
        // then counts.
        assertEquals("application submitted", ((BaseResponse) call(main, 351, false, "2", "1", "")).getMsg());
        assertTrue(call(main, 351, false, "3", "1", "").isSuccess());
        signIn(LEADER);
        GroupDetailFragment detail = detail();
        GroupSettingFragment setting = setting(detail);
        assertEquals("2", text(setting.getView(), R.id.tv_apply_num));
        open(setting.getView().findViewById(R.id.rl_apply));
        GroupApplyListFragment applies = (GroupApplyListFragment) page();
        until(() -> count(applies, R.id.recyclerView) == 2);
        // Row 0 is passed and row 1 refused; each row's state label changes in place once its
        // reply arrives.
        open(row(list(applies, R.id.recyclerView), 0).findViewById(R.id.tv_pass));
        until(() -> text(row(list(applies, R.id.recyclerView), 0), R.id.tv_state).equals(app.getString(R.string.has_pass)));
        open(row(list(applies, R.id.recyclerView), 1).findViewById(R.id.tv_refuse));
        until(() -> text(row(list(applies, R.id.recyclerView), 1), R.id.tv_state).equals(app.getString(R.string.has_refuse)));

        open(leftAction());
        assertTrue(setting.getView().findViewById(R.id.tv_apply_num).getVisibility() != android.view.View.VISIBLE);
        main.goBack();
        // Row 1 of the group home then reads 2人: the leader plus the passed applicant, with the
        // refused one not counted.
        until(() -> page() == detail && text(row(list(detail, R.id.recyclerView), 1), R.id.tv_member_count).equals("2人"));
    }

    @Test
    public void leaderAppliesForCertification() {
        leaderWithMember();
        GroupSettingFragment setting = setting(detail());
        // The form's right title action opens the certification info page; going back returns to
        // the same form instance.
        open(setting.getView().findViewById(R.id.rl_authentic));
        GroupApplyAuthenticFragment form = (GroupApplyAuthenticFragment) page();
        open(rightAction());
        assertTrue(page() instanceof CertificationFragment);
        main.goBack();

        type(form, R.id.ed_company_name, "Dawn Cycles Ltd");
        type(form, R.id.ed_name, "Ann");
        // 12ab fails the phone check, which runs before the licence check; a valid number moves
        // the refusal on to the missing licence image.
        type(form, R.id.ed_phone, "12ab");
        type(form, R.id.ed_QQ, "10001");
        open(form.getView().findViewById(R.id.tv_complete));
        assertEquals("请正确输入电话号码", latestToast());
        type(form, R.id.ed_phone, "13900000001");
        open(form.getView().findViewById(R.id.tv_complete));
        assertEquals("请上传营业执照", latestToast());
        pickAndCrop(main, form.getView().findViewById(R.id.img_add_logo), 40, 40);
        // The cropped image is kept as the view's tag, so the test waits for the tag before
        // submitting; a good submission pops back to settings.
        until(() -> form.getView().findViewById(R.id.img_add_logo).getTag() != null);
        open(form.getView().findViewById(R.id.tv_complete));
        until(() -> page() == setting);
        assertEquals("application submitted", latestToast());
    }
}
