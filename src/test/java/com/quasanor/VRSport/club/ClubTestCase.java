package com.quasanor.VRSport.club;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.find.CommunityClubFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the club tests: Home › Find › Club and a club's detail page. The first user to
 * register ("1") is the catalogue club Riverside Riders' administrator.
 */
public abstract class ClubTestCase extends AppTestCase {
    protected static final String ADMIN = "13800000001", MEMBER = "13800000002";
    protected MainActivity main;

    /** Registers the administrator, so that the next account to log in is user "2". */
    protected void registerAdmin() {
        register(startApp(), ADMIN, "secret1");
    }

    /** Makes the logged-in user "2" a member of club 1 as its join button would. */
    protected void join() {
        assertTrue(call(main, 186, false, "1", "2", "11", "", "", "").isSuccess());
    }

    /** Logs in and opens Home › Find › Club. */
    protected CommunityClubFragment clubHome(String phone) {
        main = loginAs(phone, "secret1");
        return clubHome();
    }

    /** Opens Home › Find › Club for the user logged in on main. */
    protected CommunityClubFragment clubHome() {
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = home.getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        waitFor(() -> tabs.getFragment("发现") != null && tabs.getFragment("发现").getView() != null);
        open(tabs.getFragment("发现").getView().findViewById(R.id.img_club));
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
        until(() -> list(detail, R.id.member_recycleview).getAdapter().getItemCount() > 0);
        return detail;
    }

    /**
     * Taps a view and lays out the page it opens before any reply is handled, as a device draws a
     * new page well before the server answers.
     */
    protected void open(View view) {
        assertTrue(view.performClick());
        main.getSupportFragmentManager().executePendingTransactions();
        layout();
        shadowOf(Looper.getMainLooper()).idle();
        layout();
    }

    /** Waits for the condition, laying the window out after each handled reply. */
    protected void until(BooleanSupplier condition) {
        waitFor(() -> {
            layout();
            return condition.getAsBoolean();
        });
    }

    protected void layout() {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The page on top of the fragment stack. */
    protected BaseFragment page() {
        return (BaseFragment) main.getCurrentFragment();
    }

    /** The title bar's right action of the current page. */
    protected View rightAction() {
        return (View) page().getView().findViewById(R.id.right).getParent();
    }

    /** Taps the confirm area of the dialog that is showing. */
    protected static void confirm(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        click(dialog.findViewById(id));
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
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(BaseFragment f, int id) {
        return text(f.getView(), id);
    }
}
