/*
 * Checks the club home tab and the pages it links to: the user's clubs and recommended clubs,
 * nearby clubs ordered by distance from the device's location, search by name, and the user's own
 * clubs. Each test starts from clubHome(ADMIN). The home list's first row is a header whose links
 * lead to the other pages, and the rows after it are clubs. Opening any club row has to land on
 * that club's detail page, which the tests check by its name.
 */
package com.quasanor.VRSport.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.club.MineClubFragment;
import com.quasanor.VRSport.fragment.club.MoreClubFragment;
import com.quasanor.VRSport.fragment.club.SearchClubFragment;
import com.quasanor.VRSport.fragment.find.CommunityClubFragment;

import org.junit.Test;

/** Jobs 52–55: the club home, more/nearby clubs, club search and my clubs. */
public class ClubHomeTest extends ClubTestCase {

    @Test
    public void clubHomeShowsMyClubsAndRecommendedClubs() {
        CommunityClubFragment home = clubHome(ADMIN);
        RecyclerView list = list(home, R.id.recyclerView);
        // Three items: the header row and the two clubs.
        assertEquals(3, list.getAdapter().getItemCount());
        until(() -> text(row(list, 0), R.id.tv_club_name1).equals("Riverside Riders"));
        View head = row(list, 0);
        // The header has slots for two of the user's clubs, and the second slot stays invisible
        // because ADMIN belongs to only one club.
        assertEquals(View.INVISIBLE, head.findViewById(R.id.ll_club_mine2).getVisibility());
        View first = row(list, 1);
        assertEquals("Riverside Riders", text(first, R.id.tv_club_name));
        // The member count is shown with the person suffix, so one member shows as 1 followed by
        // that string.
        assertEquals("1" + app.getString(R.string.person), text(first, R.id.tv_club_person_number));
        assertEquals("Harbour Runners", text(row(list, 2), R.id.tv_club_name));

        open(head.findViewById(R.id.ll_club_mine1));
        assertEquals("Riverside Riders", text(page(), R.id.tv_club_detial_name));
    }

    @Test
    public void moreClubsLocateTheUserAndSortByDistance() {
        CommunityClubFragment home = clubHome(ADMIN);
        // The stored location is removed and the network provider is enabled. The nearby page
        // therefore has to wait for a location fix before it can list anything.
        prefs().edit().remove("longitude").remove("latitude").commit();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        open(row(list(home, R.id.recyclerView), 0).findViewById(R.id.ll_club_filter));
        MoreClubFragment more = (MoreClubFragment) page();
        // There is no location yet, so no clubs are listed.
        assertEquals(0, count(more, R.id.recyclerView));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(121.80);
        here.setLatitude(31.00);
        here.setTime(System.currentTimeMillis());
        // The simulated fix sits where Harbour Runners is, which is why it shows 0.00km and comes
        // first. The other club's distance is expected to be between 10 and 99.99 km.
        shadowOf(lm).simulateLocation(here);
        until(() -> count(more, R.id.recyclerView) == 2);
        View nearest = row(list(more, R.id.recyclerView), 0);
        assertEquals("Harbour Runners", text(nearest, R.id.tv_club_name));
        assertEquals("0.00km", text(nearest, R.id.tv_club_distance));
        assertTrue(text(row(list(more, R.id.recyclerView), 1), R.id.tv_club_distance).matches("[1-9][0-9]\\.[0-9]{2}km"));
        // The fix is written back to prefs as the double's string form, so 121.80 is stored as
        // 121.8.
        assertEquals("121.8", prefs().getString("longitude", ""));

        open(row(list(more, R.id.recyclerView), 1));
        assertEquals("Riverside Riders", text(page(), R.id.tv_club_detial_name));
    }

    @Test
    public void searchFindsClubsByName() {
        prefs().edit().putString("longitude", "121.47").putString("latitude", "31.23").commit();
        CommunityClubFragment home = clubHome(ADMIN);
        open(row(list(home, R.id.recyclerView), 0).findViewById(R.id.ll_club_filter));
        // The right action of the more-clubs page opens the search page.
        open(rightAction());
        SearchClubFragment search = (SearchClubFragment) page();
        ((EditText) search.getView().findViewById(R.id.ed_club_name)).setText("Riverside");
        open(search.getView().findViewById(R.id.tv_club_search));
        until(() -> count(search, R.id.recyclerView) > 0);
        // a second search replaces the first one's results
        ((EditText) search.getView().findViewById(R.id.ed_club_name)).setText("Harbour");
        open(search.getView().findViewById(R.id.tv_club_search));
        until(() -> count(search, R.id.recyclerView) > 0
                && text(row(list(search, R.id.recyclerView), 0), R.id.tv_club_name).equals("Harbour Runners"));
        // Only one club matches the second name.
        assertEquals(1, count(search, R.id.recyclerView));
        View found = row(list(search, R.id.recyclerView), 0);
        open(found);
        assertEquals("Harbour Runners", text(page(), R.id.tv_club_detial_name));
    }

    @Test
    public void myClubsListTheClubsTheUserBelongsTo() {
        CommunityClubFragment home = clubHome(ADMIN);
        open(row(list(home, R.id.recyclerView), 0).findViewById(R.id.ll_club_mine));
        MineClubFragment mine = (MineClubFragment) page();
        assertEquals(app.getString(R.string.my_club), mine.getTitle());
        until(() -> count(mine, R.id.recyclerView) > 0);
        // ADMIN belongs to one club, so the list has one row.
        assertEquals(1, count(mine, R.id.recyclerView));
        open(row(list(mine, R.id.recyclerView), 0));
        assertTrue(page() instanceof CommunityClubDetialFragment1);
        assertEquals("Riverside Riders", text(page(), R.id.tv_club_detial_name));
    }
}
