/*
 * Covers a group's placards from the leader's side: posting through the add text page, replying
 * from a placard's detail, and deleting it. Each change is checked both on the page shown and on
 * the page behind it.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.GroupAddTextFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupPlacardDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupPlacardFragment;

import org.junit.Test;

/** Job #81: the group's placards, their comments, adding and deleting them. */
public class GroupPlacardTest extends GroupTestCase {

    /**
     * Taps the title settings icon and opens the given item of the latest popup; tv_one adds a
     * placard and tv_two shows each row's delete button.
     */
    private void popup(GroupPlacardFragment placards, int item) {
        click(placards.getView().findViewById(R.id.rl_title_setting));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        open(popup.getContentView().findViewById(item));
    }

    @Test
    public void leaderPostsRepliesToAndDeletesAPlacard() {
        leaderWithMember();
        GroupDetailFragment detail = detail();
        open(row(list(detail, R.id.recyclerView), 2));
        GroupPlacardFragment placards = (GroupPlacardFragment) page();
        popup(placards, R.id.tv_one);
        GroupAddTextFragment add = (GroupAddTextFragment) page();
        // Confirming empty text is refused with a toast and stays on the add page.
        open(add.getView().findViewById(R.id.img_confirm));
        assertEquals(app.getString(R.string.placard_content_can_not_be_empty), latestToast());
        type(add, R.id.edit_text, "Ride on Sunday at six.");
        open(add.getView().findViewById(R.id.img_confirm));
        until(() -> page() == placards && texts(placards, R.id.tv_content).equals("Ride on Sunday at six."));

        open(row(list(placards, R.id.recyclerView), 0));
        GroupPlacardDetailFragment placard = (GroupPlacardDetailFragment) page();
        // The reply button reopens the add text page on the same fragment instance, so the earlier
        // reference types the reply.
        open(placard.getView().findViewById(R.id.img_reply));
        type(add, R.id.edit_text, "I'll be there.");
        open(add.getView().findViewById(R.id.img_confirm));
        until(() -> page() == placard && texts(placard, R.id.tv_content).equals("I'll be there."));
        assertEquals("1条回复", text(placard.getView(), R.id.tv_reply_count));
        open(leftAction());
        // After going back, the placard list shows the new reply count too.
        until(() -> texts(placards, R.id.tv_reply).equals("1条回复"));

        popup(placards, R.id.tv_two);
        open(row(list(placards, R.id.recyclerView), 0).findViewById(R.id.ly_delete));
        open(dialog().findViewById(R.id.ly_confirm));
        until(() -> count(placards, R.id.recyclerView) == 0);
        main.goBack();
        // With no placard left, the placard text on row 2 of the group home is hidden.
        until(() -> page() == detail && !row(list(detail, R.id.recyclerView), 2).findViewById(R.id.tv_group_placard).isShown());
    }
}
