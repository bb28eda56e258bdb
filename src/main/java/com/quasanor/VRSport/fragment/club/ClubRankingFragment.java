/*
 * Shows a club leaderboard with two modes, chosen by walking and riding buttons inside the
 * adapter: rankType 1 with steps shown and rankType 2 without. Each request 189 sends the current
 * user id, club id, rankType, a page number and "10". getUserMsg entries of the reply build up
 * allRankings as the adapter's head data, and getMsg entries are added to rankingList as rows.
 * Paging works through shared state: pageIndex counts pages received, canLoadMore gates the scroll
 * listener, and every reset clears both lists and sets pageIndex to 0 before asking for page "1".
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubRankingInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部数据排行榜
 */
public class ClubRankingFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;

    /**
     * Number of pages received since the last reset. The next request asks for pageIndex+1.
     */
    private int pageIndex;
    private LinearLayoutManager layoutManager;

    /**
     * rankingList is the list the adapter shows as rows. allRankings collects the getUserMsg
     * entries that are given to the adapter as head data.
     */
    private List<ClubRankingInfo> rankingList = new ArrayList<>();
    private List<ClubRankingInfo> allRankings = new ArrayList<>();
    private ClubRankingAdapter adapter;
    private boolean canLoadMore;
    private boolean refreshing;

    /**
     * Empty until refreshTitle reads the "clubId" argument. Pull-to-refresh and refreshTitle send
     * nothing while it is blank.
     */
    public String clubId = "";
    /**
     * 1 after the walking button and 2 after the riding button. It is sent as the third value and
     * kept across refreshes and paging.
     */
    private int rankType =1;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back,null);
        pageIndex = 0;
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubRankingAdapter(activity, rankingList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ClubRankingScrollListener());

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions are one ahead of rankingList indices here, so position 1 opens
                // the user of the first entry.
                ClubRankingInfo clubRankingInfo = rankingList.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("targetId", clubRankingInfo.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });

        adapter.setOnWalkingClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Walking mode: resets paging and both lists, turns on the steps column and asks
                // for page "1" with rankType 1.
                pageIndex=0;
                adapter.showSteps=true;
                rankingList.clear();
                allRankings.clear();
                rankType=1;
                canLoadMore = false;
                List<Object> list=new ArrayList<>();
                list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                list.add(clubId);
                list.add(rankType);
                list.add("1");
                list.add("10");
                requestDefault(189, list);
            }
        });

        adapter.setOnRidingClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pageIndex=0;
                // Riding mode: the same reset as walking, but with the steps column off and
                // rankType 2.
                adapter.showSteps=false;
                rankingList.clear();
                allRankings.clear();
                rankType=2;
                canLoadMore = false;
                List<Object> list=new ArrayList<>();
                list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                list.add(clubId);
                list.add(rankType);
                list.add("1");
                list.add("10");
                requestDefault(189, list);
            }
        });

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rankingList.clear();
                allRankings.clear();
                pageIndex=0;
                refreshing = true;
                canLoadMore = false;
                // With a blank clubId, this only clears the lists and flags. No request is sent.
                if (!DateUtil2.isBlank(clubId)) {
                    List<Object> list=new ArrayList<>();
                    list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                    list.add(clubId);
                    list.add(rankType);
                    list.add("1");
                    list.add("10");
                    requestDefault(189, list);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_article;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFfafafa;
    }

    @Override
    public void refreshTitle() {
        // A blank or missing "clubId" leaves the current lists and paging state untouched.
        clubId = getArgs().getString("clubId");
        if(!DateUtil2.isBlank(clubId)){
            pageIndex=0;
            canLoadMore = false;
            rankingList.clear();
            allRankings.clear();
            List<Object> list=new ArrayList<>();
            list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
            list.add(clubId);
            list.add(rankType);
            list.add("1");
            list.add("10");
            requestDefault(189, list);
        }
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 189:{
                BaseResponse baseResponse= (BaseResponse) msg.obj;
                if(baseResponse!=null){
                    // Each head entry is added to allRankings and handed to the adapter again.
                    // Because allRankings is cleared only on reset, the head data grows with every
                    // page received.
                    List<ClubRankingInfo> idata= (List<ClubRankingInfo>) baseResponse.getUserMsg();
                    for (ClubRankingInfo rankingInfo:idata){
                        allRankings.add(rankingInfo);
                        adapter.setHeadData(allRankings);
                    }
                    List<ClubRankingInfo> mList= (List<ClubRankingInfo>) baseResponse.getMsg();
                    // As with the head list, canLoadMore becomes true only if this page has at
                    // least one row, while pageIndex goes up even for an empty page.
                    for (ClubRankingInfo rankingInfo:mList){
                        rankingList.add(rankingInfo);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                    pageIndex++;
                }
                if(refreshing){
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what){
            case 189:{
                // pageIndex is not increased on failure, so the next scroll trigger asks for the
                // same page again.
                canLoadMore = true;
                if(refreshing){
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.club_ranking);
    }

    /**
     * Same trigger as the member list: the scroll must stop after a downward move, with the last
     * visible position at itemCount - 4 or beyond. For example, 11 positions gives 7.
     */
    private class ClubRankingScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if (scrollingDown) {
                    if (lastPosition >= itemCount - 4) {
                        if (canLoadMore) {
                            // Cleared before sending, so repeated idle events do not request the
                            // same page twice.
                            canLoadMore = false;
                            List<Object> list=new ArrayList<>();
                            list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                            list.add(clubId);
                            list.add(rankType);
                            // The first page was requested as "1" and pageIndex is 1 after it
                            // arrives, so this asks for "2".
                            list.add(String.valueOf(pageIndex+1));
                            list.add("10");
                            requestDefault(189, list);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }
        }
    }
}
