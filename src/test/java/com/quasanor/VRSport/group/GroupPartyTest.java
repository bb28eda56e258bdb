/*
 * Exercises group parties end to end. The party helper stores a party through the release request,
 * and the parties helper opens the party list from row 3 of the group home. The tests check list
 * states, joining and quitting, the intro page, a member's own parties and the release form's
 * checks. The release test fills every field, including a search answered by the map SDK's
 * geocoder shadow, then reads the stored party back through request 369 before editing and
 * deleting it.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.baidu.mapapi.SDKInitializer;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.GroupAddressChooseFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupMyPartyFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyIntroduceAddFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyIntroduceFragment;
import com.quasanor.VRSport.fragment.group.GroupPartyReleaseFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupParty;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs #82 and #83: group parties (list, detail, join/quit, intro, my parties) and releasing/editing one. */
public class GroupPartyTest extends GroupTestCase {

    /** Releases a party of group 1 for a user as the release page sends it (request 367, mode 1). */
    private void party(String userId, String name, String start, String end) {
        // The start and end strings callers pass decide the listed state: the 2019 times make a
        // party show as ended, while the 2030 times keep it open.
        assertTrue(call(main, 367, true, "", "1", userId, "/upload/party.png", name, "体育运动", start, end,
                "113.3", "23.1", "Tianhe Park", "Two laps round the lake.", "", userId, "1").isSuccess());
    }

    private GroupPartyFragment parties(GroupDetailFragment detail) {
        // The test waits until row 3's party section is shown before tapping it, and then until
        // the party list has rows.
        until(() -> row(list(detail, R.id.recyclerView), 3).findViewById(R.id.ly_party).isShown());
        open(row(list(detail, R.id.recyclerView), 3));
        GroupPartyFragment parties = (GroupPartyFragment) page();
        until(() -> count(parties, R.id.recyclerView) > 0);
        return parties;
    }

    @Test
    public void memberJoinsReadsAndQuitsAParty() {
        main = startApp();
        register(main, LEADER, "secret1");
        group("1", "Dawn Riders", 1, 1, "");
        party("1", "Lake loop", "2030-06-01 09:00:00", "2030-06-01 11:00:00");
        register(main, MEMBER, "secret1");
        assertTrue(call(main, 351, false, "2", "1", "").isSuccess());
        signIn(MEMBER);
        GroupDetailFragment detail = detail();
        GroupPartyFragment parties = parties(detail);
        // texts joins every row's state with commas, so one unjoined party gives just the
        // not-enrolled label; a member does not see the settings icon.
        assertEquals(app.getString(R.string.no_enroll), texts(parties, R.id.tv_party_state));
        assertFalse(parties.getView().findViewById(R.id.rl_title_setting).isShown());

        open(row(list(parties, R.id.recyclerView), 0));
        GroupPartyDetailFragment party = (GroupPartyDetailFragment) page();
        until(() -> count(party, R.id.recyclerView) == 1);
        assertEquals("Lake loop", text(row(list(party, R.id.recyclerView), 0), R.id.tv_party_name));
        assertEquals(app.getString(R.string.i_want_join), text(party.getView(), R.id.tv_join_or_quit));
        // Joining grows the party detail list from one row to two and flips the button to the exit
        // label.
        open(party.getView().findViewById(R.id.ly_join_or_quit));
        until(() -> count(party, R.id.recyclerView) == 2);
        assertEquals("joined the activity", latestToast());
        assertEquals(app.getString(R.string.exit_party), text(party.getView(), R.id.tv_join_or_quit));

        // The intro page opened from the first row shows the description sent with the party.
        open(row(list(party, R.id.recyclerView), 0).findViewById(R.id.cl_party_introduce));
        assertEquals("Two laps round the lake.", text(page().getView(), R.id.tv_introduce));
        assertTrue(page() instanceof GroupPartyIntroduceFragment);
        main.goBack();

        // Back on the list, the state turns to enrolled once the list reloads, and my parties then
        // lists the joined party.
        open(leftAction());
        until(() -> page() == parties && texts(parties, R.id.tv_party_state).equals(app.getString(R.string.has_enroll)));
        open(parties.getView().findViewById(R.id.rl_title_my_party));
        GroupMyPartyFragment mine = (GroupMyPartyFragment) page();
        until(() -> texts(mine, R.id.tv_party_name).equals("Lake loop"));

        // Opening it from my parties lands on the same party detail instance, where quitting drops
        // the list back to one row.
        open(row(list(mine, R.id.recyclerView), 0));
        until(() -> page() == party && count(party, R.id.recyclerView) == 2);
        open(party.getView().findViewById(R.id.ly_join_or_quit));
        until(() -> count(party, R.id.recyclerView) == 1);
        assertEquals("quit the activity", latestToast());
    }

    @Test
    public void leaderReleasesEditsAndDeletesAParty() throws Exception {
        leaderWithMember();
        party("1", "Lake loop", "2030-06-01 09:00:00", "2030-06-01 11:00:00");
        GroupDetailFragment detail = detail();
        GroupPartyFragment parties = parties(detail);
        click(parties.getView().findViewById(R.id.rl_title_setting));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        open(popup.getContentView().findViewById(R.id.tv_one));
        GroupPartyReleaseFragment release = (GroupPartyReleaseFragment) page();
        // Submitting the empty form stops first at the missing party image.
        open(rightAction());
        assertEquals(app.getString(R.string.please_input_add_party_img), latestToast());

        pickAndCrop(main, release.getView().findViewById(R.id.img_party_logo), 40, 40);
        // Typing waits until the dialog shown while the cropped image is handled has closed.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(release, R.id.et_party_name, "Harbour sprint");
        // The sport type button sets the label 体育运动, which is checked on the stored party below.
        click(release.getView().findViewById(R.id.tv_type_sport));
        // pickTime takes year, zero-based month, day and hour, so 2030, 6, 3, 12 becomes
        // 2030-07-03 12:00 in the stored end time.
        pickTime(release.getView().findViewById(R.id.cl_start_time), 2030, 6, 1, 8);
        pickTime(release.getView().findViewById(R.id.cl_end_time), 2030, 6, 3, 12);

        open(release.getView().findViewById(R.id.cl_location));
        GroupAddressChooseFragment place = (GroupAddressChooseFragment) page();
        Address pier = new Address(Locale.CHINA);
        pier.setFeatureName("Harbour Pier");
        pier.setLatitude(23.1);
        pier.setLongitude(113.3);
        // The geocoder shadow answers the search with one address, so the result list has exactly
        // one row, and confirming copies its feature name to the form.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(pier));
        type(place, R.id.et_location_name, "Harbour");
        open(place.getView().findViewById(R.id.img_search));
        until(() -> count(place, R.id.recyclerView) == 1);
        open(rightAction());
        assertEquals("Harbour Pier", text(release.getView(), R.id.tv_location));

        open(release.getView().findViewById(R.id.cl_introduce));
        GroupPartyIntroduceAddFragment intro = (GroupPartyIntroduceAddFragment) page();
        // A five-letter intro is refused with the content_empty toast, while the longer text that
        // follows is accepted.
        type(intro, R.id.et_introduce, "Short");
        open(rightAction());
        assertEquals(app.getString(R.string.content_empty), latestToast());
        type(intro, R.id.et_introduce, "Two laps of the pier, then tea.");
        // The one picked image shows the first delete button and later gives the stored party an
        // image list of size one.
        pickImages(intro.getView().findViewById(R.id.ll_add_img));
        until(() -> intro.getView().findViewById(R.id.cl_delete1).isShown());
        // The first right action saves the intro; the second releases the party and returns to the
        // list, which now holds two parties.
        open(rightAction());

        open(rightAction());
        until(() -> page() == parties && count(parties, R.id.recyclerView) == 2);
        assertEquals(app.getString(R.string.release_party_success), latestToast());
        // Request 369 returns the group's parties with the new one at index 0.
        GroupParty released = ((List<GroupParty>) ((BaseResponse) call(main, 369, false, "1", "1", "1", "10")).getMsg()).get(0);
        assertEquals("Harbour sprint", released.getPartyName());
        assertEquals("Harbour Pier", released.getPartyLocation());
        assertEquals("体育运动", released.getLabelList().get(0));
        assertEquals(1, released.getImgList().size());
        assertEquals("2030-07-03 12:00", com.quasanor.VRSport.util.DateUtil.formatDate(released.getPartyEndTime().getTimeMillis(), "yyyy-MM-dd HH:mm"));

        click(parties.getView().findViewById(R.id.rl_title_setting));
        // The same popup's second item opens my parties, where the newest party is listed first.
        open(popup.getContentView().findViewById(R.id.tv_two));
        GroupMyPartyFragment mine = (GroupMyPartyFragment) page();
        until(() -> texts(mine, R.id.tv_party_name).equals("Harbour sprint,Lake loop"));
        // Revise reopens the release page on the same fragment instance, filled in from the party,
        // so the earlier reference reads and edits its fields.
        open(row(list(mine, R.id.recyclerView), 0).findViewById(R.id.tv_revise));
        assertEquals("Harbour sprint", text(release.getView(), R.id.et_party_name));
        type(release, R.id.et_party_name, "Harbour relay");
        open(rightAction());
        until(() -> page() == mine && texts(mine, R.id.tv_party_name).equals("Harbour relay,Lake loop"));

        // Row 1 is Lake loop; deleting it needs the dialog's confirm, after which the parties list
        // keeps only the renamed party.
        open(row(list(mine, R.id.recyclerView), 1).findViewById(R.id.tv_delete));
        open(dialog().findViewById(R.id.tv_confirm));
        until(() -> count(mine, R.id.recyclerView) == 1);
        open(leftAction());
        until(() -> page() == parties && texts(parties, R.id.tv_party_name).equals("Harbour relay"));
    }

    @Test
    public void releaseRefusesAnEndBeforeTheStart() {
        leaderWithMember();
        party("1", "Lake loop", "2030-06-01 09:00:00", "2030-06-01 11:00:00");
        GroupPartyFragment parties = parties(detail());
        click(parties.getView().findViewById(R.id.rl_title_setting));
        open(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_one));
        GroupPartyReleaseFragment release = (GroupPartyReleaseFragment) page();
        // A 10:00 start and then a 9:00 end on 2030-07-05 are refused with a toast, and the picker
        // dialog stays open.
        pickTime(release.getView().findViewById(R.id.cl_start_time), 2030, 6, 5, 10);
        pickTime(release.getView().findViewById(R.id.cl_end_time), 2030, 6, 5, 9);
        assertEquals(app.getString(R.string.end_time_can_not_before_start_time), latestToast());
        assertTrue(dialog().isShowing());
        // Cancelling leaves the end empty, and a 12:00 end is then accepted.
        click(dialog().findViewById(R.id.tv_cancel));
        assertEquals("", text(release.getView(), R.id.tv_end_time));
        pickTime(release.getView().findViewById(R.id.cl_end_time), 2030, 6, 5, 12);
        assertEquals("2030-07-05 12:00:00", text(release.getView(), R.id.tv_end_time));
        // Moving the start to 13:00, after the 12:00 end, is refused the same way, and cancelling
        // keeps the start at 10:00.
        pickTime(release.getView().findViewById(R.id.cl_start_time), 2030, 6, 5, 13);
        assertEquals(app.getString(R.string.end_time_can_not_before_start_time), latestToast());
        click(dialog().findViewById(R.id.tv_cancel));
        assertEquals("2030-07-05 10:00:00", text(release.getView(), R.id.tv_start_time));
    }

    @Test
    public void endedPartyShowsEndedAndNonMembersCannotJoin() {
        // Two parties, one in 2019 and one in 2030; member 2 joins the group, while 13900000003
        // registers but never joins it.
        main = startApp();
        register(main, LEADER, "secret1");
        group("1", "Dawn Riders", 1, 1, "");
        party("1", "Old ride", "2019-01-05 09:00:00", "2019-01-05 11:00:00");
        party("1", "Lake loop", "2030-06-01 09:00:00", "2030-06-01 11:00:00");
        register(main, MEMBER, "secret1");
        register(main, "13900000003", "secret1");
        assertTrue(call(main, 351, false, "2", "1", "").isSuccess());
        assertTrue(call(main, 368, false, "1", "1", "2", "1").isSuccess());
        signIn(MEMBER);
        GroupPartyFragment parties = parties(detail());
        // The upcoming party is listed first as not enrolled, and the 2019 one second as ended.
        assertEquals(app.getString(R.string.no_enroll) + "," + app.getString(R.string.has_end), texts(parties, R.id.tv_party_state));
        open(row(list(parties, R.id.recyclerView), 1));
        // An ended party hides its join button.
        assertFalse(page().getView().findViewById(R.id.ly_join_or_quit).isShown());

        // User 3 is not in the group, so tapping join on the open party gets the not-member toast.
        signIn("13900000003");
        parties = parties(detail());
        open(row(list(parties, R.id.recyclerView), 0));
        open(page().getView().findViewById(R.id.ly_join_or_quit));
        assertEquals(app.getString(R.string.not_member_please_join), latestToast());
    }
}
