package com.quasanor.VRSport.club;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.quasanor.VRSport.PageTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.club.ClubActivityFragment;
import com.quasanor.VRSport.fragment.club.ClubManagerFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.find.CommunityClubFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubMember;

import java.util.List;

/**
 * Shared steps of the club tests: Home › Find › Club and a club's detail page. The first user to
 * register ("1") is the catalogue club Riverside Riders' administrator.
 */
public abstract class ClubTestCase extends PageTestCase {
    protected static final String ADMIN = "13800000001", MEMBER = "13800000002";

    /** Registers the administrator, so that the next account to log in is user "2". */
    protected void registerAdmin() {
        register(startApp(), ADMIN, "secret1");
    }

    /** Makes the logged-in user "2" a member of club 1 as its join button would. */
    protected void join() {
        assertTrue(call(main, 186, false, "1", "2", "11", "", "", "").isSuccess());
    }

    /** Gives a user a nickname as the profile page would (request 21, mode 1). */
    protected void name(String userId, String nickname) {
        assertTrue(call(main, 21, false, nickname, "", "", "", userId, "", "", "", "", "", "", "1", "").isSuccess());
    }

    /** The members of club 1 with a role (request 166). */
    protected List<ClubMember> members(String role) {
        return (List<ClubMember>) ((BaseResponse) call(main, 166, false, "1", "", "1", "10", role)).getMsg();
    }

    /** Makes user "2" a coach of club 1, as its administrator "1" would. */
    protected void coach() {
        assertTrue(call(main, 165, false, "1", "1", "2", "1", "", "3").isSuccess());
    }

    /** Publishes a course of club 1 given by coach "1" as the administrator would (request 171). */
    protected void course(String name) {
        assertTrue(call(main, 171, true, "", "1", "1", "1", name, "/img/teal.png", "", "Bring water.", "30",
                "2019-06-01 09:00:00", "2019-06-01 10:00:00", "20", "1").isSuccess());
    }

    /** Releases an activity of club 1 for a user as the release page would (request 176). */
    protected void activity(String userId, String name) {
        assertTrue(call(main, 176, true, "", "1", userId, "/img/amber.png", name, "休闲娱乐", "2019-06-01 09:00:00",
                "2019-06-02 18:00:00", "0", "10", "20", "Riverside Park", "Meet at the gate.", "", userId, "1", "").isSuccess());
    }

    /** Opens club 1's activities (detail › activities › more) for the logged-in user. */
    protected ClubActivityFragment activities() {
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.rl_activity));
        until(() -> detail.getView().findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
        open(detail.getView().findViewById(R.id.tv_more));
        return (ClubActivityFragment) page();
    }

    /** Opens the management page of club 1 (detail › all members) for its logged-in administrator. */
    protected ClubManagerFragment manager() {
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.ll_allmember));
        return (ClubManagerFragment) page();
    }

    /** Taps an item of the management popup behind the title's right action. */
    protected void popup(int item) {
        open(rightAction());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        open(popup.getContentView().findViewById(item));
    }

    /** Logs in and opens Home › Find › Club. */
    protected CommunityClubFragment clubHome(String phone) {
        main = loginAs(phone, "secret1");
        return clubHome();
    }

    /** Opens Home › Find › Club for the user logged in on main. */
    protected CommunityClubFragment clubHome() {
        openFromFind(R.id.img_club);
        CommunityClubFragment club = (CommunityClubFragment) main.getCurrentFragment();
        until(() -> list(club, R.id.recyclerView).getAdapter().getItemCount() > 1);
        return club;
    }

    /** Opens Riverside Riders' detail from the club home's recommended list. */
    protected CommunityClubDetialFragment1 clubDetail(String phone) {
        main = loginAs(phone, "secret1");
        return clubDetail();
    }

    /** Opens Riverside Riders' detail for the user logged in on main. */
    protected CommunityClubDetialFragment1 clubDetail() {
        CommunityClubFragment home = clubHome();
        open(row(list(home, R.id.recyclerView), 1));
        CommunityClubDetialFragment1 detail = (CommunityClubDetialFragment1) main.getCurrentFragment();
        until(() -> list(detail, R.id.member_recycleview).getAdapter().getItemCount() > 0
                && (detail.getView().findViewById(R.id.tv_more).isShown() || detail.getView().findViewById(R.id.tv_apply_club).isShown()));
        return detail;
    }
}
