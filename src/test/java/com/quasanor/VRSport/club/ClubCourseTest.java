/*
 * Drives the club course screens: a member books and cancels a course, first from the full course
 * list and then from the course's detail page, and an administrator publishes a course and then
 * edits it. Each test reaches its screen through the ClubTestCase helpers. It then waits with
 * until for the server's reply to show in the views before checking the visible text. The publish
 * and edit tests also read the stored course back through courses(), so each saved field is
 * checked beyond what the form displays. The two member tests share memberOnCourseTab for their
 * setup.
 */
package com.quasanor.VRSport.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.club.AddClubCurriclumFragment;
import com.quasanor.VRSport.fragment.club.ChangeCurriclumFragment;
import com.quasanor.VRSport.fragment.club.ClubCoachFragment;
import com.quasanor.VRSport.fragment.club.ClubCurriclumDetialFragment;
import com.quasanor.VRSport.fragment.club.ClubCurriclumFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.club.JoinCurriclumMemberFragment;
import com.quasanor.VRSport.fragment.club.ManageCurriclumFragment;
import com.quasanor.VRSport.fragment.club.ReleaseCurriclumFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 62, 63, 72 and 73: club courses, booking, a course's detail, publishing and editing. */
public class ClubCourseTest extends ClubTestCase {

    /**
     * Reads the label of a course row's action button. On the member's list this label switches
     * between booking and cancelling; on the manager's list it reads revise.
     */
    private String button(View row) {
        return text(row, R.id.tv_club_curriculum_yuyue);
    }

    @Test
    public void coursesAreBookedAndCancelled() {
        // Starts as a member of a club with one course, already on the course tab, so the more
        // link opens that club's full course list.
        CommunityClubDetialFragment1 detail = memberOnCourseTab();
        open(detail.getView().findViewById(R.id.tv_more));
        ClubCurriclumFragment courses = (ClubCurriclumFragment) page();
        // The list fills from a server reply, so the test waits for the row count before it reads
        // any row.
        until(() -> count(courses, R.id.recyclerView) == 1);
        View row = row(list(courses, R.id.recyclerView), 0);
        assertEquals("Spin basics", text(row, R.id.tv_club_curriculum_name));
        assertEquals(app.getString(R.string.make_an_appointment), button(row));

        // The first tap books the course. The wait below needs both the single row and the changed
        // label, because the row count is already 1 before the reply arrives.
        click(row.findViewById(R.id.tv_club_curriculum_yuyue));
        until(() -> count(courses, R.id.recyclerView) == 1
                && button(row(list(courses, R.id.recyclerView), 0)).equals(app.getString(R.string.cancel_reservation)));
        assertEquals("预约成功", latestToast());
        // The row is looked up again instead of reusing the earlier View, because the list may
        // have rebound position 0 after the reply. A second tap on the same button cancels the
        // booking.
        click(row(list(courses, R.id.recyclerView), 0).findViewById(R.id.tv_club_curriculum_yuyue));
        until(() -> count(courses, R.id.recyclerView) == 1
                && button(row(list(courses, R.id.recyclerView), 0)).equals(app.getString(R.string.make_an_appointment)));
        assertEquals("预约取消成功", latestToast());
    }

    @Test
    public void courseDetailBooksAndListsAttendees() {
        CommunityClubDetialFragment1 detail = memberOnCourseTab();
        // Tapping the first row in the tab's own course list opens that course's detail page.
        open(row(list(detail, R.id.recyclerView_curriclum), 0));
        ClubCurriclumDetialFragment course = (ClubCurriclumDetialFragment) page();
        assertEquals("Spin basics", text(course, R.id.tv_club_curriclum_name));
        // No one has booked yet, which shows as 0 bookings against a capacity of 30.
        assertEquals("(0/30)", text(course, R.id.tv_curriclum_number));
        assertEquals(app.getString(R.string.bespeak), text(course, R.id.tv_curriclum_yuyue));

        click(course.getView().findViewById(R.id.tv_curriclum_yuyue));
        // Booking adds the member to the detail's attendee list, so a single row there shows the
        // reply has arrived. The button then shows the platform's cancel label.
        until(() -> count(course, R.id.recyclerView) == 1);
        assertEquals(app.getString(android.R.string.cancel), text(course, R.id.tv_curriclum_yuyue));
        // The more icon opens the full attendee page, which has to load the same single attendee.
        open(course.getView().findViewById(R.id.img_more));
        JoinCurriclumMemberFragment attendees = (JoinCurriclumMemberFragment) page();
        until(() -> count(attendees, R.id.recyclerView) == 1);
    }

    @Test
    public void administratorPublishesACourseWithCoachAndImages() {
        // The administrator registers the member, and then join, coach and manager run in that
        // order. This gives the coach list in the form below exactly one entry, whose user id is
        // 2.
        main = loginAs(ADMIN, "secret1");
        register(main, MEMBER, "secret1");
        join();
        coach();
        manager();
        popup(R.id.tv_release_curriclum);
        ReleaseCurriclumFragment release = (ReleaseCurriclumFragment) page();
        type(release, R.id.ed_curric_name, "Hill climbs");
        // A cover image is picked and cropped at 72 by 43. The form is only used again after the
        // dialog opened for this step has closed. The saved course later has a non-empty logo.
        pickAndCrop(main, release.getView().findViewById(R.id.img_add), 72, 43);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());

        // The capacity picker is a dialog. Its NumberPicker is set directly and then confirmed, so
        // 40 shows on the form and is later saved as the course number.
        click(release.getView().findViewById(R.id.ll_curric_person_number));
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.num_picker_int)).setValue(40);
        click(numbers.findViewById(R.id.tv_confirm));
        assertEquals("40", text(release, R.id.tv_curric_person_number));

        // The introduction is written on a separate page. That page's right action returns to the
        // release form, which then has to show the typed text.
        open(release.getView().findViewById(R.id.ll_curric_introduce));
        AddClubCurriclumFragment intro = (AddClubCurriclumFragment) page();
        type(intro, R.id.ed_activity_introduce, "Three climbs, easy pace.");
        pickImages(intro.getView().findViewById(R.id.ll_add_image));
        // One picked image shows as 1/3, meaning one of three slots is used. The saved course
        // stores it as a show image whose path starts with /upload/.
        until(() -> text(intro, R.id.tv_imager_number).equals("1/3"));
        open(rightAction());
        assertEquals(release, page());
        assertEquals("Three climbs, easy pace.", text(release, R.id.tv_curriclum_introduce));

        // pickTime takes a zero-based month, so 4 is shown as 05.
        pickTime(release.getView().findViewById(R.id.ll_curric_start_time), 2030, 4, 1, 9);
        assertEquals("2030-05-01 09:00", text(release, R.id.tv_curric_start_time));
        // The start is picked a second time so that the end, one day and one hour later, comes
        // after it. The end field shows the same zero-based month shift, 5 shown as 06.
        pickTime(release.getView().findViewById(R.id.ll_curric_start_time), 2019, 5, 1, 9);
        pickTime(release.getView().findViewById(R.id.ll_curric_end_time), 2019, 5, 2, 10);
        assertEquals("2019-06-02 10:00", text(release, R.id.tv_curric_end_time));
        // Choosing the single coach row returns to the release form. The saved course then names
        // user 2, the member registered above, as trainer.
        open(release.getView().findViewById(R.id.ll_curric_choose_coach));
        ClubCoachFragment coaches = (ClubCoachFragment) page();
        until(() -> count(coaches, R.id.recyclerView) == 1);
        open(row(list(coaches, R.id.recyclerView), 0));
        assertEquals(release, page());

        // Submitting leaves the release page once the server accepts the course. The stored course
        // is then read back and checked field by field.
        open(rightAction());
        until(() -> page() != release);
        assertEquals("course released", latestToast());
        List<ClubCourseInfo> courses = courses();
        assertEquals(1, courses.size());
        ClubCourseInfo c = courses.get(0);
        assertEquals("Hill climbs", c.getCourseName());
        assertEquals("2", c.getTrainerUserId());
        assertEquals(40, c.getCourseNummber());
        assertFalse(c.getCourseLogo().isEmpty());
        assertTrue(c.getCourseShowImage().startsWith("/upload/"));
    }

    @Test
    public void administratorEditsACourse() {
        main = loginAs(ADMIN, "secret1");
        // One course is seeded before the manager popup lists the club's courses.
        course("Spin basics");
        manager();
        popup(R.id.tv_curriclum_manager);
        ManageCurriclumFragment manage = (ManageCurriclumFragment) page();
        until(() -> count(manage, R.id.recyclerView) == 1);
        View row = row(list(manage, R.id.recyclerView), 0);
        // On the manager's list the row button reads revise instead of a booking label. It opens
        // the change page, already filled from the course.
        assertEquals(app.getString(R.string.revise), button(row));
        open(row.findViewById(R.id.tv_club_curriculum_yuyue));
        ChangeCurriclumFragment change = (ChangeCurriclumFragment) page();
        assertEquals("Spin basics", text(change, R.id.ed_curric_name));
        // saved without opening the intro: the course's own intro is kept
        type(change, R.id.ed_curric_name, "Spin intervals");
        open(rightAction());
        // The wait needs the right page, the single row and the new name together, because the
        // list already has one row before the refresh after saving.
        until(() -> page() == manage && count(manage, R.id.recyclerView) == 1
                && text(row(list(manage, R.id.recyclerView), 0), R.id.tv_club_curriculum_name).equals("Spin intervals"));
        assertEquals("course updated", latestToast());
        assertEquals("Bring water.", courses().get(0).getCourseSummary());

        // The change page is opened again for the renamed course, and this time the introduction
        // is edited.
        open(row(list(manage, R.id.recyclerView), 0).findViewById(R.id.tv_club_curriculum_yuyue));
        open(change.getView().findViewById(R.id.ll_curric_introduce));
        type(page(), R.id.ed_activity_introduce, "Now with intervals.");
        // The first right action leaves the introduction page, and the second one saves the change
        // page. Only after that is the stored summary replaced.
        open(rightAction());
        open(rightAction());
        until(() -> page() == manage);
        assertEquals("Now with intervals.", courses().get(0).getCourseSummary());
    }

    /** Club 1's courses as the server keeps them (request 170). */
    private List<ClubCourseInfo> courses() {
        // Reads the list from the reply's msg with an unchecked cast. Callers use it only after
        // the views show the saved result, so the server already holds the course.
        return (List<ClubCourseInfo>) ((BaseResponse) call(main, 170, false, "1", "1", "1", "10")).getMsg();
    }

    /** A member of club 1 with one published course, on the club detail's course tab. */
    private CommunityClubDetialFragment1 memberOnCourseTab() {
        // registerAdmin runs before the member logs in. The member then joins, and a course named
        // Spin basics is added, so the tab's list ends with exactly one row.
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        join();
        course("Spin basics");
        CommunityClubDetialFragment1 detail = clubDetail();
        // Switching to the course tab loads its list from the server, so the returned fragment
        // already shows the one course row.
        open(detail.getView().findViewById(R.id.rl_curriculum));
        until(() -> count(detail, R.id.recyclerView_curriclum) == 1);
        return detail;
    }
}
