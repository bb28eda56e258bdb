package com.quasanor.VRSport.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.find.FindFragment;
import com.quasanor.VRSport.fragment.find.SignFragment;
import com.quasanor.VRSport.fragment.find.SignRecordSharedFragment;
import com.quasanor.VRSport.fragment.find.SignSharedFragment;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FindTest extends AppTestCase {

    /** Logs in and shows Home's Find tab. */
    FindFragment find(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = (MyFragmentTabHost) home.getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        waitFor(() -> tabs.getFragment("发现") != null && tabs.getFragment("发现").getView() != null);
        return (FindFragment) tabs.getFragment("发现");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers the next users ("2", ...) and checks each of them in once. */
    static void othersCheckIn(MainActivity main, int count) {
        for (int i = 2; i < 2 + count; i++) {
            register(main, "1380000000" + i, "pw");
            assertTrue(call(main, 121, false, String.valueOf(i), "hi").isSuccess());
        }
    }

    @Test
    public void hubShowsMySignTotalsRankAndTopFive() {
        MainActivity main = loginAs("13800000001", "secret1");
        othersCheckIn(main, 5);
        call(main, 121, false, "1", "mine");
        FindFragment find = find(main);
        waitFor(() -> text(find.getView(), R.id.tv_sgin_ranking_number).length() > 0);
        assertEquals("1", text(find.getView(), R.id.tv_accumulate_sign));
        assertEquals("1", text(find.getView(), R.id.tv_continuity_sign));
        assertEquals("mine", text(find.getView(), R.id.tv_sgin_context));
        assertEquals("1", text(find.getView(), R.id.tv_sgin_ranking_number));
        assertEquals(View.VISIBLE, find.getView().findViewById(R.id.img_icon5).getVisibility());
    }

    @Test
    public void signInFromCalendarThenMonthNavigation() {
        MainActivity main = loginAs("13800000001", "secret1");
        click(find(main).getView().findViewById(R.id.img_sgin_state));
        SignFragment sign = (SignFragment) current(main);
        View v = sign.getView();
        click(v.findViewById(R.id.img_sign_wqd));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ed_sign_context).getRootView();
        ((TextView) dialog.findViewById(R.id.ed_sign_context)).setText("first ride");
        click(dialog.findViewById(R.id.img_qd_sign));
        waitFor(() -> "1".equals(text(v, R.id.tv_total_sign)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_sign_yqd).getVisibility());
        assertEquals("first ride", text(v, R.id.tv_sgin_context));
        assertEquals("1", text(v, R.id.tv_constant));

        Calendar now = Calendar.getInstance();
        click(v.findViewById(R.id.ll_left));
        now.add(Calendar.MONTH, -1);
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), text(v, R.id.tv_yearandmonth));
        waitFor(() -> !"first ride".equals(text(v, R.id.tv_sgin_context)));
        assertEquals(View.GONE, v.findViewById(R.id.ll_time).getVisibility());
    }

    @Test
    public void shareSignCardAfterSigningAndForAPickedDay() {
        MainActivity main = loginAs("13800000001", "secret1");
        click(find(main).getView().findViewById(R.id.img_sgin_state));
        SignFragment sign = (SignFragment) current(main);
        click(sign.getView().findViewById(R.id.img_sign_wqd));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_sign_shared));
        waitFor(() -> current(main) instanceof SignSharedFragment);
        View card = current(main).getView();
        assertEquals("1", text(card, R.id.tv_accumulate_sign));
        assertEquals(main.getString(R.string.sign_context), text(card, R.id.tv_sgin_context));
        click(card.findViewById(R.id.img_sign_shared));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());

        click(card.findViewById(R.id.img_back));
        click(sign.getView().findViewById(R.id.rl_ydk));
        assertTrue(current(main) instanceof SignRecordSharedFragment);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(current(main).getView(), R.id.tv_day));
    }

    /** Scrolls a list down to its end as a fling would, so that its scroll listener sees it settle. */
    static void scrollDown(RecyclerView list) {
        list.smoothScrollBy(0, 100000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void signRankingPagesByTen() {
        MainActivity main = loginAs("13800000001", "secret1");
        for (int i = 2; i <= 12; i++) {
            register(main, "139000000" + (10 + i), "pw");
            call(main, 121, false, String.valueOf(i), "hi");
        }
        click(find(main).getView().findViewById(R.id.rl_sign_ranking));
        View v = current(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("0" + main.getString(R.string.day), text(v, R.id.tv_sign_total));
        assertEquals("-", text(v, R.id.tv_ranking_number));
        scrollDown(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        scrollDown(list);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** Saves a ride for a user through request 27: km, kcal, minutes, days ago. */
    static void ride(MainActivity main, String user, double km, double kcal, int minutes, int daysAgo) {
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(System.currentTimeMillis() - daysAgo * 86400000L);
        assertTrue(call(main, 27, false, minutes * 60000, "10", kcal, km, "20", user, "vr", "1", end,
                "", "", "android", "", "1").isSuccess());
    }

    @Test
    public void sportRankingByTypeAndPeriod() {
        MainActivity main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "pw");
        ride(main, "1", 5, 300, 30, 0);
        ride(main, "2", 8, 100, 10, 0);
        ride(main, "2", 50, 900, 120, 20);
        click(find(main).getView().findViewById(R.id.img_sport_ranking));
        View v = current(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", text(v, R.id.tv_ranking_number));
        assertEquals("5.0km", text(v, R.id.tv_ranking_total));
        click(v.findViewById(R.id.tv_ranking_calorie));
        waitFor(() -> "1".equals(text(v, R.id.tv_ranking_number)));
        assertEquals("300.0" + main.getString(R.string.consume), text(v, R.id.tv_ranking_total));
        click(v.findViewById(R.id.tv_ranking_time));
        waitFor(() -> "00:30:00".equals(text(v, R.id.tv_ranking_total)));
        assertEquals("1", text(v, R.id.tv_ranking_number));

        click(v.findViewById(R.id.ll_datetype));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ranking_total));
        waitFor(() -> "2".equals(text(v, R.id.tv_ranking_number)));
        assertEquals(main.getString(R.string.total_ranking), text(v, R.id.tv_date_type));
        click(v.findViewById(R.id.ll_datetype));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ranking_week));
        waitFor(() -> "1".equals(text(v, R.id.tv_ranking_number)));
    }
}
