package com.quasanor.VRSport.group;

import static org.junit.Assert.assertTrue;

import com.quasanor.VRSport.PageTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupFragment;

/**
 * Shared steps of the group tests: groups set up as the create screen sends them (request 350),
 * Home › Find › Sport group, and a group's home page. The first account registered is user "1".
 */
public abstract class GroupTestCase extends PageTestCase {
    protected static final String LEADER = "13900000001", MEMBER = "13900000002";

    /** The pages' static reload flags outlive a test as they outlive a page; a new process starts them clear. */
    @org.junit.Before
    public void clearReloadFlags() {
        GroupFragment.needRefresh = GroupDetailFragment.forceGroupReload = false;
        GroupDetailFragment.needHeaderRefresh = GroupDetailFragment.needMemberRefresh = false;
        GroupDetailFragment.needPlacardRefresh = GroupDetailFragment.needPartyRefresh = false;
    }

    /** Creates a group for a user as the create screens send it (type 0 run, 1 ride, 2 row; join 1 open, 2 audit, 3 key). */
    protected void group(String creator, String name, int type, int join, String key) {
        assertTrue(call(main, 350, false, name, "/upload/logo.png", type, join, "113.3", "23.1", "Tianhe Park",
                creator, "We ride at dawn.", key, 100).isSuccess());
    }

    /** Registers the leader "1" with the riding group "Dawn Riders" (join mode, key), then logs in the member "2". */
    protected void leaderGroupThenMember(int join, String key) {
        main = startApp();
        register(main, LEADER, "secret1");
        group("1", "Dawn Riders", 1, join, key);
        main = loginAs(MEMBER, "secret1");
    }

    /** Starts the app logged out and logs a registered account in through the login screen. */
    protected void signIn(String phone) {
        prefs().edit().putBoolean("isLogin", false).commit();
        main = startApp();
        LoginFragment login = (LoginFragment) main.getCurrentFragment();
        type(login, R.id.edit_text_name, phone);
        type(login, R.id.edit_text_pwd, "secret1");
        click(login.getView().findViewById(R.id.img_login));
        waitFor(() -> main.getCurrentFragment() instanceof HomeFragment);
    }

    /** Logs in the leader "1" with the riding group "Dawn Riders" that member "2" has joined. */
    protected void leaderWithMember() {
        main = loginAs(LEADER, "secret1");
        group("1", "Dawn Riders", 1, 1, "");
        register(main, MEMBER, "secret1");
        assertTrue(call(main, 351, false, "2", "1", "").isSuccess());
    }

    /** Opens Home › Find › Sport group for the user logged in on main and waits for its first page. */
    protected GroupFragment groups() {
        openFromFind(R.id.img_sport_group);
        GroupFragment list = (GroupFragment) page();
        until(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.getView().findViewById(R.id.ly_swipe)).isRefreshing());
        return list;
    }

    /** Opens the first group of the sport group list and waits for its members. */
    protected GroupDetailFragment detail() {
        GroupFragment list = groups();
        open(row(list(list, R.id.recyclerView), 0));
        GroupDetailFragment detail = (GroupDetailFragment) page();
        until(() -> count(detail, R.id.recyclerView) > 1 && row(list(detail, R.id.recyclerView), 1) != null);
        return detail;
    }
}
