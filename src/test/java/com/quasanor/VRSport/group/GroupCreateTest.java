/*
 * Drives group creation through the app's screens and then reads the stored group back with a
 * direct call on main to check what was saved. Each test first reaches the second create page
 * through secondStep. It then picks options from dialogs and chooses a place in the address
 * picker, with geocoder results supplied from Address objects built by place. Steps must run in
 * the shown order, since each lookup acts on whatever page or dialog the previous action brought
 * up.
 */
package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;

import com.baidu.mapapi.SDKInitializer;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.group.GroupAddressChooseFragment;
import com.quasanor.VRSport.fragment.group.GroupCreateFinishFragment;
import com.quasanor.VRSport.fragment.group.GroupCreateFirstFragment;
import com.quasanor.VRSport.fragment.group.GroupCreateLastFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs #78 and #84: creating a group in its three steps, and the place picker. */
public class GroupCreateTest extends GroupTestCase {

    /**
     * Builds an Address with only a feature name and coordinates; that name is what the picker
     * rows and the location field later show, as the assertions on "Tianhe Park" and "Canton
     * Tower" check.
     */
    private static Address place(String name, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /** Logs in the leader and goes through the create notice and the first step to the second. */
    private GroupCreateLastFragment secondStep() {
        main = loginAs(LEADER, "secret1");
        open(groups().getView().findViewById(R.id.img_create_group));
        open(dialog().findViewById(R.id.img_confirm));
        GroupCreateFirstFragment first = (GroupCreateFirstFragment) page();
        open(rightAction());
        // Pressing next before a name is given must raise the empty-name toast, so every test that
        // uses this helper also checks the first page's validation.
        assertEquals(app.getString(R.string.group_name_can_not_be_empty), latestToast());
        pickAndCrop(main, first.getView().findViewById(R.id.img_add_logo), 40, 40);
        // Waits until the latest dialog is no longer showing before the text fields are filled.
        until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        type(first, R.id.et_group_name, "Dawn Riders");
        type(first, R.id.et_group_introduce, "We ride at dawn.");
        open(rightAction());
        return (GroupCreateLastFragment) page();
    }

    @Test
    public void leaderCreatesAKeyGroupAndOpensIt() {
        GroupCreateLastFragment last = secondStep();
        // Picks row tv1 for sport type; for member limit and join type it picks row tv2, which the
        // read-back below ties to a limit of 200 and join type 3.
        click(last.getView().findViewById(R.id.rl_sport_type));
        click(dialog().findViewById(R.id.tv1));
        click(last.getView().findViewById(R.id.rl_member_limit));
        click(dialog().findViewById(R.id.tv2));
        click(last.getView().findViewById(R.id.rl_join_type));
        click(dialog().findViewById(R.id.tv2));
        // Join type 3 needs a four-digit key; the second test shows the page refusing a missing or
        // three-digit one.
        type(last, R.id.et_group_key, "0427");
        open(last.getView().findViewById(R.id.rl_location));
        GroupAddressChooseFragment picker = (GroupAddressChooseFragment) page();
        // The geocoder result is set before the search runs, so the picker ends up with exactly
        // the one row the wait below expects.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(place("Tianhe Park", 23.13, 113.36)));
        type(picker, R.id.et_location_name, "Tianhe");
        open(picker.getView().findViewById(R.id.img_search));
        until(() -> count(picker, R.id.recyclerView) == 1);
        // Confirms the picked place and goes back to the second page, whose location field must
        // now carry the place's feature name.
        open(rightAction());
        assertEquals("Tianhe Park", text(last.getView(), R.id.tv_location));

        // The second press submits the group; the finish page appears only after the request
        // completes, hence the wait.
        open(rightAction());
        until(() -> page() instanceof GroupCreateFinishFragment);
        assertEquals("Dawn Riders", text(page().getView(), R.id.tv_group_name));
        // Takes the first entry of the list the call returns and checks that join type, key,
        // limit, place and an uploaded logo path were all saved.
        GroupInfo created = ((List<GroupInfo>) ((BaseResponse) call(main, 363, false, "1", "", "", 1, 10, "", 1)).getMsg()).get(0);
        assertEquals(3, created.getGroupJoinType());
        assertEquals("0427", created.getGroupKey());
        assertEquals(200, created.getMemberLimit());
        assertEquals("Tianhe Park", created.getGroupLocation());
        assertTrue(created.getGroupLogo().startsWith("/upload/"));

        GroupCreateFinishFragment finish = (GroupCreateFinishFragment) page();
        // The invite page repeats the introduction typed on the first page; goBack returns to the
        // finish page so its other button can be used.
        open(finish.getView().findViewById(R.id.img_invite_friend));
        assertEquals("We ride at dawn.", text(page().getView(), R.id.tv_group_introduce));
        main.goBack();
        open(finish.getView().findViewById(R.id.img_go_to_group));
        GroupDetailFragment detail = (GroupDetailFragment) page();
        until(() -> count(detail, R.id.recyclerView) > 1);
        // The creator is already in the group, so the join button must be hidden on the group's
        // home.
        assertFalse(detail.getView().findViewById(R.id.tv_apply_join).isShown());
    }

    @Test
    public void secondStepNeedsALimitAPlaceAndAFourDigitKey() {
        GroupCreateLastFragment last = secondStep();
        // Walks the checks in the order the page applies them: member limit first, then place,
        // then key.
        open(rightAction());
        assertEquals(app.getString(R.string.please_choose_member_max), latestToast());
        click(last.getView().findViewById(R.id.rl_member_limit));
        // Row tv6 of the limit dialog gives the largest shown limit, displayed as "3000人".
        click(dialog().findViewById(R.id.tv6));
        assertEquals("3000人", text(last.getView(), R.id.tv_member_limit));
        open(rightAction());
        assertEquals(app.getString(R.string.please_choose_group_location), latestToast());
        open(last.getView().findViewById(R.id.rl_location));
        GroupAddressChooseFragment picker = (GroupAddressChooseFragment) page();
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(place("Tianhe Park", 23.13, 113.36)));
        type(picker, R.id.et_location_name, "Tianhe");
        open(picker.getView().findViewById(R.id.img_search));
        until(() -> count(picker, R.id.recyclerView) == 1);
        open(rightAction());

        click(last.getView().findViewById(R.id.rl_join_type));
        click(dialog().findViewById(R.id.tv2));
        open(rightAction());
        assertEquals(app.getString(R.string.please_input_group_key), latestToast());
        // "123" is only three digits, so it gets past the empty-key check but fails the four-digit
        // one.
        type(last, R.id.et_group_key, "123");
        open(rightAction());
        assertEquals(app.getString(R.string.key_is_not_four_number), latestToast());
        // Switching join type to row tv6 hides the key field, so the earlier bad key no longer
        // blocks submitting.
        click(last.getView().findViewById(R.id.rl_join_type));
        click(dialog().findViewById(R.id.tv6));
        assertFalse(last.getView().findViewById(R.id.et_group_key).isShown());
        open(rightAction());
        until(() -> page() instanceof GroupCreateFinishFragment);
        GroupInfo created = ((List<GroupInfo>) ((BaseResponse) call(main, 363, false, "1", "", "", 1, 10, "", 0)).getMsg()).get(0);
        // Join type 2 comes from row tv6; sport type stays 0 because this test never opens the
        // sport dialog.
        assertEquals(2, created.getGroupJoinType());
        assertEquals(0, created.getGroupSportType());
    }

    @Test
    public void pickerListsNearbyPlacesThenSearchResults() {
        // Current position and two nearby places are set up before the picker opens, so it lists
        // them without any search; row 1 is Canton Tower, and choosing it fills the location
        // field.
        locate(23.13, 113.26, place("Pearl Pier", 23.12, 113.25), place("Canton Tower", 23.11, 113.32));
        GroupCreateLastFragment last = secondStep();
        open(last.getView().findViewById(R.id.rl_location));
        GroupAddressChooseFragment picker = (GroupAddressChooseFragment) page();
        until(() -> count(picker, R.id.recyclerView) >= 2);
        assertEquals("Pearl Pier", text(row(list(picker, R.id.recyclerView), 0), R.id.tv_address));
        open(row(list(picker, R.id.recyclerView), 1));
        open(rightAction());
        assertEquals("Canton Tower", text(last.getView(), R.id.tv_location));
    }
}
