/*
 * Drives the community screens end to end under Robolectric: the dynamic feed, a post's detail,
 * comment threads, likers, author profiles, the article list and its detail, the image pager and
 * publishing a new post. Each test logs in through the app, seeds data with direct numbered
 * requests through call, then taps views and polls with waitFor until lists reach an expected
 * adapter count before it asserts row texts. The helpers share the main field: feed, articles and
 * the tests that log in assign it, and every later lookup of the current screen or fragment reads
 * it. Lists are always read through row, which scrolls and lays out a position before returning
 * its view.
 */
package com.quasanor.VRSport.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.AppTestCase;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MainActivity;
import com.quasanor.VRSport.fragment.AddDynamicFragment;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.fragment.ClickLikeDetailFragment;
import com.quasanor.VRSport.fragment.CommentDetailFragment;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.fragment.DynamicFragment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.MyDynamicFragment;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.fragment.find.ArticleDetailFragment;
import com.quasanor.VRSport.fragment.find.CommunityArticleFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.httpbean.dynamic.CommentInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class CommunityTest extends AppTestCase {

    /**
     * Set by each test's login; page, tab, current and nextStarted all resolve against this
     * activity.
     */
    private MainActivity main;

    /** FileProvider keeps the roots of the first test's storage folder in a static cache. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection depends on the support library's private field name; if it is renamed,
        // getDeclaredField throws and every test fails in this setup step.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The cache is a static map, so clearing it before each test makes FileProvider rebuild
        // its roots for the current test's storage folder.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in as user 1, has user 2 post the given texts, and opens Home › Dynamic. */
    private DynamicFragment feed(String... posts) {
        main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "secret2");
        for (String post : posts) {
            // Posts are sent in argument order, so the last text given becomes the newest post
            // and, as the tests assert, shows at row 0.
            assertTrue(call(main, 401, true, "2", post, "116.4,39.9", "", "", "", "", "1", "1.0").isSuccess());
        }
        tab(1, "动态");
        DynamicFragment feed = (DynamicFragment) page(DynamicFragment.class);
        // The first page holds at most ten posts: 2 posts give 2 rows, 12 give 10, and no posts
        // give an empty list.
        waitFor(() -> list(feed).getAdapter().getItemCount() == Math.min(posts.length, 10));
        return feed;
    }

    /** Switches Home to a tab and returns the tab's fragment. */
    private Fragment tab(int index, String tag) {
        MyFragmentTabHost tabs = ((HomeFragment) current(main)).getView().findViewById(android.R.id.tabhost);
        // Switching the tab commits a fragment transaction; idling the main looper runs it so the
        // tag lookup below finds an attached fragment.
        tabs.setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return tabs.getFragment(tag);
    }

    /**
     * Finds fragments that are not the current screen, such as a tab's fragment under
     * HomeFragment, by searching every fragment the activity's manager holds.
     */
    private Fragment page(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        // The message lists the fragments that were present, so a failed lookup shows what the
        // screen held instead.
        throw new AssertionError("no " + type.getSimpleName() + main.getSupportFragmentManager().getFragments());
    }

    private static RecyclerView list(Fragment f) {
        // Every screen passed here is expected to lay its list out under the same id; otherwise
        // this returns null and the caller fails with a NullPointerException.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The row at an adapter position, scrolled into view. */
    private static View row(Fragment f, int position) {
        RecyclerView list = list(f);
        // RecyclerView only lays out rows near the viewport, so the position is scrolled to and
        // the looper idled before asking for its view; an unlaid position would yield null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        // The id must name a TextView or this throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsPostsAndTogglesLike() {
        DynamicFragment feed = feed("first ride", "second ride");
        // Tests fetch the row again after each tap because a reload may rebind or recycle the
        // earlier view.
        View row = row(feed, 0);
        assertEquals("second ride", text(row, R.id.tv_content));
        assertEquals("0", text(row, R.id.tv_like));
        click(row.findViewById(R.id.ly_like));
        waitFor(() -> text(row(feed, 0), R.id.tv_like).equals("1"));
        click(row(feed, 0).findViewById(R.id.ly_like));
        waitFor(() -> text(row(feed, 0), R.id.tv_like).equals("0"));
    }

    /** Opens the feed's first post in its detail screen. */
    private DynamicDetailFragment detail(String post) {
        // With one post the feed has a single row, so position 0 is that post.
        DynamicFragment feed = feed(post);
        click(row(feed, 0));
        DynamicDetailFragment detail = (DynamicDetailFragment) current(main);
        // The detail loads behind its refresh spinner; waiting for it to stop means the first
        // counts read by callers are the loaded ones.
        waitFor(() -> !((SwipeRefreshLayout) detail.getView().findViewById(R.id.ly_swipe)).isRefreshing());
        return detail;
    }

    /**
     * Only types and taps send; callers wait on the list count themselves, since the post
     * completes asynchronously.
     */
    private void comment(Fragment screen, String words) {
        ((TextView) screen.getView().findViewById(R.id.et_comment)).setText(words);
        click(screen.getView().findViewById(R.id.img_send));
    }

    @Test
    public void detailLikesAndComments() {
        DynamicDetailFragment detail = detail("hill climb");
        // Before any comment the list holds just the post's own header row.
        assertEquals(1, list(detail).getAdapter().getItemCount());
        comment(detail, "well done");
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        View row = row(detail, 1);
        assertEquals("well done", text(row, R.id.tv_content));
        click(row(detail, 0).findViewById(R.id.ly_like));
        // The like adds a likers strip row between the header and the comment, so the count goes
        // from 2 to 3.
        waitFor(() -> list(detail).getAdapter().getItemCount() == 3);
        assertEquals("1", text(row(detail, 0), R.id.tv_like));
        assertEquals("1", text(row(detail, 0), R.id.tv_comment));
        // unliking reloads the likers, so the like strip goes with the user's like
        click(row(detail, 0).findViewById(R.id.ly_like));
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        assertEquals("0", text(row(detail, 0), R.id.tv_like));
        assertEquals("well done", text(row(detail, 1), R.id.tv_content));
    }

    @Test
    public void likersListOpensLikerProfile() {
        DynamicDetailFragment detail = detail("lake loop");
        click(row(detail, 0).findViewById(R.id.ly_like));
        // With the like in place the strip sits at row 1, and tapping it opens the likers list,
        // which holds only user 1.
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        click(row(detail, 1));
        ClickLikeDetailFragment likers = (ClickLikeDetailFragment) current(main);
        assertEquals(1, list(likers).getAdapter().getItemCount());
        click(row(likers, 0));
        OtherUserInfoFragment profile = (OtherUserInfoFragment) current(main);
        // No nickname was set, so the profile shows the account's phone number in its place.
        waitFor(() -> "13800000001".equals(text(row(profile, 0), R.id.tv_nickname)));
    }

    @Test
    public void commentThreadTakesReplies() {
        DynamicDetailFragment detail = detail("coast sprint");
        comment(detail, "nice");
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        click(row(detail, 1).findViewById(R.id.ll_reply));
        CommentDetailFragment thread = (CommentDetailFragment) current(main);
        // The thread shows the answered comment above its list; the list holds replies only, so
        // one reply gives a count of 1.
        assertEquals("nice", ((TextView) thread.getView().findViewById(R.id.tv_comment)).getText().toString());
        comment(thread, "thanks");
        waitFor(() -> list(thread).getAdapter().getItemCount() == 1);
        assertEquals("thanks", text(row(thread, 0), R.id.tv_content));
    }

    /** Picks a PNG from the gallery for the post being written. */
    private void pickPhoto(AddDynamicFragment add) throws Exception {
        // The add-photo tile is the grid's last row, so it is found from the adapter count.
        click(row(add, list(add).getAdapter().getItemCount() - 1));
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(chooser.findViewById(R.id.tv_two));
        android.content.Intent pick = nextStarted(main);
        // The chooser's second option must start a content-picking intent; its result is delivered
        // back to main below.
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 40 by 30 PNG is written to the app's files folder so the picked Uri points at a
        // decodable image.
        java.io.File png = new java.io.File(main.getFilesDir(), "ride.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));
        // One picked photo plus the add tile makes two rows.
        waitFor(() -> list(add).getAdapter().getItemCount() == 2);
    }

    /** Picks the first place near a located fix in the post's place picker. */
    private void choosePlace(AddDynamicFragment add, String place) {
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The picker needs an enabled GPS provider and a fix before it asks the geocoder for
        // nearby places.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        android.location.Address address = new android.location.Address(java.util.Locale.CHINA);
        address.setFeatureName(place);
        address.setAddressLine(0, place);
        address.setLatitude(30.25);
        address.setLongitude(120.15);
        // The geocoder shadow returns this single address, so the picker's first and only entry is
        // the given place.
        shadowOf(com.baidu.mapapi.SDKInitializer.getGeocoder()).setFromLocation(java.util.Collections.singletonList(address));
        click(add.getView().findViewById(R.id.ly_address));
        Fragment picker = current(main);
        waitFor(() -> list(picker).getAdapter().getItemCount() > 0);
        click((View) picker.getView().findViewById(R.id.right).getParent());
        // The chosen place's name must appear in the post form's address line after the picker
        // closes.
        assertTrue(text(add.getView(), R.id.tv_address).contains(place));
    }

    @Test
    public void publishedPostShowsInFeedAndMyPosts() throws Exception {
        // Called with no posts, so the feed waits for an empty list and the published post is the
        // only row afterwards.
        DynamicFragment feed = feed();
        click(tab(1, "动态").getView().findViewById(R.id.img_add_dynamic));
        AddDynamicFragment add = (AddDynamicFragment) current(main);
        pickPhoto(add);
        ((TextView) add.getView().findViewById(R.id.edit_input)).setText("morning ride");
        choosePlace(add, "West Lake");
        click(add.getView().findViewById(R.id.img_release));
        // Release returns to Home before the feed reloads; both waits are needed because the
        // reload is asynchronous.
        waitFor(() -> current(main) instanceof HomeFragment);
        waitFor(() -> list(feed).getAdapter().getItemCount() == 1);
        View row = row(feed, 0);
        assertEquals("morning ride", text(row, R.id.tv_content));
        // The first image slot is visible because the post carries the photo picked above.
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_view1).getVisibility());

        click(tab(4, "更多").getView().findViewById(R.id.ly_my_dynamic));
        MyDynamicFragment mine = (MyDynamicFragment) current(main);
        // The list of one's own posts puts a head row at 0, so the single post is at row 1.
        waitFor(() -> list(mine).getAdapter().getItemCount() == 2);
        assertEquals("morning ride", text(row(mine, 1), R.id.tv_content));
    }

    @Test
    public void authorProfileShowsTheirPostsAndTotals() {
        DynamicDetailFragment detail = detail("river ride");
        // user 2 rode 12.5 km in an hour, burning 300 kcal
        assertTrue(call(main, 26, false, "3600000", "12.5", "300", "12.5", "20", "2", "1", "", "2024-03-01 10:00:00", "", "", "android", "", "1").isSuccess());
        click(detail.getView().findViewById(R.id.img_head));
        OtherUserInfoFragment profile = (OtherUserInfoFragment) current(main);
        // The profile shows its header at row 0 and the author's one post at row 1.
        waitFor(() -> list(profile).getAdapter().getItemCount() == 2);
        View head = row(profile, 0);
        assertEquals("13800000002", text(head, R.id.tv_nickname));
        assertEquals("12.5", text(head, R.id.tv_total_km));
        assertEquals("3600.0", text(head, R.id.tv_total_step));
        assertEquals("300.0", text(head, R.id.tv_total_riding));
        // With only one user having recorded any riding, the beaten-users figure is 0.
        assertEquals("0", text(head, R.id.tv_beat_user));
        assertEquals("river ride", text(row(profile, 1), R.id.tv_content));

        // The post row's more button opens the author's full post list, which again puts a head
        // row before the post.
        click(row(profile, 1).findViewById(R.id.img_more));
        MyDynamicFragment posts = (MyDynamicFragment) current(main);
        waitFor(() -> list(posts).getAdapter().getItemCount() == 2);
        assertEquals("river ride", text(row(posts, 1), R.id.tv_content));
        click(row(posts, 1).findViewById(R.id.ly_like));
        waitFor(() -> text(row(posts, 1), R.id.tv_like).equals("1"));
        // Request 406 runs after the like made in the list and must still succeed.
        assertTrue(call(main, 406, false, "1", "1").isSuccess());
    }

    /** Opens Home › Dynamic › Articles and waits for the catalogue's two articles under the banner. */
    private CommunityArticleFragment articles() {
        main = loginAs("13800000001", "secret1");
        click(tab(1, "动态").getView().findViewById(R.id.tv_article));
        CommunityArticleFragment articles = (CommunityArticleFragment) page(CommunityArticleFragment.class);
        // Three rows: the banner at row 0 and the two catalogue articles at rows 1 and 2.
        waitFor(() -> list(articles).getAdapter().getItemCount() == 3);
        return articles;
    }

    private static void assertShared(android.app.Activity activity) {
        // Sharing starts the chooser asynchronously, so the test waits until an activity is
        // pending before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent chooser = nextStarted(activity);
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The chooser must wrap a send intent whose text carries the share link for article id 1.
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("article_share.html?id=1"));
    }

    @Test
    public void articlesLikeAndShare() {
        CommunityArticleFragment articles = articles();
        View row = row(articles, 1);
        assertEquals("Warm up before you ride", text(row, R.id.tv_title));
        click(row.findViewById(R.id.ly_like));
        waitFor(() -> text(row(articles, 1), R.id.tv_like).equals("1"));
        click(row(articles, 1).findViewById(R.id.tv_commentname));
        assertShared(main);
    }

    @Test
    public void articleDetailTakesCommentsAndCountsReads() {
        CommunityArticleFragment articles = articles();
        click(row(articles, 1));
        ArticleDetailFragment detail = (ArticleDetailFragment) current(main);
        ((TextView) detail.getView().findViewById(R.id.edit_input)).setText("useful tip");
        click(detail.getView().findViewById(R.id.ly_send));
        // The article detail lists its header row and then comments, so one comment gives a count
        // of 2.
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        View row = row(detail, 1);
        assertEquals("useful tip", text(row, R.id.tv_content));
        assertEquals("13800000001", text(row, R.id.tv_nickname));
        BaseResponse<List<DynamicOld>> all = (BaseResponse<List<DynamicOld>>) call(main, 84, false, "1", "10", "", "", "4");
        // Opening the detail counts one read, and the article list from request 84 reports it with
        // the comment count, which comes as text.
        assertEquals(1, all.getMsg().get(0).getClickAmount());
        assertEquals("1", all.getMsg().get(0).getCommentCt());
        click((View) detail.getView().findViewById(R.id.right).getParent());
        assertShared(main);
    }

    /** Taps an image and checks that the pager opens at it, then taps the page to return. */
    private void assertPagerOpensAt(View image, int page, int pages) {
        click(image);
        CheckImgFragment pager = (CheckImgFragment) current(main);
        ViewPager viewPager = pager.getView().findViewById(R.id.viewPager);
        // Pager pages are zero-based, so tapping the second of two pictures must open at page 1.
        assertEquals(page, viewPager.getCurrentItem());
        assertEquals(pages, viewPager.getAdapter().getCount());
        click(viewPager.getChildAt(0));
        // Tapping the shown page must close the pager and return to the screen that opened it.
        assertTrue(!(current(main) instanceof CheckImgFragment));
    }

    @Test
    public void imagePagerOpensAtTheTappedPicture() {
        main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "secret2");
        // Request 401 here carries two images, which the feed, detail, profile and own-posts
        // screens each show.
        assertTrue(call(main, 401, true, "2", "two views", ",", "", "/img/teal.png@40@30,/img/amber.png@40@30", "", "", "1", "1.0").isSuccess());
        tab(1, "动态");
        DynamicFragment feed = (DynamicFragment) page(DynamicFragment.class);
        waitFor(() -> list(feed).getAdapter().getItemCount() == 1);
        assertPagerOpensAt(row(feed, 0).findViewById(R.id.image_view2), 1, 2);

        click(row(feed, 0));
        DynamicDetailFragment detail = (DynamicDetailFragment) current(main);
        waitFor(() -> list(detail).getAdapter().getItemCount() == 1);
        assertPagerOpensAt(row(detail, 0).findViewById(R.id.image_view2), 1, 2);

        click(detail.getView().findViewById(R.id.img_head));
        OtherUserInfoFragment profile = (OtherUserInfoFragment) current(main);
        waitFor(() -> list(profile).getAdapter().getItemCount() == 2);
        // On the profile and the posts list the first picture view is tapped, so the pager opens
        // at page 0 of 2.
        assertPagerOpensAt(row(profile, 1).findViewById(R.id.img1), 0, 2);

        click(row(profile, 1).findViewById(R.id.img_more));
        MyDynamicFragment posts = (MyDynamicFragment) current(main);
        waitFor(() -> list(posts).getAdapter().getItemCount() == 2);
        assertPagerOpensAt(row(posts, 1).findViewById(R.id.img_one), 0, 2);
    }

    @Test
    public void commentLevelsQuoteTheAnsweredReply() {
        DynamicDetailFragment detail = detail("forest road");
        comment(detail, "first!");
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        // user 2 answers the comment before user 1 opens its thread
        assertTrue(call(main, 408, true, "1", "welcome", "2", "1", "", "", "", "2").isSuccess());
        click(row(detail, 1).findViewById(R.id.ll_reply));
        CommentDetailFragment thread = (CommentDetailFragment) current(main);
        // Waits for a laid-out child rather than the adapter count, so row 0 can be read at once.
        waitFor(() -> list(thread).getChildCount() == 1);
        View reply = row(thread, 0);
        assertEquals("welcome", text(reply, R.id.tv_content));
        // A reply that answers the comment directly quotes nothing, so its quote block is hidden.
        assertEquals(View.GONE, reply.findViewById(R.id.cl_super_comment).getVisibility());

        click(reply.findViewById(R.id.ll_reply));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input)).setText("thank you");
        click(dialog.findViewById(R.id.tv_confirm));
        waitFor(() -> list(thread).getAdapter().getItemCount() == 2);
        View answer = row(thread, 0);
        assertEquals("thank you", text(answer, R.id.tv_content));
        // A reply to a reply shows the answered one's author and text in its quote block, and the
        // newest reply is listed first.
        assertEquals(View.VISIBLE, answer.findViewById(R.id.cl_super_comment).getVisibility());
        assertEquals("13800000002", text(answer, R.id.tv_super_nickname));
        assertEquals("welcome", text(answer, R.id.tv_super_content));

        // back in the detail, the reply sent from the thread is counted (the detail loaded before user 2's)
        click(thread.getView().findViewById(R.id.rl_title_back));
        // Only the reply sent from the thread is counted here, so the count is 1, while the post's
        // total comments reaches 2.
        assertEquals(app.getString(R.string.reply_count_with_number, 1), text(row(detail, 1), R.id.tv_reply_count));
        assertEquals("2", text(row(detail, 0), R.id.tv_comment));
    }

    @Test
    public void likeRefusedByTheServerLeavesTheCount() {
        DynamicFragment feed = feed("sunset ride");
        // Request 405 first records a like on post 1 outside the screen, so the tapped like is
        // refused by the server.
        assertTrue(call(main, 405, false, "1", "1").isSuccess());
        click(row(feed, 0).findViewById(R.id.ly_like));
        waitFor(() -> "already liked".equals(latestToast()));
        // The refused like must leave the shown count at 0 and leave no dialog showing.
        assertEquals("0", text(row(feed, 0), R.id.tv_like));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Flings the list down and lets it come to rest, as a user's swipe does. */
    private static void scrollDown(Fragment f) {
        // A distance far beyond the list's length reaches its end, which makes the feed ask for
        // its next page.
        list(f).smoothScrollBy(0, 100000);
        // Five seconds of looper time lets the smooth scroll finish and the page request it
        // triggers run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    @Test
    public void feedPagesByTenAndRefreshStartsAgain() throws Exception {
        String[] posts = new String[12];
        for (int i = 0; i < posts.length; i++) posts[i] = "ride " + i;
        DynamicFragment feed = feed(posts);
        // Twelve posts give a first page of ten, newest first, so "ride 11" is at the top.
        assertEquals("ride 11", text(row(feed, 0), R.id.tv_content));
        scrollDown(feed);
        waitFor(() -> list(feed).getAdapter().getItemCount() == 12);
        // The second page adds the two oldest, giving 12 rows with "ride 0" last at position 11.
        assertEquals("ride 0", text(row(feed, 11), R.id.tv_content));

        pullToRefresh(feed);
        // A pull to refresh drops the loaded pages and starts from the first ten again, and
        // scrolling then loads page two once more.
        waitFor(() -> list(feed).getAdapter().getItemCount() == 10);
        scrollDown(feed);
        waitFor(() -> list(feed).getAdapter().getItemCount() == 12);
    }

    private static String format(String pattern, long millis) {
        // Uses the JVM's default locale and time zone, so the expected text follows the zone the
        // test runs in.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(millis));
    }

    @Test
    public void timesShowInEachScreensFormat() {
        DynamicFragment feed = feed("night ride");
        assertTrue(call(main, 408, true, "1", "bright lights", "1", "", "", "", "", "1").isSuccess());
        // Times are read back from the server through requests 404 and 410, so the asserts compare
        // against the stored creation times instead of a clock read here.
        long posted = ((BaseResponse<DynamicInfo>) call(main, 404, false, "1", "", "", "1")).getMsg().getCreateDate().getTimeMillis();
        long commented = ((BaseResponse<List<CommentInfo>>) call(main, 410, false, "1", "", "", "1", "10")).getMsg().get(0).getCreateDate().getTimeMillis();
        click(row(feed, 0));
        DynamicDetailFragment detail = (DynamicDetailFragment) current(main);
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        // Each screen formats the same times differently: the detail shows the post's full date
        // and each comment's month and day.
        assertEquals(format("yyyy-MM-dd", posted), text(detail.getView(), R.id.tv_date));
        assertEquals(format("MM-dd", commented), text(row(detail, 1), R.id.tv_date));

        click(detail.getView().findViewById(R.id.img_head));
        OtherUserInfoFragment profile = (OtherUserInfoFragment) current(main);
        waitFor(() -> list(profile).getAdapter().getItemCount() == 2);
        assertEquals(format("yyyy-MM-dd HH:mm:ss", posted), text(row(profile, 1), R.id.tv_time));
        click(row(profile, 1).findViewById(R.id.img_more));
        MyDynamicFragment posts = (MyDynamicFragment) current(main);
        waitFor(() -> list(posts).getAdapter().getItemCount() == 2);
        // The own-posts list splits the post time into a short month/day date and an hours:minutes
        // time.
        assertEquals(format("M/d", posted), text(row(posts, 1), R.id.tv_date));
        assertEquals(format("HH:mm", posted), text(row(posts, 1), R.id.tv_time));
    }
}
