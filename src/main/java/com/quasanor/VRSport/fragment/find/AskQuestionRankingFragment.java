/*
 * Shows the current user's question-answering ranking header above a paged leaderboard.
 * refreshTitle fills the header from saved preferences and calls requestRanking, which resets
 * paging and asks for page 1; a pull on the swipe layout does the same. Each 126 response updates
 * the user's own totals, appends entries to rankingList and advances page. ScrollListener asks for
 * the next page when scrolling stops near the bottom, and hasMore keeps it from firing again until
 * a response adds items.
 */
package com.quasanor.VRSport.fragment.find;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.find.AskquetionRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.AskInfoRankingInfo;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答排行榜
 */
public class AskQuestionRankingFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backButton;
    /**
     * 排行列表
     */
    private List<AskInfoRankingInfo> rankingList = new ArrayList<>();
    private SharedPreferences prefs;
    private LinearLayoutManager layoutManager;
    private AskquetionRankingAdapter adapter;
    /**
     * Number of pages loaded so far: 0 after a reset and 1 after the first response, and the next
     * scroll request asks for page + 1.
     */
    private int page;
    /**
     * True only after a response brought at least one entry and before the next page is requested;
     * it is cleared before every request.
     */
    private boolean hasMore;
    private BaseApplication application;
    private ImageView headImage;
    private TextView nameText;
    /**
     * Set by requestRanking so that the 126 response stops the swipe spinner.
     */
    private boolean isRefreshing;
    private SwipeRefreshLayout refreshLayout;
    private TextView askCountText;
    private TextView incomeText;
    private TextView rankText;
    private ImageView sexImage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_askquestion_ranking;
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        backButton = (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(this);
        application = (BaseApplication) activity.getApplication();
        headImage = (ImageView) findView(R.id.img_head);
        rankText = (TextView) findView(R.id.tv_ranking_number);
        askCountText = (TextView) findView(R.id.tv_askquestion_size);
        incomeText = (TextView) findView(R.id.tv_growth_incomeTotal);
        nameText = (TextView) findView(R.id.tv_name);
        sexImage = (ImageView) findView(R.id.iv_sex);
        prefs = getDefaultPrefs();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AskquetionRankingAdapter(activity, rankingList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 0));
        recyclerView.addOnScrollListener(new AskQuestionRankingFragment.ScrollListener());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestRanking();
            }
        });

    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Context.getDrawable(int) below exists from API 21; the annotation silences the lint warning
     * rather than adding a version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void refreshTitle() {
        // The head image path from preferences is appended to the server base address; missing
        // preference values fall back to empty strings.
        activity.loadImage("http://www.sportapp.example/vrbicycle" + prefs.getString("headUrl", ""), headImage);
        nameText.setText(prefs.getString("nickname", ""));
        // A sex value of 1 selects the male tag and 2 the female tag; any other value leaves the
        // tag image as it was.
        if (prefs.getString("sex", "").equals("1")) {
            sexImage.setBackground(activity.getDrawable(R.drawable.ranking_tag_male));
        } else if (prefs.getString("sex", "").equals("2")) {
            sexImage.setBackground(activity.getDrawable(R.drawable.ranking_tag_female));
        }

        requestRanking();

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            activity.goBack();
        }
    }


    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 126: {
                BaseResponse response = (BaseResponse) msg.obj;
                // The user's own totals arrive alongside the list; when they are absent the header
                // texts keep their previous values.
                AskInfoRankingInfo ranking = response.getAskOwner();
                if (ranking != null) {
                    askCountText.setText(ranking.getTotal() + getString(R.string.question));
                    incomeText.setText(getString(R.string.growth) + ":+" + ranking.getIncomeTotal());
                    rankText.setText(ranking.getRank() + "");
                }
                // Entries are appended, not replaced, so earlier pages stay above. An empty list
                // leaves hasMore false but still advances page, while a null list changes neither.
                List<AskInfoRankingInfo> temp = (List<AskInfoRankingInfo>) response.getMsg();
                if (temp != null) {
                    for (AskInfoRankingInfo item : temp) {
                        rankingList.add(item);
                        adapter.notifyDataSetChanged();
                        hasMore = true;
                    }
                    page++;
                }
                // Turns off the pull-to-refresh spinner.
                if (isRefreshing) {
                    refreshLayout.setRefreshing(false);

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取答题排行
     */
    private void requestRanking() {
        // Resets paging before asking for the first page: page 0, no next page pending, and the
        // list emptied and redrawn so old rows disappear at once.
        isRefreshing = true;
        hasMore = false;
        page = 0;
        rankingList.clear();
        adapter.notifyDataSetChanged();
        List<Object> params = new ArrayList<>();
        params.add(application.getCurrentUserId());
        // Page number 1 with a page size of 10.
        params.add(1);
        params.add("10");
        requestDefault(126, params);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the latest scroll, so an idle event after an upward scroll does not load
         * more.
         */
        boolean isScrollingDown = false;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The threshold sits four items before the end: with 10 rows loaded, count is 6,
                // so the next page loads once position 6 or later is visible.
                int count = layoutManager.getItemCount() - 4;
                // Fires only when a downward scroll comes to rest.
                if (isScrollingDown && lastVisibleItem >= count) {
                    if (hasMore) {
                        // Cleared first so that further idle events do not request the same page
                        // again before the response arrives.
                        hasMore = false;
                        List<Object> params = new ArrayList<>();
                        params.add(application.getCurrentUserId());
                        // After the first response page is 1, so this asks for page 2.
                        params.add(String.valueOf(page + 1));
                        params.add("10");
                        requestDefault(126, params);
                    }

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of zero keeps the previous direction.
            if (dy > 0) {
                isScrollingDown = true;

            } else if (dy < 0) {
                isScrollingDown = false;
            }

        }
    }
}
