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

    private String roles(BaseFragment f) {
        return texts(f, R.id.tv_group_role);
    }

    @Test
    public void memberJoinsAKeyGroupFromItsHome() {
        leaderGroupThenMember(3, "0427");
        GroupDetailFragment detail = detail();
        assertEquals("Dawn Riders", text(row(list(detail, R.id.recyclerView), 0), R.id.tv_group_name));
        assertEquals("1人", text(row(list(detail, R.id.recyclerView), 1), R.id.tv_member_count));
        View join = detail.getView().findViewById(R.id.tv_apply_join);
        assertTrue(join.isShown());
        assertFalse(detail.getView().findViewById(R.id.right).isShown());

        click(join);
        Dialog key = dialog();
        EditText field = key.findViewById(R.id.et_group_key);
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
        assertFalse(row(list(members, R.id.recyclerView), 1).findViewById(R.id.img_change_role).isShown());
        main.goBack();

        open(rightAction());
        GroupSettingFragment setting = (GroupSettingFragment) page();
        open(setting.getView().findViewById(R.id.rl_role));
        until(() -> page() == members && count(members, R.id.recyclerView) == 2);
        open(row(list(members, R.id.recyclerView), 1).findViewById(R.id.img_change_role));
        click(dialog().findViewById(R.id.tv_one));
        until(() -> roles(members).equals("团长,副团长"));

        open(row(list(members, R.id.recyclerView), 1).findViewById(R.id.img_change_role));
        click(dialog().findViewById(R.id.tv_two));
        until(() -> roles(members).equals("团长"));
    }
}
