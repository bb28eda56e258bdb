/*
 * Tests the checks the club pages make before they act. A non-member is kept out of the members
 * page and away from the leave button, and cannot book a course or join an activity. The release
 * form refuses to submit until each required field is filled and the end time comes after the
 * start. Each refusal is checked by its toast and by the page or view staying as it was. The last
 * test shows that rejecting a role application leaves the member's role as it was.
 */
package com.quasanor.VRSport.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.club.AuthenticationManagerFragment;
import com.quasanor.VRSport.fragment.club.BindingPartFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityDetialFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityFragment;
import com.quasanor.VRSport.fragment.club.ClubPartlFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.club.ReleaseActivityFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the club jobs rest on: membership and the administrator gate, form and date checks. */
public class ClubRulesTest extends ClubTestCase {

    @Test
    public void membersPagesAreGatedByMembershipAndBindingChecksTheForm() {
        registerAdmin();
        CommunityClubDetialFragment1 detail = clubDetail(MEMBER);
        until(() -> detail.getView().findViewById(R.id.tv_apply_club).getVisibility() == View.VISIBLE);
        // This uses click, not open, because the page must not change: the non-member gets
        // please_join_club and stays on the detail.
        click(detail.getView().findViewById(R.id.ll_allmember));
        assertEquals(app.getString(R.string.please_join_club), latestToast());
        assertEquals(detail, page());
        open(detail.getView().findViewById(R.id.ll_album));
        // The about page opens for a non-member but hides the leave button, and back returns to
        // the detail.
        assertEquals(View.GONE, page().getView().findViewById(R.id.tv_goout_club).getVisibility());
        back();

        open(detail.getView().findViewById(R.id.tv_apply_club));
        until(() -> count(detail, R.id.member_recycleview) == 2);
        open(detail.getView().findViewById(R.id.ll_allmember));
        assertTrue(page() instanceof ClubPartlFragment);

        open(rightAction());
        BindingPartFragment bind = (BindingPartFragment) page();
        // Submitting the empty form stops at the name check first.
        click(bind.getView().findViewById(R.id.btn_bind_commit));
        assertEquals(app.getString(R.string.please_input_your_name), latestToast());
        type(bind, R.id.ed_club_part_name, "Li Lei");
        // A five-digit phone fails the number check, and the form stays open.
        type(bind, R.id.ed_club_part_phone, "12345");
        click(bind.getView().findViewById(R.id.btn_bind_commit));
        assertEquals(app.getString(R.string.please_input_phone_number), latestToast());
        assertEquals(bind, page());
    }

    @Test
    public void nonMembersCannotJoinActivitiesOrBookCourses() {
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        // The member never joins, yet the club has one activity and one course.
        activity("1", "River clean-up");
        course("Spin basics");
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.rl_curriculum));
        until(() -> count(detail, R.id.recyclerView_curriclum) == 1);
        // Booking is refused with its own toast, and the row label stays make_an_appointment.
        click(row(list(detail, R.id.recyclerView_curriclum), 0).findViewById(R.id.tv_club_curriculum_yuyue));
        until(() -> "join the club first".equals(latestToast()));
        assertEquals(app.getString(R.string.make_an_appointment),
                text(row(list(detail, R.id.recyclerView_curriclum), 0), R.id.tv_club_curriculum_yuyue));

        open(detail.getView().findViewById(R.id.rl_activity));
        until(() -> count(detail, R.id.recyclerView_activity) == 1);
        open(row(list(detail, R.id.recyclerView_activity), 0));
        ClubActivityDetialFragment party = (ClubActivityDetialFragment) page();
        click(party.getView().findViewById(R.id.tv_want_tojoin));
        until(() -> "join first to take part".equals(latestToast()));
        assertEquals(app.getString(R.string.i_want_join), text(party, R.id.tv_want_tojoin));
        // The activity's participant list still holds its single entry.
        assertEquals(1, count(party, R.id.recyclerView));
    }

    @Test
    public void releaseChecksRequiredFieldsAndDateOrder() {
        main = loginAs(ADMIN, "secret1");
        ClubActivityFragment list = activities();
        click(list.getView().findViewById(R.id.iv_add_menu));
        open(list.getView().findViewById(R.id.iv_club_releaseactivity));
        ReleaseActivityFragment release = (ReleaseActivityFragment) page();
        // Empty required fields are reported one at a time: name, then address, then introduction,
        // then image. Each tap stops at the first field still missing.
        click(rightAction());
        assertEquals(app.getString(R.string.party_name_can_not_be_empty), latestToast());
        type(release, R.id.ed_activity_name, "Harbour sprint");
        click(rightAction());
        assertEquals(app.getString(R.string.party_address_can_not_be_empty), latestToast());
        type(release, R.id.ed_activty_location, "Harbour Pier");
        click(rightAction());
        assertEquals(app.getString(R.string.please_input_party_introduce), latestToast());
        open(release.getView().findViewById(R.id.ll_activity_introduce));
        type(page(), R.id.ed_activity_introduce, "Two laps.");
        // open leaves the introduction page for the form, and the next tap finds the image
        // missing.
        open(rightAction());
        click(rightAction());
        assertEquals(app.getString(R.string.please_input_add_party_img), latestToast());
        pickAndCrop(main, release.getView().findViewById(R.id.iv_add_image), 72, 43);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());

        pickTime(release.getView().findViewById(R.id.ll_activty_start_time), 2019, 6, 10, 8);
        // An end time before the start is refused. The toast shows and the end field stays empty,
        // so the next submit asks for the end time.
        pickTime(release.getView().findViewById(R.id.ll_activty_end_time), 2019, 6, 5, 12);
        assertEquals(app.getString(R.string.end_time_can_not_before_start_time), latestToast());
        assertEquals("", text(release, R.id.tv_activty_end_time));
        click(rightAction());
        assertEquals(app.getString(R.string.please_input_party_end_time), latestToast());
        pickTime(release.getView().findViewById(R.id.ll_activty_end_time), 2019, 6, 10, 12);   // later the same day
        // Month 6 is zero-based and shows as 07.
        assertEquals("2019-07-10 12:00", text(release, R.id.tv_activty_end_time));
    }

    @Test
    public void aRejectedApplicationKeepsTheRole() {
        main = loginAs(ADMIN, "secret1");
        register(main, MEMBER, "secret1");
        join();
        // Li applies with role code 10, which the review list shows as apply_vip.
        assertTrue(call(main, 186, false, "1", "2", "10", "13800000002", "Li Lei", "").isSuccess());
        manager();
        popup(R.id.tv_part_authentication);
        AuthenticationManagerFragment review = (AuthenticationManagerFragment) page();
        until(() -> count(review, R.id.recyclerView) == 1);
        assertEquals(app.getString(R.string.apply_vip), text(row(list(review, R.id.recyclerView), 0), R.id.tv_part_role));
        // dispass rejects the application. After confirming, the list is empty, nobody is in
        // members("10"), and user 2 stays in members("11").
        click(row(list(review, R.id.recyclerView), 0).findViewById(R.id.iv_club_dispass));
        confirm(R.id.ly_confirm);
        until(() -> count(review, R.id.recyclerView) == 0);
        assertEquals(0, members("10").size());
        assertEquals("2", members("11").get(0).getUserId());
    }
}
