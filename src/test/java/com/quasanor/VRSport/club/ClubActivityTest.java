/*
 * Exercises club activities through ClubTestCase helpers: listing and opening detail, a member
 * joining and quitting, a member's own activities, an administrator releasing one with images,
 * labels, dates and a place, and the administrator editing and approving a member's activity. Each
 * step acts on the UI and then polls with until or waitFor until a list reaches the expected row
 * count, because results arrive asynchronously. Several outcomes are cross-checked with direct
 * requests through call, such as request 175, which live uses to list activities.
 */
package com.quasanor.VRSport.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.club.ActivityAddressChooseFragment;
import com.quasanor.VRSport.fragment.club.AddClubActivityFragment;
import com.quasanor.VRSport.fragment.club.ChangeActivityFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityDetialFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityItroduceFragment;
import com.quasanor.VRSport.fragment.club.ClubMineActivityFragment;
import com.quasanor.VRSport.fragment.club.ManageActivityFragment;
import com.quasanor.VRSport.fragment.club.ReleaseActivityFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs 64–68 and 74: club activities, joining them, my activities, releasing, editing, reviewing. */
public class ClubActivityTest extends ClubTestCase {

    /**
     * Request 175 with arguments 1, 1, 1 and 10; its message is cast to a list of ClubPartyInfo.
     * In the approval test a member's activity is missing from it until approved.
     */
    private List<ClubPartyInfo> live() {
        return (List<ClubPartyInfo>) ((BaseResponse) call(main, 175, false, "1", "1", "1", "10")).getMsg();
    }

    @Test
    public void activitiesListOpensDetailReleaseAndMine() {
        // Activities created with first argument 1 show in the list straight away, while those
        // made with 2 show as under review in the tests below.
        main = loginAs(ADMIN, "secret1");
        activity("1", "River clean-up");
        ClubActivityFragment list = activities();
        until(() -> count(list, R.id.recyclerView) == 1);
        View row = row(list(list, R.id.recyclerView), 0);
        assertEquals("River clean-up", text(row, R.id.tv_activity_name));
        // The participant count is rendered as the number followed by the person string, here 0
        // for a new activity.
        assertEquals("0" + app.getString(R.string.person), text(row, R.id.tv_club_activity_number));

        // The add menu must be opened first; it makes the release and my-activity icons visible.
        click(list.getView().findViewById(R.id.iv_add_menu));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.iv_club_releaseactivity).getVisibility());
        open(list.getView().findViewById(R.id.iv_club_myactivity));
        ClubMineActivityFragment mine = (ClubMineActivityFragment) page();
        until(() -> count(mine, R.id.recyclerView) == 1);
        back();
        open(list.getView().findViewById(R.id.iv_club_releaseactivity));
        assertTrue(page() instanceof ReleaseActivityFragment);
        back();
        // The list reloads after returning, so the test waits for its single row again before
        // opening it.
        until(() -> count(list, R.id.recyclerView) == 1);
        open(row(list(list, R.id.recyclerView), 0));
        assertTrue(page() instanceof ClubActivityDetialFragment);
    }

    @Test
    public void memberJoinsAndQuitsAnActivity() {
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        join();
        activity("1", "River clean-up");
        ClubActivityFragment list = activities();
        until(() -> count(list, R.id.recyclerView) == 1);
        open(row(list(list, R.id.recyclerView), 0));
        ClubActivityDetialFragment detail = (ClubActivityDetialFragment) page();
        // The detail's recycler holds the head row plus one row per participant: 1 before joining,
        // 2 after joining, 1 again after quitting.
        until(() -> count(detail, R.id.recyclerView) == 1);
        View head = row(list(detail, R.id.recyclerView), 0);
        assertEquals("River clean-up", text(head, R.id.tv_club_activity_name));
        assertEquals(app.getString(R.string.i_want_join), text(detail, R.id.tv_want_tojoin));

        // The head row's introduce link opens a page showing the activity's description text.
        open(head.findViewById(R.id.ll_club_activity_introduce));
        assertTrue(page() instanceof ClubActivityItroduceFragment);
        assertEquals("Meet at the gate.", text(page(), R.id.tv_club_introduce));
        back();

        // The same button joins and quits, and its label toggles between i_want_join and
        // exit_party; success toasts are compared by their exact text.
        click(detail.getView().findViewById(R.id.tv_want_tojoin));
        until(() -> count(detail, R.id.recyclerView) == 2);
        assertEquals("参加活动成功", latestToast());
        assertEquals(app.getString(R.string.exit_party), text(detail, R.id.tv_want_tojoin));
        click(detail.getView().findViewById(R.id.tv_want_tojoin));
        until(() -> count(detail, R.id.recyclerView) == 1);
        assertEquals("退出活动成功", latestToast());
        assertEquals(app.getString(R.string.i_want_join), text(detail, R.id.tv_want_tojoin));
    }

    @Test
    public void myActivitiesOpenEditAndCancel() {
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        join();
        activity("2", "Night ride");
        ClubActivityFragment list = activities();
        click(list.getView().findViewById(R.id.iv_add_menu));
        open(list.getView().findViewById(R.id.iv_club_myactivity));
        ClubMineActivityFragment mine = (ClubMineActivityFragment) page();
        until(() -> count(mine, R.id.recyclerView) == 1);
        View row = row(list(mine, R.id.recyclerView), 0);
        // An activity created with 2 shows the review-status string in the member's own list.
        assertEquals(app.getString(R.string.examine_and_verify_party), text(row, R.id.tv_club_isReview));
        // The edit link opens a form prefilled with the stored name and start time.
        open(row.findViewById(R.id.tv_activty_change));
        assertEquals("Night ride", text(page(), R.id.ed_activity_name));
        assertEquals("2019-06-01 09:00", text(page(), R.id.tv_activity_start_time));
        back();
        until(() -> count(mine, R.id.recyclerView) == 1);

        // The row is looked up again because the list was rebuilt on return. Cancelling needs
        // confirmation, after which the list empties and request 181 also returns none.
        click(row(list(mine, R.id.recyclerView), 0).findViewById(R.id.tv_activty_cancle));
        confirm(R.id.ly_confirm);
        until(() -> count(mine, R.id.recyclerView) == 0);
        assertEquals("activity cancelled", latestToast());
        assertEquals(0, ((List<?>) ((BaseResponse) call(main, 181, false, "1", "2", "1", "10")).getMsg()).size());
    }

    @Test
    public void administratorReleasesAnActivityWithCoverImagesLabelsDatesAndPlace() {
        main = loginAs(ADMIN, "secret1");
        ClubActivityFragment list = activities();
        click(list.getView().findViewById(R.id.iv_add_menu));
        open(list.getView().findViewById(R.id.iv_club_releaseactivity));
        ReleaseActivityFragment release = (ReleaseActivityFragment) page();
        type(release, R.id.ed_activity_name, "Harbour sprint");
        // Picks and crops a cover image, then waits until the latest dialog has closed before
        // continuing.
        pickAndCrop(main, release.getView().findViewById(R.id.iv_add_image), 72, 43);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Two label buttons are shown joined by an enumeration mark, while the server stores them
        // comma-joined, as the final checks show.
        click(release.getView().findViewById(R.id.tv_yule_activity));
        click(release.getView().findViewById(R.id.tv_huwai_activity));
        assertEquals("休闲娱乐、户外活动", text(release, R.id.tv_club_activity_tag));
        // pickTime's month is zero-based: the end time given as month 6 is read back as
        // 2019-07-03.
        pickTime(release.getView().findViewById(R.id.ll_activty_start_time), 2019, 6, 1, 8);
        pickTime(release.getView().findViewById(R.id.ll_activty_end_time), 2019, 6, 3, 12);

        open(release.getView().findViewById(R.id.ll_activty_location));
        ActivityAddressChooseFragment place = (ActivityAddressChooseFragment) page();
        Address pier = new Address(Locale.CHINA);
        pier.setFeatureName("Harbour Pier");
        // The geocoder shadow returns one Address; typing a name lists it as one row, and choosing
        // it fills the location field with its feature name.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(pier));
        type(place, R.id.ed_location_name, "Harbour");
        until(() -> count(place, R.id.recyclerView) == 1);
        open(row(list(place, R.id.recyclerView), 0));
        assertEquals("Harbour Pier", text(release, R.id.ed_activty_location));

        open(release.getView().findViewById(R.id.ll_activity_introduce));
        AddClubActivityFragment intro = (AddClubActivityFragment) page();
        type(intro, R.id.ed_activity_introduce, "Two laps of the pier.");
        // The counter reads picked images over capacity, so one picked image gives 1/3.
        pickImages(intro.getView().findViewById(R.id.ll_add_image));
        until(() -> text(intro, R.id.tv_imager_number).equals("1/3"));
        // The title's right action here saves the introduction back into the release form;
        // pressing it again on the form submits and returns to the list, now with one row.
        open(rightAction());
        assertEquals("Two laps of the pier.", text(release, R.id.tv_activity_introduce));

        open(rightAction());
        until(() -> page() == list && count(list, R.id.recyclerView) == 1);
        assertEquals(app.getString(R.string.release_party_success), latestToast());
        ClubPartyInfo released = live().get(0);
        assertEquals("Harbour sprint", released.getActivityName());
        assertEquals("Harbour Pier", released.getActivityLocation());
        assertEquals("休闲娱乐,户外活动", released.getActivityLabel());
        // The stored image path starts with /upload/, so the cover was sent to the server rather
        // than kept as a local path.
        assertTrue(released.getActivityImage().startsWith("/upload/"));
        assertEquals("2019-07-03", com.quasanor.VRSport.util.DateUtil2.formatDateFromMillis(
                String.valueOf(released.getActivityEndDate().getTimeMillis())));
    }

    @Test
    public void administratorEditsAMembersActivity() {
        main = loginAs(ADMIN, "secret1");
        register(main, MEMBER, "secret1");
        join();
        activity("2", "Night ride");
        manager();
        popup(R.id.tv_activity_manager);
        ManageActivityFragment manage = (ManageActivityFragment) page();
        until(() -> count(manage, R.id.recyclerView) == 1);
        // The change link on a manage row opens the edit form prefilled with the member's
        // activity.
        open(row(list(manage, R.id.recyclerView), 0).findViewById(R.id.tv_change_activity));
        ChangeActivityFragment change = (ChangeActivityFragment) page();
        assertEquals("Night ride", text(change, R.id.ed_activity_name));
        type(change, R.id.ed_activity_name, "Night ride, lights on");
        open(rightAction());
        // Saving an edit reuses the release_party_success toast.
        until(() -> app.getString(R.string.release_party_success).equals(latestToast()));
        back();
        // After going back, the manage list must reload and show the renamed activity in its
        // single row.
        until(() -> page() == manage && count(manage, R.id.recyclerView) == 1
                && text(row(list(manage, R.id.recyclerView), 0), R.id.tv_activity_name).equals("Night ride, lights on"));
    }

    @Test
    public void administratorApprovesAMembersActivity() {
        main = loginAs(ADMIN, "secret1");
        register(main, MEMBER, "secret1");
        join();
        activity("2", "Night ride");
        // The member's pending activity is absent from live until the administrator passes it and
        // confirms; then exactly it appears.
        assertEquals(0, live().size());
        manager();
        popup(R.id.tv_activity_manager);
        ManageActivityFragment manage = (ManageActivityFragment) page();
        until(() -> count(manage, R.id.recyclerView) == 1);
        click(row(list(manage, R.id.recyclerView), 0).findViewById(R.id.tv_pass_activity));
        confirm(R.id.ly_confirm);
        waitFor(() -> live().size() == 1);
        assertEquals("Night ride", live().get(0).getActivityName());
    }
}
