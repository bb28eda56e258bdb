/*
 * Checks the group list's sport tabs and sort orders, the name search and the joined list against
 * a fixed set of groups made by someGroups. That helper registers two users, creates the groups
 * and one extra membership with direct calls, stores a position in prefs and signs the leader in.
 * The expected orders follow from that data: newest first by default, most members first for hot,
 * and distance from the stored position for near.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.GroupFragment;
import com.quasanor.VRSport.fragment.group.GroupHasJoinFragment;
import com.quasanor.VRSport.fragment.group.GroupSearchFragment;
import com.solrolin.framework.BaseFragment;

import org.junit.Test;

/** Jobs #75-#77: the sport group list, the search and the groups I joined. */
public class GroupListTest extends GroupTestCase {

    private String names(BaseFragment f) {
        return texts(f, R.id.tv_group_name);
    }

    /** A riding group of user "1" at a place, as the create screens send it. */
    private void ridingAt(String name, String lon, String lat) {
        // Longitude comes before latitude in the call; the final 100 is the member limit shown as
        // "2/100" in the list.
        call(main, 350, false, name, "/upload/logo.png", 1, 1, lon, lat, "Somewhere", "1", "Riding.", "", 100);
    }

    /**
     * Riding groups Dawn (here), Hill (farthest, two members) and Sky (newest, nearer than Hill),
     * a rowing and a running group; the leader logs in at Dawn's place.
     */
    private void someGroups() {
        main = startApp();
        register(main, LEADER, "secret1");
        ridingAt("Dawn Riders", "113.3", "23.1");
        ridingAt("Hill Climbers", "113.9", "23.6");
        group("1", "River Rowers", 2, 1, "");
        group("1", "Park Runners", 0, 1, "");
        ridingAt("Sky Riders", "113.4", "23.2");
        register(main, MEMBER, "secret1");
        // Adds user 2 to group 2, Hill Climbers, which makes it the only group with two members.
        call(main, 351, false, "2", "2", "");
        // Stores Dawn Riders' own coordinates as the user's position, so the near order starts
        // with Dawn at "0.00km"; commit writes it before signIn runs.
        prefs().edit().putString("longitude", "113.3").putString("latitude", "23.1").commit();
        signIn(LEADER);
    }

    @Test
    public void listShowsGroupsBySportTabAndType() {
        someGroups();
        GroupFragment list = groups();
        // The riding tab opens first, newest group first; the leader created every group, so each
        // row shows the leader label.
        assertEquals("Sky Riders,Hill Climbers,Dawn Riders", names(list));
        View hill = row(list(list, R.id.recyclerView), 1);
        assertEquals("2/100", text(hill, R.id.tv_progress));
        assertEquals(app.getString(R.string.leader_of_group), text(hill, R.id.tv_role));

        open(list.getView().findViewById(R.id.img_rowing_group));
        until(() -> names(list).equals("River Rowers"));
        open(list.getView().findViewById(R.id.img_run_group));
        until(() -> names(list).equals("Park Runners"));

        open(list.getView().findViewById(R.id.img_riding_group));
        until(() -> names(list).equals("Sky Riders,Hill Climbers,Dawn Riders"));
        open(list.getView().findViewById(R.id.tv_hot_group));
        // Hot puts Hill Climbers first because only it has two members.
        until(() -> names(list).equals("Hill Climbers,Sky Riders,Dawn Riders"));
        open(list.getView().findViewById(R.id.tv_near_group));
        // Near orders by distance from 113.3, 23.1: Dawn is at that point, Sky at 113.4, 23.2 and
        // Hill at 113.9, 23.6.
        until(() -> names(list).equals("Dawn Riders,Sky Riders,Hill Climbers"));
        assertEquals("0.00km", texts(list, R.id.tv_distance).split(",")[0]);
    }

    @Test
    public void searchFindsGroupsByNameWithinASport() {
        someGroups();
        open(groups().getView().findViewById(R.id.img_search_group));
        GroupSearchFragment search = (GroupSearchFragment) page();
        type(search, R.id.edit_text, "Riders");
        open(search.getView().findViewById(R.id.img_search));
        // "Riders" matches two riding groups but not Hill Climbers.
        until(() -> names(search).equals("Sky Riders,Dawn Riders"));

        // Under the rowing tab the same text matches nothing, so the app shows the no-more-data
        // toast and the list stays empty.
        open(search.getView().findViewById(R.id.img_rowing_group));
        type(search, R.id.edit_text, "Riders");
        open(search.getView().findViewById(R.id.img_search));
        until(() -> app.getString(R.string.no_more_group_data).equals(latestToast()));
        assertEquals(0, count(search, R.id.recyclerView));
    }

    @Test
    public void joinedListHoldsOnlyTheUsersGroups() {
        someGroups();
        register(main, "13900000003", "secret1");
        // The third user joins only group 1, Dawn Riders, so the joined list must hold just that
        // group with the member label, though five groups exist.
        call(main, 351, false, "3", "1", "");
        signIn("13900000003");
        open(groups().getView().findViewById(R.id.ll_has_join_group));
        GroupHasJoinFragment joined = (GroupHasJoinFragment) page();
        until(() -> count(joined, R.id.recyclerView) == 1);
        assertEquals("Dawn Riders", names(joined));
        assertEquals(app.getString(R.string.member_of_group), text(row(list(joined, R.id.recyclerView), 0), R.id.tv_role));
    }
}
