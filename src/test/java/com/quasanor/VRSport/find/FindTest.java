/*
 * Robolectric tests of the screens behind Home's Find tab: sign-in calendar and its ranking, sport
 * ranking, training videos, the health quiz with its ranking, the PK match, growth record, medals,
 * exploits and honor level. Each test logs in, seeds server data with numbered requests through
 * call, register and ride, then moves through the app by clicking views. Server replies reach the
 * views asynchronously, so assertions are preceded by waitFor polls on the text or item count they
 * read. find and more open Home's tabs, row waits until a list has laid out a position, and
 * answerQuiz answers from the question catalogue in the test resources. FileProvider's static root
 * cache is cleared before each test.
 */
package com.quasanor.VRSport.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.activity.OnlinevideoActivity;
import com.quasanor.VRSport.adapter.find.AskQuestionAdapter;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.find.AskQuestionRankingFragment;
import com.quasanor.VRSport.fragment.find.AskquestionFragment;
import com.quasanor.VRSport.fragment.find.FindFragment;
import com.quasanor.VRSport.fragment.find.QuestionIntroductionFragment;
import com.quasanor.VRSport.fragment.find.QuestionResultFragment;
import com.quasanor.VRSport.fragment.find.SignFragment;
import com.quasanor.VRSport.fragment.find.SignRecordSharedFragment;
import com.quasanor.VRSport.fragment.find.SignSharedFragment;
import com.quasanor.VRSport.fragment.find.StartPKFragment;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.GrowthRecordInfo;
import com.quasanor.VRSport.httpbean.find.TrainCourseInfo;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FindTest extends AppTestCase {

    /** FileProvider keeps each authority's roots in a static cache; each test has its own data folder. */
    @Before
    public void forgetFileRoots() throws Exception {
        // sCache is private and static, so it is read by reflection with a null receiver; without
        // clearing it a root built for an earlier test's data folder would be reused.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in and shows Home's Find tab. */
    FindFragment find(MainActivity main) {
        // The cast assumes Home is the current fragment, as it is right after login or after going
        // back.
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = (MyFragmentTabHost) home.getView().findViewById(android.R.id.tabhost);
        // Tab 0 is the Find tab; its fragment is created lazily, so the wait below covers both the
        // fragment and its view.
        tabs.setCurrentTab(0);
        waitFor(() -> tabs.getFragment("发现") != null && tabs.getFragment("发现").getView() != null);
        return (FindFragment) tabs.getFragment("发现");
    }

    static String text(View root, int id) {
        // The cast throws if the id does not name a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Registers the next users ("2", ...) and checks each of them in once. */
    static void othersCheckIn(MainActivity main, int count) {
        // Users get ids 2 up to count + 1, in registration order; with count 5 these are users 2
        // to 6 with numbers 13800000002 to 13800000006.
        for (int i = 2; i < 2 + count; i++) {
            register(main, "1380000000" + i, "pw");
            // Request 121 checks the user in with a message, the same request the hub and growth
            // tests use for user 1.
            assertTrue(call(main, 121, false, String.valueOf(i), "hi").isSuccess());
        }
    }

    @Test
    public void hubShowsMySignTotalsRankAndTopFive() {
        MainActivity main = loginAs("13800000001", "secret1");
        // Five other users check in before user 1 does, with the message "mine".
        othersCheckIn(main, 5);
        call(main, 121, false, "1", "mine");
        FindFragment find = find(main);
        // Totals and rank arrive in separate replies, so both must be non-empty before reading.
        waitFor(() -> text(find.getView(), R.id.tv_sgin_ranking_number).length() > 0
                && text(find.getView(), R.id.tv_accumulate_sign).length() > 0);
        assertEquals("1", text(find.getView(), R.id.tv_accumulate_sign));
        assertEquals("1", text(find.getView(), R.id.tv_continuity_sign));
        assertEquals("mine", text(find.getView(), R.id.tv_sgin_context));
        assertEquals("1", text(find.getView(), R.id.tv_sgin_ranking_number));
        // With five other users signed, the fifth slot of the top list is shown.
        assertEquals(View.VISIBLE, find.getView().findViewById(R.id.img_icon5).getVisibility());
    }

    @Test
    public void signInFromCalendarThenMonthNavigation() {
        MainActivity main = loginAs("13800000001", "secret1");
        // The sign state image on the hub opens the sign calendar.
        click(find(main).getView().findViewById(R.id.img_sgin_state));
        SignFragment sign = (SignFragment) current(main);
        View v = sign.getView();
        // A fresh user starts at a total of 0.
        waitFor(() -> "0".equals(text(v, R.id.tv_total_sign)));
        // Tapping the unsigned image opens the sign dialog; its root view is found through its
        // text field.
        click(v.findViewById(R.id.img_sign_wqd));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ed_sign_context).getRootView();
        ((TextView) dialog.findViewById(R.id.ed_sign_context)).setText("first ride");
        click(dialog.findViewById(R.id.img_qd_sign));
        // The total only updates after the server accepts the sign, hence the wait.
        waitFor(() -> "1".equals(text(v, R.id.tv_total_sign)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_sign_yqd).getVisibility());
        assertEquals("first ride", text(v, R.id.tv_sgin_context));
        assertEquals("1", text(v, R.id.tv_constant));

        Calendar now = Calendar.getInstance();
        click(v.findViewById(R.id.ll_left));
        // Calendar months are 0-based, so the header adds 1; from January it shows the previous
        // year and 12.
        now.add(Calendar.MONTH, -1);
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1), text(v, R.id.tv_yearandmonth));
        // The previous month has no sign, so the sign text changes and the time row is hidden.
        waitFor(() -> !"first ride".equals(text(v, R.id.tv_sgin_context)));
        assertEquals(View.GONE, v.findViewById(R.id.ll_time).getVisibility());
        // Moving forward again brings back this month's sign and its signed image.
        click(v.findViewById(R.id.ll_right));
        waitFor(() -> "first ride".equals(text(v, R.id.tv_sgin_context)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_sign_yqd).getVisibility());

        // Back on the hub the new sign shows in both the total and the rank.
        main.goBack();
        View hub = find(main).getView();
        waitFor(() -> "1".equals(text(hub, R.id.tv_accumulate_sign)));
        waitFor(() -> "1".equals(text(hub, R.id.tv_sgin_ranking_number)));
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.img_icon1).getVisibility());
    }

    @Test
    public void shareSignCardAfterSigningAndForAPickedDay() {
        MainActivity main = loginAs("13800000001", "secret1");
        click(find(main).getView().findViewById(R.id.img_sgin_state));
        SignFragment sign = (SignFragment) current(main);
        waitFor(() -> "0".equals(text(sign.getView(), R.id.tv_total_sign)));
        click(sign.getView().findViewById(R.id.img_sign_wqd));
        // Sharing straight from the dialog, with no text typed, opens the share card.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.img_sign_shared));
        waitFor(() -> current(main) instanceof SignSharedFragment);
        View card = current(main).getView();
        assertEquals("1", text(card, R.id.tv_accumulate_sign));
        // With no text typed the card falls back to the sign_context string.
        assertEquals(main.getString(R.string.sign_context), text(card, R.id.tv_sgin_context));
        click(card.findViewById(R.id.img_sign_shared));
        // Sharing the card hands off to a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());

        click(card.findViewById(R.id.img_back));
        // The signed-day area of the calendar opens a record card for today.
        click(sign.getView().findViewById(R.id.rl_ydk));
        assertTrue(current(main) instanceof SignRecordSharedFragment);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(current(main).getView(), R.id.tv_day));
    }

    /** Scrolls a list down to its end as a fling would, so that its scroll listener sees it settle. */
    static void scrollDown(RecyclerView list) {
        // The distance is far beyond any list here, so the scroll ends at the bottom.
        list.smoothScrollBy(0, 100000);
        // Running the main looper five seconds lets the smooth scroll come to rest, so the scroll
        // listener sees it settle and asks for the next page.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    @Test
    public void signRankingPagesByTen() {
        MainActivity main = loginAs("13800000001", "secret1");
        // Eleven other users, 2 to 12, sign; i = 2 gives 13900000012, so twelve users in all, none
        // of them signing as user 1.
        for (int i = 2; i <= 12; i++) {
            register(main, "139000000" + (10 + i), "pw");
            call(main, 121, false, String.valueOf(i), "hi");
        }
        click(find(main).getView().findViewById(R.id.rl_sign_ranking));
        View v = current(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        // The first page holds ten rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // User 1 never signed, so the total is 0 days and the rank is a dash.
        assertEquals("0" + main.getString(R.string.day), text(v, R.id.tv_sign_total));
        assertEquals("-", text(v, R.id.tv_ranking_number));
        scrollDown(list);
        // The second page holds the one remaining user, giving 11 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Another scroll with nothing left must not add rows.
        scrollDown(list);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /** Saves a ride for a user through request 27: km, kcal, minutes, days ago. */
    static void ride(MainActivity main, String user, double km, double kcal, int minutes, int daysAgo) {
        // End time is now minus whole days of 86400000 ms, formatted as the server's date string.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(System.currentTimeMillis() - daysAgo * 86400000L);
        // Duration is sent in milliseconds: 30 minutes become 1800000.
        assertTrue(call(main, 27, false, minutes * 60000, "10", kcal, km, "20", user, "vr", "1", end,
                "", "", "android", "", "1").isSuccess());
    }

    @Test
    public void sportRankingByTypeAndPeriod() {
        MainActivity main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "pw");
        // Today user 1 rides 5 km, 300 kcal, 30 min; user 2 rides 8 km, 100 kcal, 10 min; twenty
        // days ago user 2 rode 50 km, 900 kcal, 120 min.
        ride(main, "1", 5, 300, 30, 0);
        ride(main, "2", 8, 100, 10, 0);
        ride(main, "2", 50, 900, 120, 20);
        click(find(main).getView().findViewById(R.id.img_sport_ranking));
        View v = current(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // By distance user 1 ranks 2 behind user 2's 8 km whether or not the older ride counts.
        assertEquals("2", text(v, R.id.tv_ranking_number));
        assertEquals("5.0km", text(v, R.id.tv_ranking_total));
        click(v.findViewById(R.id.tv_ranking_calorie));
        // By calories user 1 leads with 300 against 100.
        waitFor(() -> "1".equals(text(v, R.id.tv_ranking_number)));
        assertEquals("300.0" + main.getString(R.string.consume), text(v, R.id.tv_ranking_total));
        click(v.findViewById(R.id.tv_ranking_time));
        // By time user 1 leads with 30 minutes against 10.
        waitFor(() -> "00:30:00".equals(text(v, R.id.tv_ranking_total)));
        assertEquals("1", text(v, R.id.tv_ranking_number));

        click(v.findViewById(R.id.ll_datetype));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ranking_total));
        // The total period counts user 2's older 120-minute ride, so user 1 drops to rank 2.
        waitFor(() -> "2".equals(text(v, R.id.tv_ranking_number)));
        assertEquals(main.getString(R.string.total_ranking), text(v, R.id.tv_date_type));
        click(v.findViewById(R.id.ll_datetype));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ranking_week));
        // The week leaves out the ride from twenty days ago, so user 1 is first again.
        waitFor(() -> "1".equals(text(v, R.id.tv_ranking_number)));
        // a pull whose reload fails (the ranking goes over plain http) stops its spinner
        SwipeRefreshLayout swipe = v.findViewById(R.id.ly_swipe);
        // Inside overHttpsOnly the reload of the ranking fails, and the spinner must still be
        // turned off.
        overHttpsOnly(() -> {
            swipe.setRefreshing(true);
            pullToRefresh(current(main));
            settle();
        });
        assertFalse(swipe.isRefreshing());
    }

    /** The row view at a position once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // A view holder exists only once the list has laid out that position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void trainCourseVideosByLabelCountAndPlay() {
        MainActivity main = loginAs("13800000001", "secret1");
        click(find(main).getView().findViewById(R.id.img_train_video));
        View v = current(main).getView();
        RecyclerView types = v.findViewById(R.id.recycler_view_type), courses = v.findViewById(R.id.recyclerView);
        // The default label lists two courses.
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        assertEquals("Saddle height", text(row(courses, 0), R.id.tv_course_name));
        click(row(courses, 0));
        // Tapping a course starts an activity with the video path in the tutorialVideoPath extra.
        Intent play = nextStarted(main);
        assertEquals("http://www.bike-server.example/vrbicycle/video/saddle.mp4", play.getStringExtra("tutorialVideoPath"));
        // Building the player with that intent checks the path reaches its VideoView.
        OnlinevideoActivity player = Robolectric.buildActivity(OnlinevideoActivity.class, play).setup().get();
        assertEquals(play.getStringExtra("tutorialVideoPath"),
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        // Request 151 is polled until the first course's watch count reaches 1, showing playback
        // was counted.
        waitFor(() -> ((BaseResponse<List<TrainCourseInfo>>) call(main, 151, false, "Basics", "", 1, "20")).getMsg().get(0).getWatchCount() == 1);

        // The second label shows a single course, which opens a web page instead of a video.
        click(row(types, 1));
        waitFor(() -> courses.getAdapter().getItemCount() == 1);
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vrsport.example/vrbicycle/video/intervals.html"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver makes this VIEW intent resolvable, so the app can start it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(browse, browser);
        click(row(courses, 0));
        assertEquals(browse.getData(), nextStarted(main).getData());
    }

    /** Answers the ten questions shown, the first `wrong` of them wrongly, as the catalogue's rightAsk says. */
    static void answerQuiz(View v, int wrong) throws Exception {
        JsonArray questions = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("src/test/resources/catalogue.json")), "UTF-8")).getAsJsonObject().getAsJsonArray("questions");
        int[] rows = {R.id.rl_optionA, R.id.rl_optionB, R.id.rl_optionC, R.id.rl_optionD};
        // The quiz shows ten questions, numbered "1." to "10.".
        for (int i = 1; i <= 10; i++) {
            String prefix = i + ".";
            waitFor(() -> text(v, R.id.tv_question).startsWith(prefix));
            String shown = text(v, R.id.tv_question);
            for (JsonElement q : questions) {
                JsonObject o = q.getAsJsonObject();
                // A shown question reads number, dot, text, then the count in brackets, for
                // example "3." + text + "(3/10)".
                if (shown.equals(prefix + o.get("question").getAsString() + "(" + i + "/10)")) {
                    // rightAsk's letter becomes a row index: A is 0, D is 3.
                    int right = o.get("rightAsk").getAsString().charAt(0) - 'A';
                    // For the first wrong questions the row clicked is (right + 1) % 3, which
                    // never equals right: B (1) gives C (2), D (3) gives B (1).
                    click(v.findViewById(rows[i <= wrong ? (right + 1) % 3 : right]));
                }
            }
            // Gives the quiz time to show its answer and move to the next question.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void healthQuizResultShareIntroAndTryAgain() throws Exception {
        MainActivity main = loginAs("13800000001", "secret1");
        click(find(main).getView().findViewById(R.id.img_questionanswer));
        View quiz = current(main).getView();
        answerQuiz(quiz, 2);
        waitFor(() -> current(main) instanceof QuestionResultFragment);
        View result = current(main).getView();
        // Two wrong give 8 right and +3 growth; three wrong give +2 and five wrong give +0 in the
        // other quiz tests.
        assertEquals("8" + main.getString(R.string.question), text(result, R.id.tv_right_size));
        assertEquals("+3", text(result, R.id.tv_growth));
        assertEquals("01", text(result, R.id.tv_number1));
        // The first answer, which was wrong, and the tenth, which was right, have different text
        // colours.
        assertEquals(0xffec4040, ((TextView) result.findViewById(R.id.tv_answer1)).getCurrentTextColor());
        assertEquals(0xff65c7c6, ((TextView) result.findViewById(R.id.tv_answer10)).getCurrentTextColor());
        // the same answers as a list: a header row, then the questions
        AskQuestionAdapter answers = new AskQuestionAdapter(main, current(main).getArguments().getParcelableArrayList("listdata"));
        RecyclerView.ViewHolder header = answers.onCreateViewHolder(new FrameLayout(main), 0);
        answers.onBindViewHolder(header, 0);
        assertEquals("+3", text(header.itemView, R.id.tv_growth));
        // Request 132 lists user 1's growth records, the newest being the +3 from this quiz.
        List<GrowthRecordInfo> growth = ((BaseResponse<List<GrowthRecordInfo>>) call(main, 132, false, "1", 1, "10")).getMsg();
        assertEquals(3, growth.get(0).getIncomeValue());

        click(result.findViewById(R.id.ll_shared));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
        // The parent of the right view is the clickable that opens the quiz introduction.
        click((View) result.findViewById(R.id.right).getParent());
        assertTrue(current(main) instanceof QuestionIntroductionFragment);
        main.goBack();
        ShadowLooper.idleMainLooper();
        // Try again opens a new quiz that starts at question 1 in the same view.
        click(result.findViewById(R.id.ll_tryagain));
        assertTrue(current(main) instanceof AskquestionFragment);
        waitFor(() -> text(quiz, R.id.tv_question).startsWith("1."));
    }

    /** The quiz result's growth line opens the quiz ranking (JOBS #35). */
    @Test
    public void quizRankingShowsMyRankAnswersAndGrowth() throws Exception {
        MainActivity main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "pw");
        // Request 125 records a quiz for user 2 before user 1 answers.
        assertTrue(call(main, 125, false, "2", "1,2,3,4,5,6,7,8,9", "10").isSuccess());
        click(find(main).getView().findViewById(R.id.img_questionanswer));
        // Three wrong answers give 7 right and +2 growth.
        answerQuiz(current(main).getView(), 3);
        waitFor(() -> current(main) instanceof QuestionResultFragment);
        click(current(main).getView().findViewById(R.id.tv_growth));
        assertTrue(current(main) instanceof AskQuestionRankingFragment);
        View v = current(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // User 1 ranks 2 of the two users who took the quiz.
        assertEquals("2", text(v, R.id.tv_ranking_number));
        assertEquals("10" + main.getString(R.string.question), text(v, R.id.tv_askquestion_size));
        assertEquals(main.getString(R.string.growth) + ":+2", text(v, R.id.tv_growth_incomeTotal));
    }

    static int imageRes(View root, int id) {
        // The resource id the shown drawable was created from, read through its shadow.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The PK grid has nine slots, so the server needs nine other users; each rode 3 km. */
    @Test
    public void fatePkPickOpponentResultShareAndRecords() {
        MainActivity main = loginAs("13800000001", "secret1");
        // User 1 rode 5 km yesterday; each of the nine others rides 3 km yesterday.
        ride(main, "1", 5, 100, 10, 1);
        for (int i = 2; i <= 10; i++) {
            register(main, "138000000" + (10 + i), "pw");
            ride(main, String.valueOf(i), 3, 100, 10, 1);
            // Request 21 gives user i the name "P" + i, which the grid rows are checked for.
            assertTrue(call(main, 21, false, "P" + i, "", "", "", String.valueOf(i), "", "", "", "", "", "", "1", "").isSuccess());
        }
        click(find(main).getView().findViewById(R.id.img_fatepk));
        View v = current(main).getView();
        RecyclerView users = v.findViewById(R.id.recyclerView);
        click(v.findViewById(R.id.img_start));
        // Starting before an opponent is picked only shows a toast.
        assertEquals(main.getString(R.string.please_choose_opponent), latestToast());
        waitFor(() -> text(row(users, 4), R.id.tv_nickname).startsWith("P"));
        // Blanking the names makes the next wait pass only once the change button has refilled the
        // grid.
        for (int i = 0; i < users.getChildCount(); i++) {
            ((TextView) users.getChildAt(i).findViewById(R.id.tv_nickname)).setText("");
        }
        click(v.findViewById(R.id.img_change));
        waitFor(() -> text(row(users, 4), R.id.tv_nickname).startsWith("P"));
        String picked = text(row(users, 4), R.id.tv_nickname);
        click(row(users, 4));
        click(v.findViewById(R.id.img_start));
        View pk = current(main).getView();
        waitFor(() -> text(pk, R.id.tv_total_km_other).length() > 0);
        assertEquals("5.0km", text(pk, R.id.tv_total_km_ower));
        assertEquals("3.0km", text(pk, R.id.tv_total_km_other));
        assertEquals(picked, text(pk, R.id.tv_nickname_other));
        // User 1's 5 km beat the opponent's 3 km, so the winning background is shown.
        assertEquals(R.drawable.pk_winter, imageRes(pk, R.id.img_pk_bj));
        assertEquals(50, ((ProgressBar) pk.findViewById(R.id.progress_bar_pk)).getProgress());
        click(pk.findViewById(R.id.tv_shared));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());

        click(pk.findViewById(R.id.tv_back));
        // The records list then holds this one match, shown with the sheng drawable.
        click(v.findViewById(R.id.img_pk_record));
        RecyclerView records = current(main).getView().findViewById(R.id.recyclerView);
        waitFor(() -> records.getAdapter().getItemCount() == 1);
        assertEquals(R.drawable.sheng, imageRes(row(records, 0), R.id.img_lowerorwinter));
    }

    @Test
    public void fatePkWithFewerThanNineUsersLeavesTheOtherSlotsEmpty() {
        MainActivity main = loginAs("13800000001", "secret1");
        register(main, "13800000012", "pw");
        assertTrue(call(main, 21, false, "P2", "", "", "", "2", "", "", "", "", "", "", "1", "").isSuccess());
        click(find(main).getView().findViewById(R.id.img_fatepk));
        View v = current(main).getView();
        RecyclerView users = v.findViewById(R.id.recyclerView);
        waitFor(() -> text(row(users, 0), R.id.tv_nickname).startsWith("P"));
        // Slot 5 is empty with a single other user, so tapping it picks no one.
        click(row(users, 5));
        click(v.findViewById(R.id.img_start));
        assertEquals(main.getString(R.string.please_choose_opponent), latestToast());
    }

    @Test
    public void pkResultLossAndTieShowTheLoserSide() {
        MainActivity main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "pw");
        register(main, "13800000003", "pw");
        ride(main, "2", 3, 100, 10, 1);
        // A UserInfo with only userId set is enough for the PK screen to fetch that user's totals.
        UserInfo stronger = new Gson().fromJson("{\"userId\":\"2\"}", UserInfo.class);
        UserInfo equal = new Gson().fromJson("{\"userId\":\"3\"}", UserInfo.class);
        Bundle args = new Bundle();
        args.putParcelable("userInfo", stronger);
        // The PK screen is opened directly, skipping the grid.
        main.startFragmentWithArgs(StartPKFragment.class, args);
        ShadowLooper.idleMainLooper();
        View pk = current(main).getView();
        waitFor(() -> "3.0km".equals(text(pk, R.id.tv_total_km_other)));
        // User 2's 3 km beat user 1's 0 km, so user 1 sees the losing background.
        assertEquals(R.drawable.pk_loswer, imageRes(pk, R.id.img_pk_bj));
        // The same bundle is reused with user 3, who has no rides.
        args.putParcelable("userInfo", equal);
        main.goBack();
        main.startFragmentWithArgs(StartPKFragment.class, args);
        ShadowLooper.idleMainLooper();
        waitFor(() -> "0.0km".equals(text(pk, R.id.tv_total_km_other)));
        // A 0.0 to 0.0 tie also shows the losing background, with a progress maximum of 0.
        assertEquals(R.drawable.pk_loswer, imageRes(pk, R.id.img_pk_bj));
        assertEquals(0, ((ProgressBar) pk.findViewById(R.id.progress_bar_pk)).getMax());
    }

    @Test
    public void growthRecordListsEventsNewestFirst() {
        MainActivity main = loginAs("13800000001", "secret1");
        // A check-in and a ride today give two growth events.
        call(main, 121, false, "1", "hi");
        ride(main, "1", 5, 100, 10, 0);
        click(find(main).getView().findViewById(R.id.img_growth_record));
        View v = current(main).getView();
        RecyclerView list = v.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The ride is newest: +15 on top of the check-in's +2 gives 17.
        assertEquals("+15", text(row(list, 0), R.id.tv_incomeValue));
        assertEquals("17", text(row(list, 0), R.id.tv_newGrowthValue));
        assertEquals("+2", text(row(list, 1), R.id.tv_incomeValue));
        assertEquals(100, ((ProgressBar) v.findViewById(R.id.progress_bar_level)).getMax());
    }

    /** Home's More tab after the user's own data has arrived there. */
    static View more(MainActivity main) {
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        MyFragmentTabHost tabs = (MyFragmentTabHost) home.getView().findViewById(android.R.id.tabhost);
        // Tab 4 is the More tab, found by its tag once its view exists.
        tabs.setCurrentTab(4);
        waitFor(() -> tabs.getFragment("更多") != null && tabs.getFragment("更多").getView() != null);
        return tabs.getFragment("更多").getView();
    }

    @Test
    public void medalsReceiveAReachedOneAndShowAnother() {
        MainActivity main = loginAs("13800000001", "secret1");
        ride(main, "1", 5, 100, 10, 0);
        click(more(main).findViewById(R.id.ly_my_medal));
        RecyclerView list = current(main).getView().findViewById(R.id.recyclerView);
        // Three medals are listed; the 5 km ride makes the first one receivable.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_klq).getVisibility());
        click(row(list, 0));
        waitFor(() -> "领取成功".equals(latestToast()));
        // After receiving it the list reloads and the first medal's receivable mark is gone.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && row(list, 0).findViewById(R.id.img_klq).getVisibility() == View.GONE);
        // Tapping another medal shows its details in a dialog.
        click(row(list, 1));
        assertEquals("Ten kilometres", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_medalName).getRootView(), R.id.tv_medalName));
    }

    @Test
    public void myExploitsListAndADaysTotals() {
        MainActivity main = loginAs("13800000001", "secret1");
        ride(main, "1", 20, 500, 60, 1);
        ride(main, "1", 5, 100, 10, 0);
        ride(main, "1", 3, 50, 20, 0);
        click(find(main).getView().findViewById(R.id.img_militaryExploits));
        RecyclerView list = current(main).getView().findViewById(R.id.recyclerView);
        // Three rides on two days; the newest, 3 km in 20 minutes, is listed first.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("3.00km", text(row(list, 0), R.id.tv_distance));
        assertEquals("00:20:00", text(row(list, 0), R.id.tv_time));
        click(row(list, 0));
        // Tapping a ride opens a dialog with that day's totals once it is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
        String totals = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        // Today's rides add up to 5 + 3 = 8 km and 10 + 20 = 30 minutes.
        assertTrue(totals, totals.contains("8.00km") && totals.contains("00:30:00"));
    }

    @Test
    public void honorLevelShowsTierAndGrowthFromMore() {
        MainActivity main = loginAs("13800000001", "secret1");
        // A single 200 km, 600-minute ride, which the More tab shows as growth (600/700).
        ride(main, "1", 200, 100, 600, 0);
        View more = more(main);
        waitFor(() -> "(600/700)".equals(text(more, R.id.tv_growth)));
        click(more.findViewById(R.id.ly_honor_level));
        View v = current(main).getView();
        assertEquals("(600/700)", text(v, R.id.tv_growth));
        // The honor screen shows the same growth and the silver crown.
        assertEquals(R.drawable.personal_crown_silver, imageRes(v, R.id.img_crown));
    }

    @Test
    public void quizWithFiveOrFewerRightGivesNoGrowth() throws Exception {
        MainActivity main = loginAs("13800000001", "secret1");
        click(find(main).getView().findViewById(R.id.img_questionanswer));
        // Five wrong answers leave 5 right.
        answerQuiz(current(main).getView(), 5);
        waitFor(() -> current(main) instanceof QuestionResultFragment);
        assertEquals("+0", text(current(main).getView(), R.id.tv_growth));
        assertEquals("5" + main.getString(R.string.question), text(current(main).getView(), R.id.tv_right_size));
        // No growth record is written when the quiz gives no growth.
        assertTrue(((BaseResponse<List<GrowthRecordInfo>>) call(main, 132, false, "1", 1, "10")).getMsg().isEmpty());
    }
}
