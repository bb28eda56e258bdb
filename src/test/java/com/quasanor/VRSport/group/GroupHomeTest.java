/*
 * Exercises the group home, member list and settings pages for users in different roles, then
 * checks which controls are visible and what the server stored. Some tests get their users and
 * group from leaderGroupThenMember or leaderWithMember. Others register users, create groups and
 * set memberships with direct calls on main before signing in. Role checks compare the role labels
 * of all member rows, in display order, against a single comma-separated string.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupMemberFragment;
import com.quasanor.VRSport.fragment.group.GroupSettingFragment;
import com.solrolin.framework.BaseFragment;

import org.junit.Test;

/** Jobs #79 and #80: the group home with joining, and the members with their roles. */
public class GroupHomeTest extends GroupTestCase {

    /**
     * Gathers the role label of every member row into one string such as "团长,团员", leader row
     * first.
     */
    private String roles(BaseFragment f) {
        return texts(f, R.id.tv_group_role);
    }

    @Test
    public void memberJoinsAKeyGroupFromItsHome() {
        // Sets up a key group (join type 3, key 0427) and leaves the member as the signed-in user.
        leaderGroupThenMember(3, "0427");
        GroupDetailFragment detail = detail();
        assertEquals("Dawn Riders", text(row(list(detail, R.id.recyclerView), 0), R.id.tv_group_name));
        // Row 1 of the home list holds the member count; only the leader belongs before the join.
        assertEquals("1人", text(row(list(detail, R.id.recyclerView), 1), R.id.tv_member_count));
        View join = detail.getView().findViewById(R.id.tv_apply_join);
        assertTrue(join.isShown());
        // A user outside the group gets no right-hand action, so settings cannot be opened.
        assertFalse(detail.getView().findViewById(R.id.right).isShown());

        click(join);
        Dialog key = dialog();
        EditText field = key.findViewById(R.id.et_group_key);
        // "12a4" has a letter, so the dialog refuses it before any request; "1111" has the right
        // form but the wrong key, so the server refuses and the join button stays.
        field.setText("12a4");
        click(key.findViewById(R.id.rl_confirm));
        assertEquals(app.getString(R.string.key_is_not_four_number), latestToast());
        field.setText("1111");
        click(key.findViewById(R.id.rl_confirm));
        until(() -> "wrong group key".equals(latestToast()));
        assertTrue(join.isShown());

        click(join);
        field.setText("0427");
        click(key.findViewById(R.id.rl_confirm));
        until(() -> "joined the group".equals(latestToast()));
        assertFalse(join.isShown());
        // The count is waited for because the home list reloads after the join.
        until(() -> text(row(list(detail, R.id.recyclerView), 1), R.id.tv_member_count).equals("2人"));
    }

    @Test
    public void leaderSeesMembersAndChangesTheirRoles() {
        leaderWithMember();
        GroupDetailFragment detail = detail();
        open(row(list(detail, R.id.recyclerView), 1));
        GroupMemberFragment members = (GroupMemberFragment) page();
        until(() -> count(members, R.id.recyclerView) == 2);
        assertEquals("团长,团员", roles(members));
        // Reached from the home list, the member page shows no change-role icon; reopened through
        // the settings role entry it is the same fragment with the icon usable.
        assertFalse(row(list(members, R.id.recyclerView), 1).findViewById(R.id.img_change_role).isShown());
        main.goBack();

        open(rightAction());
        GroupSettingFragment setting = (GroupSettingFragment) page();
        open(setting.getView().findViewById(R.id.rl_role));
        until(() -> page() == members && count(members, R.id.recyclerView) == 2);
        open(row(list(members, R.id.recyclerView), 1).findViewById(R.id.img_change_role));
        // tv_one makes the member a deputy; tv_two afterwards removes them, leaving only the
        // leader's row.
        click(dialog().findViewById(R.id.tv_one));
        until(() -> roles(members).equals("团长,副团长"));

        open(row(list(members, R.id.recyclerView), 1).findViewById(R.id.img_change_role));
        click(dialog().findViewById(R.id.tv_two));
        until(() -> roles(members).equals("团长"));
    }

    @Test
    public void auditGroupTakesAnApplicationOpenGroupJoinsAtOnce() {
        main = startApp();
        register(main, LEADER, "secret1");
        group("1", "Dawn Riders", 1, 1, "");
        // Hill Climbers is created last and differs from Dawn Riders only in the fourth argument;
        // it is the group the member's home opens first, and it takes applications.
        group("1", "Hill Climbers", 1, 2, "");
        main = loginAs(MEMBER, "secret1");
        GroupDetailFragment hill = detail();
        assertEquals("Hill Climbers", text(row(list(hill, R.id.recyclerView), 0), R.id.tv_group_name));
        click(hill.getView().findViewById(R.id.tv_apply_join));
        until(() -> "application submitted".equals(latestToast()));
        assertFalse(hill.getView().findViewById(R.id.tv_apply_join).isShown());
        // An application alone does not add a member, so the count stays at one.
        assertEquals("1人", text(row(list(hill, R.id.recyclerView), 1), R.id.tv_member_count));

        open(leftAction());
        // Row 1 of the page opened by the left action leads to Dawn Riders, which the member joins
        // at once.
        open(row(list(page(), R.id.recyclerView), 1));
        GroupDetailFragment dawn = (GroupDetailFragment) page();
        until(() -> text(row(list(dawn, R.id.recyclerView), 0), R.id.tv_group_name).equals("Dawn Riders"));
        assertTrue(dawn.getView().findViewById(R.id.tv_apply_join).isShown());
        click(dawn.getView().findViewById(R.id.tv_apply_join));
        until(() -> "joined the group".equals(latestToast()));
        until(() -> text(row(list(dawn, R.id.recyclerView), 1), R.id.tv_member_count).equals("2人"));
    }

    @Test
    public void deputyManagesButOnlyTheLeaderHandsOverAndCertifies() {
        main = startApp();
        register(main, LEADER, "secret1");
        group("1", "Dawn Riders", 1, 1, "");
        register(main, MEMBER, "secret1");
        // Direct calls add user 2 to group 1 and change a role, so the member signs in as a
        // deputy.
        assertTrue(call(main, 351, false, "2", "1", "").isSuccess());
        assertTrue(call(main, 352, false, "1", "1", "2", "1", "0").isSuccess());
        signIn(MEMBER);
        GroupDetailFragment detail = detail();
        open(rightAction());
        GroupSettingFragment setting = (GroupSettingFragment) page();
        // A deputy sees the album entry but neither hand-over nor certification.
        assertTrue(setting.getView().findViewById(R.id.rl_album).isShown());
        assertFalse(setting.getView().findViewById(R.id.rl_give_leader).isShown());
        assertFalse(setting.getView().findViewById(R.id.rl_authentic).isShown());
        // The server also refuses the role-change call when the member makes it.
        assertFalse(call(main, 352, false, "2", "1", "1", "", "1").isSuccess());
    }

    @Test
    public void leaderHandsTheGroupOver() {
        leaderWithMember();
        GroupDetailFragment detail = detail();
        open(rightAction());
        open(page().getView().findViewById(R.id.rl_give_leader));
        GroupMemberFragment members = (GroupMemberFragment) page();
        until(() -> count(members, R.id.recyclerView) == 2);
        open(row(list(members, R.id.recyclerView), 1));
        // After confirming, the app returns to the group home, where the former leader no longer
        // gets the right-hand action.
        open(dialog().findViewById(R.id.ly_confirm));
        until(() -> page() == detail);
        assertFalse(detail.getView().findViewById(R.id.right).isShown());
        open(row(list(detail, R.id.recyclerView), 1));
        until(() -> roles(members).equals("团长,团员"));
        // The first member the call lists is now user "2", the member who took over as leader.
        assertEquals("2", ((com.quasanor.VRSport.httpbean.group.GroupMember) ((java.util.List<?>) ((com.quasanor.VRSport.http.BaseResponse)
                call(main, 354, false, "1", "", "0", 1, 10, "1")).getMsg()).get(0)).getUserId());
    }
}
