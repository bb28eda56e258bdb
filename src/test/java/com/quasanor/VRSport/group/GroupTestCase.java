package com.quasanor.VRSport.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.LoginFragment;
import com.quasanor.VRSport.fragment.group.GroupDetailFragment;
import com.quasanor.VRSport.fragment.group.GroupFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the group tests: groups set up as the create screen sends them (request 350),
 * Home › Find › Sport group, and a group's home page. The first account registered is user "1".
 */
public abstract class GroupTestCase extends AppTestCase {
    protected static final String LEADER = "13900000001", MEMBER = "13900000002";
    protected MainActivity main;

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
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        waitFor(() -> tabs.getFragment("发现") != null && tabs.getFragment("发现").getView() != null);
        open(tabs.getFragment("发现").getView().findViewById(R.id.img_sport_group));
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

    /** Picks a picture from the gallery in the choose dialog and crops it, as the system answers. */
    protected void pickAndCrop(View add) {
        click(add);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_two));
        Intent pick = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = nextStarted(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
    }

    /** Picks one picture through the multi-image selector of the choose dialog. */
    protected void pickImages(View add) throws java.io.IOException {
        click(add);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_two));
        java.io.File file = new java.io.File(app.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new java.util.ArrayList<>(java.util.Arrays.asList(file.getPath()))));
    }

    /** Taps a view and lays out the page it opens before any reply is handled. */
    protected void open(View view) {
        assertTrue(view.performClick());
        main.getSupportFragmentManager().executePendingTransactions();
        layout();
        shadowOf(Looper.getMainLooper()).idle();
        layout();
    }

    /** Waits for the condition (a row not laid out yet counts as false), laying the window out after each handled reply. */
    protected void until(BooleanSupplier condition) {
        try {
            waitFor(() -> {
                layout();
                try {
                    return condition.getAsBoolean();
                } catch (AssertionError notYet) {
                    return false;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("timed out on " + page() + ", last toast: " + latestToast());
        }
    }

    protected void layout() {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    protected BaseFragment page() {
        return (BaseFragment) main.getCurrentFragment();
    }

    /** The title bar's right action of the current page. */
    protected View rightAction() {
        return (View) page().getView().findViewById(R.id.right).getParent();
    }

    /** The title bar's left (back) action of the current page. */
    protected View leftAction() {
        return (View) page().getView().findViewById(R.id.left).getParent();
    }

    /** The dialog on top, which must be showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static RecyclerView list(BaseFragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected static int count(BaseFragment f, int id) {
        return list(f, id).getAdapter().getItemCount();
    }

    /** The laid-out row of a list at an adapter position. */
    protected View row(RecyclerView list, int position) {
        layout();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position + " of " + list.getAdapter().getItemCount(), holder != null);
        return holder.itemView;
    }

    /** The texts of one view in each row of a list, joined by commas ("?" for a row not laid out). */
    protected String texts(BaseFragment f, int textId) {
        layout();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count(f, R.id.recyclerView); i++) {
            RecyclerView.ViewHolder h = list(f, R.id.recyclerView).findViewHolderForAdapterPosition(i);
            s.append(i == 0 ? "" : ",").append(h == null ? "?" : text(h.itemView, textId));
        }
        return s.toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(BaseFragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }
}
