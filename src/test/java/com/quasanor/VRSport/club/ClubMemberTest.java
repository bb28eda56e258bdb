/*
 * Covers the members page and the administrator's work on members: viewing members by role,
 * changing a member's role from the list or from search, and passing a join application. The
 * administrator is user 1, named Wang, and the member is user 2, named Li. memberLi sets this up
 * and leaves the administrator logged in. Each role change is confirmed in a dialog and then
 * checked through members, which is queried with a role code.
 */
package com.quasanor.VRSport.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.club.AuthenticationManagerFragment;
import com.quasanor.VRSport.fragment.club.ClubManagerFragment;
import com.quasanor.VRSport.fragment.club.ClubPartlFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.club.SearchPartFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 69–71: club members, the administrator's management of roles, and join applications. */
public class ClubMemberTest extends ClubTestCase {

    /**
     * Logs in as the administrator, registers the member and names both users before the member
     * joins, so the lists show Wang and Li.
     */
    private void memberLi() {
        main = loginAs(ADMIN, "secret1");
        register(main, MEMBER, "secret1");
        name("1", "Wang");
        name("2", "Li");
        join();
    }

    @Test
    public void membersPageShowsTheAdministratorAndMembersByRole() {
        registerAdmin();
        main = loginAs(MEMBER, "secret1");
        name("1", "Wang");
        name("2", "Li");
        join();
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.ll_allmember));
        ClubPartlFragment members = (ClubPartlFragment) page();
        // The header names the administrator, Wang, and its role label reads member. The members
        // tab list stays empty until rl_chengyuan is tapped, and then it holds Li.
        until(() -> text(members, R.id.tv_club_manager_name).equals("Wang"));
        assertEquals(app.getString(R.string.member), text(members, R.id.tv_club_part_role));
        assertEquals(0, count(members, R.id.recyclerView));
        open(members.getView().findViewById(R.id.rl_chengyuan));
        until(() -> count(members, R.id.recyclerView) == 1);
        assertEquals("Li", text(row(list(members, R.id.recyclerView), 0), R.id.tv_club_part_name));
    }

    @Test
    public void administratorChangesRolesAndSearchesMembers() {
        memberLi();
        ClubManagerFragment manager = manager();
        open(manager.getView().findViewById(R.id.rl_chengyuan));
        until(() -> count(manager, R.id.recyclerView) == 1);
        // The role-change popup item puts the list into change mode, and the right action's label
        // becomes identity_change.
        popup(R.id.tv_part_change);
        assertEquals(app.getString(R.string.identity_change), text(rightAction(), R.id.right));
        View li = row(list(manager, R.id.recyclerView), 0);
        // The tourist button is hidden on Li's row. The member button asks for a confirmation that
        // names Li.
        assertEquals(View.GONE, li.findViewById(R.id.iv_club_settourist).getVisibility());
        click(li.findViewById(R.id.iv_club_setmeber));
        assertEquals("确定将Li设为会员？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_action), R.id.tv_action));
        confirm(R.id.ly_confirm);
        // After the change Li drops off the members tab, and members("10") now returns user 2.
        until(() -> "role changed".equals(latestToast()) && count(manager, R.id.recyclerView) == 0);
        assertEquals("2", members("10").get(0).getUserId());
        // a tab left before its reply arrived adds nothing: Li, now a VIP, stays off the members tab
        manager.getView().findViewById(R.id.rl_huiyuan).performClick();
        // performClick is called directly, so both taps happen before either tab's reply arrives;
        // settle then lets the replies land.
        manager.getView().findViewById(R.id.rl_chengyuan).performClick();
        settle();
        assertEquals(0, count(manager, R.id.recyclerView));

        open(manager.getView().findViewById(R.id.tv_search_part_name));
        SearchPartFragment search = (SearchPartFragment) page();
        type(search, R.id.ed_club_name, "Li");
        click(search.getView().findViewById(R.id.tv_club_search));
        until(() -> count(search, R.id.recyclerView) == 1);
        View found = row(list(search, R.id.recyclerView), 0);
        // In search the member button is hidden on Li's row. The coach button, once confirmed,
        // returns to the manager page and puts user 2 in members("1").
        assertEquals(View.GONE, found.findViewById(R.id.iv_club_setmeber).getVisibility());
        click(found.findViewById(R.id.iv_club_setcoach));
        confirm(R.id.ly_confirm);
        until(() -> page() == manager);
        assertEquals("2", members("1").get(0).getUserId());
    }

    @Test
    public void administratorPassesAJoinApplication() {
        memberLi();
        // The third argument is the requested role. Here 1 shows as apply_coach, and passing the
        // application puts user 2 in members("1").
        assertTrue(call(main, 186, false, "1", "2", "1", "13800000002", "Li Lei", "").isSuccess());
        manager();
        popup(R.id.tv_part_authentication);
        AuthenticationManagerFragment review = (AuthenticationManagerFragment) page();
        until(() -> count(review, R.id.recyclerView) == 1);
        View application = row(list(review, R.id.recyclerView), 0);
        assertEquals("Li Lei", text(application, R.id.tv_club_part_name));
        assertEquals(app.getString(R.string.apply_coach), text(application, R.id.tv_part_role));
        click(application.findViewById(R.id.iv_club_pass));
        confirm(R.id.ly_confirm);
        until(() -> count(review, R.id.recyclerView) == 0);
        assertEquals("2", members("1").get(0).getUserId());
    }
}
