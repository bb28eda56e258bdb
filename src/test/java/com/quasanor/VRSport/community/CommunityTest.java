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
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.fragment.MyDynamicFragment;
import com.quasanor.VRSport.fragment.find.ArticleDetailFragment;
import com.quasanor.VRSport.fragment.find.CommunityArticleFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.view.MyFragmentTabHost;

import org.junit.Test;
import java.util.List;
import org.robolectric.shadows.ShadowLooper;

public class CommunityTest extends AppTestCase {

    private MainActivity main;

    /** Logs in as user 1, has user 2 post the given texts, and opens Home › Dynamic. */
    private DynamicFragment feed(String... posts) {
        main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "secret2");
        for (String post : posts) {
            assertTrue(call(main, 401, true, "2", post, "116.4,39.9", "", "", "", "", "1", "1.0").isSuccess());
        }
        tab(1, "动态");
        DynamicFragment feed = (DynamicFragment) page(DynamicFragment.class);
        waitFor(() -> list(feed).getAdapter().getItemCount() == Math.min(posts.length, 10));
        return feed;
    }

    /** Switches Home to a tab and returns the tab's fragment. */
    private Fragment tab(int index, String tag) {
        MyFragmentTabHost tabs = ((HomeFragment) current(main)).getView().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return tabs.getFragment(tag);
    }

    private Fragment page(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName() + main.getSupportFragmentManager().getFragments());
    }

    private static RecyclerView list(Fragment f) {
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsPostsAndTogglesLike() {
        DynamicFragment feed = feed("first ride", "second ride");
        View row = list(feed).getChildAt(0);
        assertEquals("second ride", text(row, R.id.tv_content));
        assertEquals("0", text(row, R.id.tv_like));
        click(row.findViewById(R.id.ly_like));
        waitFor(() -> text(list(feed).getChildAt(0), R.id.tv_like).equals("1"));
        click(list(feed).getChildAt(0).findViewById(R.id.ly_like));
        waitFor(() -> text(list(feed).getChildAt(0), R.id.tv_like).equals("0"));
    }

    /** Opens the feed's first post in its detail screen. */
    private DynamicDetailFragment detail(String post) {
        DynamicFragment feed = feed(post);
        click(list(feed).getChildAt(0));
        DynamicDetailFragment detail = (DynamicDetailFragment) current(main);
        waitFor(() -> !((SwipeRefreshLayout) detail.getView().findViewById(R.id.ly_swipe)).isRefreshing());
        return detail;
    }

    private void comment(Fragment screen, String words) {
        ((TextView) screen.getView().findViewById(R.id.et_comment)).setText(words);
        click(screen.getView().findViewById(R.id.img_send));
    }

    @Test
    public void detailLikesAndComments() {
        DynamicDetailFragment detail = detail("hill climb");
        assertEquals(1, list(detail).getAdapter().getItemCount());
        comment(detail, "well done");
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        View row = list(detail).getChildAt(1);
        assertEquals("well done", text(row, R.id.tv_content));
        assertEquals(text(row, R.id.tv_date), new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date()));
        click(list(detail).getChildAt(0).findViewById(R.id.ly_like));
        waitFor(() -> list(detail).getAdapter().getItemCount() == 3);
        assertEquals("1", text(list(detail).getChildAt(0), R.id.tv_like));
        assertEquals("1", text(list(detail).getChildAt(0), R.id.tv_comment));
    }

    @Test
    public void likersListOpensLikerProfile() {
        DynamicDetailFragment detail = detail("lake loop");
        click(list(detail).getChildAt(0).findViewById(R.id.ly_like));
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        click(list(detail).getChildAt(1));
        ClickLikeDetailFragment likers = (ClickLikeDetailFragment) current(main);
        assertEquals(1, list(likers).getAdapter().getItemCount());
        click(list(likers).getChildAt(0));
        assertTrue(current(main) instanceof OtherUserInfoFragment);
    }

    @Test
    public void commentThreadTakesReplies() {
        DynamicDetailFragment detail = detail("coast sprint");
        comment(detail, "nice");
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        click(list(detail).getChildAt(1).findViewById(R.id.ll_reply));
        CommentDetailFragment thread = (CommentDetailFragment) current(main);
        assertEquals("nice", ((TextView) thread.getView().findViewById(R.id.tv_comment)).getText().toString());
        comment(thread, "thanks");
        waitFor(() -> list(thread).getAdapter().getItemCount() == 1);
        assertEquals("thanks", text(list(thread).getChildAt(0), R.id.tv_content));
        thread.refreshTitle();
    }

    /** Picks a PNG from the gallery for the post being written. */
    private void pickPhoto(AddDynamicFragment add) throws Exception {
        click(list(add).getChildAt(list(add).getChildCount() - 1));
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(chooser.findViewById(R.id.tv_two));
        android.content.Intent pick = nextStarted(main);
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.File png = new java.io.File(main.getFilesDir(), "ride.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));
        waitFor(() -> list(add).getAdapter().getItemCount() == 2);
    }

    /** Picks the first place near a located fix in the post's place picker. */
    private void choosePlace(AddDynamicFragment add, String place) {
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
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
        shadowOf(com.baidu.mapapi.SDKInitializer.getGeocoder()).setFromLocation(java.util.Collections.singletonList(address));
        click(add.getView().findViewById(R.id.ly_address));
        Fragment picker = current(main);
        waitFor(() -> list(picker).getAdapter().getItemCount() > 0);
        click((View) picker.getView().findViewById(R.id.right).getParent());
        assertTrue(text(add.getView(), R.id.tv_address).contains(place));
    }

    @Test
    public void publishedPostShowsInFeedAndMyPosts() throws Exception {
        DynamicFragment feed = feed();
        click(tab(1, "动态").getView().findViewById(R.id.img_add_dynamic));
        AddDynamicFragment add = (AddDynamicFragment) current(main);
        pickPhoto(add);
        ((TextView) add.getView().findViewById(R.id.edit_input)).setText("morning ride");
        choosePlace(add, "West Lake");
        click(add.getView().findViewById(R.id.img_release));
        waitFor(() -> current(main) instanceof HomeFragment);
        waitFor(() -> list(feed).getAdapter().getItemCount() == 1);
        View row = list(feed).getChildAt(0);
        assertEquals("morning ride", text(row, R.id.tv_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_view1).getVisibility());

        click(tab(4, "更多").getView().findViewById(R.id.ly_my_dynamic));
        MyDynamicFragment mine = (MyDynamicFragment) current(main);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 2);
        assertEquals("morning ride", text(list(mine).getChildAt(1), R.id.tv_content));
    }

    @Test
    public void authorProfileShowsTheirPostsAndTotals() {
        DynamicDetailFragment detail = detail("river ride");
        click(detail.getView().findViewById(R.id.img_head));
        OtherUserInfoFragment profile = (OtherUserInfoFragment) current(main);
        waitFor(() -> list(profile).getAdapter().getItemCount() == 2);
        View head = list(profile).getChildAt(0);
        assertEquals("13800000002", text(head, R.id.tv_nickname));
        assertEquals("0.0", text(head, R.id.tv_total_km));
        assertEquals("river ride", text(list(profile).getChildAt(1), R.id.tv_content));

        click(list(profile).getChildAt(1).findViewById(R.id.img_more));
        MyDynamicFragment posts = (MyDynamicFragment) current(main);
        waitFor(() -> list(posts).getAdapter().getItemCount() == 2);
        assertEquals("river ride", text(list(posts).getChildAt(1), R.id.tv_content));
        click(list(posts).getChildAt(1).findViewById(R.id.ly_like));
        waitFor(() -> text(list(posts).getChildAt(1), R.id.tv_like).equals("1"));
        assertTrue(call(main, 406, false, "1", "1").isSuccess());
    }

    /** Opens Home › Dynamic › Articles and waits for the catalogue's two articles under the banner. */
    private CommunityArticleFragment articles() {
        main = loginAs("13800000001", "secret1");
        click(tab(1, "动态").getView().findViewById(R.id.tv_article));
        CommunityArticleFragment articles = (CommunityArticleFragment) page(CommunityArticleFragment.class);
        waitFor(() -> list(articles).getAdapter().getItemCount() == 3);
        return articles;
    }

    private static void assertShared(android.app.Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent chooser = nextStarted(activity);
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("article_share.html?id=1"));
    }

    @Test
    public void articlesLikeAndShare() {
        CommunityArticleFragment articles = articles();
        View row = list(articles).getChildAt(1);
        assertEquals("Warm up before you ride", text(row, R.id.tv_title));
        click(row.findViewById(R.id.ly_like));
        waitFor(() -> text(list(articles).getChildAt(1), R.id.tv_like).equals("1"));
        click(list(articles).getChildAt(1).findViewById(R.id.tv_commentname));
        assertShared(main);
    }

    @Test
    public void articleDetailTakesCommentsAndCountsReads() {
        CommunityArticleFragment articles = articles();
        click(list(articles).getChildAt(1));
        ArticleDetailFragment detail = (ArticleDetailFragment) current(main);
        ((TextView) detail.getView().findViewById(R.id.edit_input)).setText("useful tip");
        click(detail.getView().findViewById(R.id.ly_send));
        waitFor(() -> list(detail).getAdapter().getItemCount() == 2);
        View row = list(detail).getChildAt(1);
        assertEquals("useful tip", text(row, R.id.tv_content));
        assertEquals("13800000001", text(row, R.id.tv_nickname));
        BaseResponse<List<DynamicOld>> all = (BaseResponse<List<DynamicOld>>) call(main, 84, false, "1", "10", "", "", "4");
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
        assertEquals(page, viewPager.getCurrentItem());
        assertEquals(pages, viewPager.getAdapter().getCount());
        click(viewPager.getChildAt(0));
        assertTrue(!(current(main) instanceof CheckImgFragment));
    }

    @Test
    public void imagePagerOpensAtTheTappedPicture() {
        main = loginAs("13800000001", "secret1");
        register(main, "13800000002", "secret2");
        assertTrue(call(main, 401, true, "2", "two views", ",", "", "/img/teal.png@40@30,/img/amber.png@40@30", "", "", "1", "1.0").isSuccess());
        tab(1, "动态");
        DynamicFragment feed = (DynamicFragment) page(DynamicFragment.class);
        waitFor(() -> list(feed).getAdapter().getItemCount() == 1);
        assertPagerOpensAt(list(feed).getChildAt(0).findViewById(R.id.image_view2), 1, 2);

        click(list(feed).getChildAt(0));
        DynamicDetailFragment detail = (DynamicDetailFragment) current(main);
        waitFor(() -> list(detail).getAdapter().getItemCount() == 1);
        assertPagerOpensAt(list(detail).getChildAt(0).findViewById(R.id.image_view2), 1, 2);

        click(detail.getView().findViewById(R.id.img_head));
        OtherUserInfoFragment profile = (OtherUserInfoFragment) current(main);
        waitFor(() -> list(profile).getAdapter().getItemCount() == 2);
        assertPagerOpensAt(list(profile).getChildAt(1).findViewById(R.id.img1), 0, 2);

        click(list(profile).getChildAt(1).findViewById(R.id.img_more));
        MyDynamicFragment posts = (MyDynamicFragment) current(main);
        waitFor(() -> list(posts).getAdapter().getItemCount() == 2);
        assertPagerOpensAt(list(posts).getChildAt(1).findViewById(R.id.img_one), 0, 2);
    }
}
