/*
 * Shows the sign-in leaderboard, with the user's own rank and total in a header above a paged list
 * fetched ten entries at a time. refreshTitle fills the header from preferences and calls
 * refreshRanking, which empties the list and asks for page 1 with request 123. Pull-to-refresh
 * calls refreshRanking the same way. Each 123 result appends its entries to rankingList, which the
 * adapter reads directly, and advances page. ScrollListener asks for page + 1 when the user stops
 * scrolling down near the end, and canLoadMore blocks further page requests until a result with
 * entries arrives.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.SignRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.httpbean.SignlistInfo;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SignRankingFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout backLayout;
    private BaseApplication app;
    private LinearLayoutManager layoutManager;
    private SignRankingAdapter adapter;
    private ImageView headImage,sexImage;
    private TextView totalSignView,rankingNumberView,nameView;
    private SharedPreferences preferences;
    private SwipeRefreshLayout refreshLayout;
    /**
     * canLoadMore becomes true only when a result contains at least one entry. isRefreshing is set
     * by refreshRanking; while it is true, each 123 result stops the spinner.
     */
    private boolean canLoadMore, isRefreshing;
    /**
     * Counts results received since the last refresh; the next page requested is page + 1.
     */
    private int page;

    /**
     * The adapter reads this same list, so every add or clear must be followed by
     * notifyDataSetChanged.
     */
    private List<SignlistInfo> rankingList = new ArrayList<SignlistInfo>();
    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        backLayout = (RelativeLayout) findView(R.id.rl_back);
        backLayout.setOnClickListener(this);
        app = (BaseApplication) activity.getApplication();
        headImage = (ImageView) findView(R.id.img_head);
        rankingNumberView = (TextView) findView(R.id.tv_ranking_number);
        totalSignView = (TextView) findView(R.id.tv_sign_total);
        nameView = (TextView) findView(R.id.tv_name);
        sexImage = (ImageView) findView(R.id.iv_sex);
        preferences = getDefaultPrefs();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SignRankingAdapter(activity, rankingList);
        recyclerView.setAdapter(adapter);
        // 设置Item边距
        recyclerView.addItemDecoration(new SpaceItemDecoration(10,0));
        recyclerView.addOnScrollListener(new ScrollListener());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        // 设置刷新圈的颜色
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        // 设置刷新圈背景
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRanking();
            }
        });
    }

    /**
     * 刷新排行榜
     */
    private void refreshRanking() {
        isRefreshing = true;
        // Stops scroll paging until the first page is back, so a stale page number can't be
        // requested during the refresh.
        canLoadMore = false;
        page = 0;
        rankingList.clear();
        // Clears the list and notifies at once, so the list shows empty while the request is
        // pending.
        adapter.notifyDataSetChanged();
        List<Object> list = new ArrayList<Object>();
        // Arguments are positional: user id, page and page size. A refresh sends page 1 as an
        // Integer, while scroll paging sends a String.
        list.add(app.getCurrentUserId());
        list.add(1);
        list.add("10");
        requestDefault(123, list);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 123:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                // The user's own row comes apart from the list, and the header changes only when
                // it is present.
                SignlistInfo ownerRanking = baseResponse.getCheckOwner();
                if (ownerRanking != null) {
                    totalSignView.setText(ownerRanking.getTotal() + getString(R.string.day));
                    rankingNumberView.setText(ownerRanking.getRank());
                }
                List<SignlistInfo> signlistInfos = (List<SignlistInfo>) baseResponse.getMsg();
                if (signlistInfos != null) {
                    // Notifies after each entry. canLoadMore turns true only if at least one entry
                    // arrived, so an empty page ends paging until the next refresh.
                    for (SignlistInfo ranking : signlistInfos) {
                        rankingList.add(ranking);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                    // Counts any non-null result, even an empty one. After a refresh, page goes
                    // from 0 to 1, so the first scroll load asks for page 2.
                    page++;
                }
                if (isRefreshing){
                    refreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_ranking;
    }

    /**
     * Context.getDrawable(int), used below, needs API 21, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void refreshTitle() {
        activity.loadImage("http://images.example/app" + preferences.getString("headUrl", ""), headImage);
        nameView.setText(preferences.getString("nickname",""));
        // "1" shows the male tag and "2" the female tag; any other value leaves the background
        // unchanged.
        if(preferences.getString("sex","").equals("1")){
            sexImage.setBackground(this.activity.getDrawable(R.drawable.ranking_tag_male));
        }else if(preferences.getString("sex","").equals("2")){
            sexImage.setBackground(this.activity.getDrawable(R.drawable.ranking_tag_female));
        }
        refreshRanking();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                activity.goBack();
                break;
        }
    }

    /**
     * onScrolled records the last direction, and onScrollStateChanged checks for the end of the
     * list once scrolling settles.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        // true就往下 false往上
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 当最后一个view可见时加载更多
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                if (scrollingDown) {
                    // Loads when the last visible item is within four of the end. For example,
                    // with 10 items (positions 0 to 9), the threshold is 6, so a last visible
                    // position of 6 or more triggers a load.
                    if (lastVisibleItem >= totalItemCount - 4 && canLoadMore) {
                        // Cleared before sending, so further idle events can't send the same page
                        // again.
                        canLoadMore = false;
                        List<Object> list = new ArrayList<Object>();
                        list.add(app.getCurrentUserId());
                        // Sent as a String, for example page 1 gives "2".
                        list.add(String.valueOf(page + 1));
                        list.add("10");
                        requestDefault(123, list);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A zero dy keeps the previous direction.
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            } else {
                return;
            }
        }
    }
}
