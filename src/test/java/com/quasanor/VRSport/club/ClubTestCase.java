package com.quasanor.VRSport.club;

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
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.club.ClubActivityFragment;
import com.quasanor.VRSport.fragment.club.ClubManagerFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.fragment.find.CommunityClubFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.quasanor.VRSport.view.MyFragmentTabHost;
import com.solrolin.framework.BaseFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    /** Gives a user a nickname as the profile page would (request 21, mode 1). */
    protected void name(String userId, String nickname) {
        assertTrue(call(main, 21, false, nickname, "", "", "", userId, "", "", "", "", "", "", "1", "").isSuccess());
    }

    /** The members of club 1 with a role (request 166). */
    protected List<ClubMember> members(String role) {
        return (List<ClubMember>) ((BaseResponse) call(main, 166, false, "1", "", "1", "10", role)).getMsg();
    }

    /** Makes user "2" a coach of club 1, as its administrator "1" would. */
    protected void coach() {
        assertTrue(call(main, 165, false, "1", "1", "2", "1", "", "3").isSuccess());
    }

    /** Publishes a course of club 1 given by coach "1" as the administrator would (request 171). */
    protected void course(String name) {
        assertTrue(call(main, 171, true, "", "1", "1", "1", name, "/img/teal.png", "", "Bring water.", "30",
                "2019-06-01 09:00:00", "2019-06-01 10:00:00", "20", "1").isSuccess());
    }

    /** Releases an activity of club 1 for a user as the release page would (request 176). */
    protected void activity(String userId, String name) {
        assertTrue(call(main, 176, true, "", "1", userId, "/img/amber.png", name, "休闲娱乐", "2019-06-01 09:00:00",
                "2019-06-02 18:00:00", "0", "10", "20", "Riverside Park", "Meet at the gate.", "", userId, "1", "").isSuccess());
    }

    /** Opens club 1's activities (detail › activities › more) for the logged-in user. */
    protected ClubActivityFragment activities() {
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.rl_activity));
        until(() -> detail.getView().findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
        open(detail.getView().findViewById(R.id.tv_more));
        return (ClubActivityFragment) page();
    }

    /** Opens the management page of club 1 (detail › all members) for its logged-in administrator. */
    protected ClubManagerFragment manager() {
        CommunityClubDetialFragment1 detail = clubDetail();
        open(detail.getView().findViewById(R.id.ll_allmember));
        return (ClubManagerFragment) page();
    }

    /** Taps an item of the management popup behind the title's right action. */
    protected void popup(int item) {
        open(rightAction());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        open(popup.getContentView().findViewById(item));
    }

    /** Opens a date/time field's picker, sets the day and hour (month counts from 0) and confirms. */
    protected void pickTime(View field, int year, int month, int day, int hour) {
        click(field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(0);
        click(dialog.findViewById(R.id.tv_confirm));
    }

    /** Picks a cover from the gallery and crops it, as the system's picker and cropper answer. */
    protected void pickCover(View add) {
        click(add);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_two));
        Intent pick = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = nextStarted(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(72, 43, Bitmap.Config.ARGB_8888)));
    }

    /** Picks one picture through the multi-image selector. */
    protected void pickImage(View add) {
        click(add);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_two));
        File file = new File(app.getCacheDir(), "moment.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file.getPath()));
        shadowOf(main).receiveResult(nextStarted(main), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    protected static void type(BaseFragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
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
        until(() -> list(detail, R.id.member_recycleview).getAdapter().getItemCount() > 0
                && (detail.getView().findViewById(R.id.tv_more).isShown() || detail.getView().findViewById(R.id.tv_apply_club).isShown()));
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

    /** Goes back as the title's back icon does and lays out the page it returns to. */
    protected void back() {
        main.goBack();
        main.getSupportFragmentManager().executePendingTransactions();
        layout();
    }

    /** Waits for the condition, laying the window out after each handled reply. */
    protected void until(BooleanSupplier condition) {
        try {
            waitFor(() -> {
                layout();
                return condition.getAsBoolean();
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
        assertTrue("no row " + position + " of " + list.getAdapter().getItemCount() + " in " + list.getHeight() + "px, shown "
                + list.isShown(), holder != null);
        return holder.itemView;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(BaseFragment f, int id) {
        return text(f.getView(), id);
    }
}
