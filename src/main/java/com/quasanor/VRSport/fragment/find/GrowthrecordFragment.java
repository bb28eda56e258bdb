/*
 * Shows the current user's growth record: avatar, nickname and level name read from shared
 * preferences, a level progress bar whose marker and label are placed along the screen width, and
 * a paged list of record entries. refreshTitle fills the header, places the marker and calls
 * loadRecords, which clears the list and asks for page 1 under request code 132. onMessageReceived
 * appends each returned page and counts it in pageIndex. ScrollListener asks for the next page
 * once the user has scrolled down near the end. pageIndex, hasMore and refreshing are shared by
 * these paths and by the pull-to-refresh handler.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.find.GrowthRecordAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.GrowthRecordInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录界面
 *
 */
public class GrowthrecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Its max and progress come from the prefs keys countGrowth and currentGrowth in
     * updateLevelProgress.
     */
    private ProgressBar levelProgress;
    private ImageView headImage;
    private TextView nicknameText, levelLeftText, levelRightText;
    /**
     * Only one of the two is visible at a time: the left one while growth is at most about half of
     * the total, the right one otherwise.
     */
    private LinearLayout progressLeft, progressRight;
    /**
     * A marker shifted right in proportion to current growth.
     */
    private View progressView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BaseApplication app;
    private GrowthRecordAdapter recordAdapter;
    /**
     * A backing list shared with the adapter, so each change to it is followed by
     * notifyDataSetChanged.
     */
    private List<GrowthRecordInfo> records = new ArrayList<>();
    private SwipeRefreshLayout swipeLayout;
    private SharedPreferences prefs;

    /**
     * refreshing is set by pull-to-refresh so that the reply stops the spinner; hasMore gates the
     * scroll loader, becomes true after any reply with at least one entry, and is cleared whenever
     * a next-page request goes out.
     */
    private boolean refreshing, hasMore;
    /**
     * Counts the non-empty pages received since the last loadRecords; the scroll loader asks for
     * page pageIndex + 1.
     */
    private int pageIndex;

    /**
     * 加载成长记录
     */
    private void loadRecords() {
        // The list and page count are reset so the replies rebuild from page one, and the adapter
        // is notified so stale rows vanish at once.
        records.clear();
        pageIndex = 0;
        recordAdapter.notifyDataSetChanged();
        List<Object> params = new ArrayList<>();
        params.add(app.getCurrentUserId());
        // Page 1 is sent as an Integer here, while the scroll loader sends page numbers as
        // Strings; the page size is "10" in both.
        params.add(1);
        params.add("10");
        requestDefault(132, params);
    }

    private void updateLevelProgress() {
        // Missing keys fall back to 0 growth out of 100.
        int currengGrow = prefs.getInt("currentGrowth", 0);
        int countGrow = prefs.getInt("countGrowth", 100);
        levelProgress.setMax(countGrow);
        levelProgress.setProgress(currengGrow);
        // The screen width in pixels serves as the length of the track.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = dm.widthPixels;
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        // Integer math runs left to right: on a 1080 px screen with 30 of 100, 1080*30/100 = 324,
        // then 324*80/100 = 259 px.
        viewParams.setMargins(params.width * currengGrow / countGrow * 80 / 100, 0, 0, 0);
        progressView.setLayoutParams(viewParams);
        // no growth yet counts as being in the left half
        int dirry = currengGrow > 0 ? countGrow / currengGrow : 2;
        // dirry is the total divided by growth in integer division, so 2 or more means growth is
        // at most half: 30 of 100 gives 3 (left label), 60 of 100 gives 1 (right label).
        if (dirry >= 2) {
            progressLeft.setVisibility(View.VISIBLE);
            progressRight.setVisibility(View.GONE);
            RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) progressLeft.getLayoutParams();
            // The same share scaled by 74%: 324*74/100 = 239 px from the left.
            leftLP.setMargins(params.width * currengGrow / countGrow * 74 / 100, 0, 0, 0);
            progressLeft.setLayoutParams(leftLP);
        }
        if (dirry < 2) {
            progressLeft.setVisibility(View.GONE);
            progressRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) progressRight.getLayoutParams();
            // The right label is offset from the right edge by the remaining share: with 60 of 100
            // on 1080 px, (1080-648)*74/100 = 319 px.
            rightLP.setMargins(0, 0, (params.width - params.width * currengGrow / countGrow) * 74 / 100, 0);
            progressRight.setLayoutParams(rightLP);
        }
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        app = (BaseApplication) activity.getApplication();
        prefs = getDefaultPrefs();
        levelProgress = (ProgressBar) findView(R.id.progress_bar_level);
        headImage = (ImageView) findView(R.id.img_headview);
        nicknameText = (TextView) findView(R.id.tv_nickname);
        progressView = findView(R.id.view_progress);
        levelLeftText = (TextView) findView(R.id.tv_levelname_left);
        levelRightText = (TextView) findView(R.id.tv_levelname_right);
        progressLeft = (LinearLayout) findView(R.id.ll_progress_left);
        progressRight = (LinearLayout) findView(R.id.ll_progress_right);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new ScrollListener());
        recordAdapter = new GrowthRecordAdapter(activity, records);
        recyclerView.setAdapter(recordAdapter);
        swipeLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeLayout.setColorSchemeResources(R.color.theme_color);
        swipeLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload happens only when a longitude string is stored; without one, the prefs
                // default "null" matches and the spinner is stopped at once.
                if (!prefs.getString("longitude", "null").equals("null")) {
                    pageIndex = 0;
                    refreshing = true;
                    // Clearing hasMore keeps the scroll loader idle until the reload reply
                    // arrives.
                    hasMore = false;
                    loadRecords();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.growth_record);
    }

    @Override
    public void onMessageReceived(Message msg) {
        if (msg.what == 132) {
            BaseResponse<List<GrowthRecordInfo>> base = (BaseResponse<List<GrowthRecordInfo>>) msg.obj;
            List<GrowthRecordInfo> lists = base.getMsg();
            // A missing or empty page leaves hasMore and pageIndex unchanged; a page with entries
            // re-enables the scroll loader.
            if (lists != null && lists.size() > 0) {
                for (GrowthRecordInfo info : lists) {
                    records.add(info);
                    recordAdapter.notifyDataSetChanged();
                    hasMore = true;
                }
                // Counted once per non-empty reply: after the first page from loadRecords,
                // pageIndex is 1 and the next scroll asks for "2".
                pageIndex++;
            }
            if (refreshing) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_growth_record;

    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // Each value defaults to empty, and a blank value leaves the matching view as it was.
        String headUrl = prefs.getString("headUrl", "");
        String levelName = prefs.getString("levelName", "");
        String nickname = prefs.getString("nickname", "");
        if (!DateUtil2.isBlank(headUrl)) {
            activity.loadImage("http://www.sport-host.example/vrbicycle" + headUrl, headImage);
        }
        if (!DateUtil2.isBlank(nickname)) {
            nicknameText.setText(nickname);
        }
        if (!DateUtil2.isBlank(levelName)) {
            levelLeftText.setText(levelName);
            levelRightText.setText(levelName);
        }
        // The progress bar is drawn from prefs before the records request goes out.
        updateLevelProgress();
        loadRecords();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only a default case, so any view routed here is ignored.
        switch (viewId) {
            default:
                break;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * True after the last scroll moved the content with a positive dy, false after a negative
         * one, and unchanged by a dy of 0.
         */
        boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastIndex = layoutManager.findLastVisibleItemPosition();
                int index = layoutManager.getItemCount();
                // Loads when scrolling stops after moving down and the last visible row is within
                // four of the end: with 10 items, a last visible position of 6 meets 6 >= 10 - 4.
                if (scrolledDown && (lastIndex >= index - 4 && hasMore)) {
                    // Cleared before the request, so further idle events send nothing until a
                    // reply with entries sets it again.
                    hasMore = false;
                    List<Object> params = new ArrayList<>(4);
                    params.add(app.getCurrentUserId());
                    params.add(String.valueOf(pageIndex + 1));
                    params.add("10");
                    requestDefault(132, params);
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrolledDown = true;
            } else if (dy < 0) {
                scrolledDown = false;
            }
        }
    }
}
