/*
 * Lists all clubs in a paged, pull-to-refresh list next to the user's own clubs. Each reload sends
 * request 163 for the user's clubs into myClubs and request 164 for page one of all clubs into
 * clubs, and both lists feed the adapter. The scroll listener asks for page + 1 of 164 once the
 * user stops near the end and sets pageRequestPending. A swipe refresh arriving during that page
 * request is held in refreshPending, and runHeldRefresh replays it when the page's reply or error
 * comes back, dropping that page.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.CommunityClubAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommunityClubFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayoutManager layoutManager;
    private CommunityClubAdapter adapter;

    /**
     * Both lists are passed to the adapter at creation and changed in place: clubs holds the paged
     * 164 results and myClubs the 163 results.
     */
    private List<ClubInfo> clubs = new ArrayList<ClubInfo>();
    private List<ClubInfo> myClubs = new ArrayList<>();

    private SharedPreferences prefs;
    /**
     * Opens the next page load; set by a 164 reply with at least one club or by a 163 or 164
     * error, and cleared before each page request.
     */
    private boolean hasMore;
    private int page;
    private boolean refreshing;
    /**
     * True from a scroll-triggered 164 request until its reply or error passes through
     * runHeldRefresh.
     */
    private boolean pageRequestPending;
    /**
     * Set when a swipe refresh arrives during that page request, so the refresh runs after the
     * page returns instead of having the page's rows appended to a freshly cleared list.
     */
    private boolean refreshPending;
    /**
     * Kept so runHeldRefresh can rerun the same refresh code later.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    private String longitude;
    private String latitude;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityClubAdapter(activity, clubs, myClubs);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new CommunityClubScrollListener());
        // Row position minus one indexes clubs, so row 0 is not taken from clubs; the detail
        // screen gets the club with isjoin false and isnew 1.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubinfo", clubs.get(position - 1));
                bundle.putBoolean("isjoin", false);
                bundle.putInt("isnew", 1);
                activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
            }
        });

        prefs = getDefaultPrefs();
        longitude = prefs.getString("longitude", "");
        latitude = prefs.getString("latitude", "");
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //刷新
                if (pageRequestPending) {
                    // A page request is in flight: note the refresh and return without clearing
                    // anything; runHeldRefresh replays this listener later.
                    refreshPending = true;
                    return;
                }
                clubs.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                hasMore = false;

                // Both requests go out together, and each reply stops the spinner, so whichever
                // arrives first hides it.
                myClubs.clear();
                List<Object> myParam = new ArrayList<Object>();
                myParam.add("");
                myParam.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                myParam.add("");
                myParam.add("1");
                myParam.add("10");
                myParam.add(longitude);
                myParam.add(latitude);
                requestDefault(163, myParam);

                List<Object> params = new ArrayList<Object>();
                params.add(longitude);
                params.add(latitude);
                // page was just reset to 0, so this asks for page 1.
                params.add(String.valueOf(page + 1));
                params.add("10");
                params.add("1");
                params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                requestDefault(164, params);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_article;
    }

    @Override
    public String getTitle() {
        return getString(R.string.club);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Sends the same two requests as a swipe refresh whenever the framework calls this, and sets
     * refreshing so both replies stop the spinner.
     */
    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // 请求网络数据
        page = 0;
        refreshing = true;
        hasMore = false;
        myClubs.clear();
        List<Object> myParam = new ArrayList<>();
        myParam.add("");
        myParam.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
        myParam.add("");
        myParam.add("1");
        myParam.add("10");
        myParam.add(longitude);
        myParam.add(latitude);
        requestDefault(163, myParam);

        clubs.clear();
        adapter.notifyDataSetChanged();
        List<Object> params = new ArrayList<Object>();
        params.add(longitude);
        params.add(latitude);
        params.add("1");
        params.add("10");
        params.add("1");
        params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
        requestDefault(164, params);
    }

    /**
     * Called for each 164 reply, which ends the page request. A refresh held back while that page
     * was loading runs now; true tells the caller to drop the page's reply.
     */
    private boolean runHeldRefresh() {
        boolean held = pageRequestPending && refreshPending;
        // Any 164 reply or error ends the pending page, so the flag drops whether or not a refresh
        // was held.
        pageRequestPending = false;
        if (held) {
            refreshPending = false;
            // Running the refresh now clears both lists and sends new 163 and 164 requests; the
            // reply being handled belongs to the old page, and the caller drops it.
            refreshListener.onRefresh();
        }
        return held;
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // Past runHeldRefresh, a page adds its clubs and opens hasMore only if it is
            // non-empty. page rises once per non-null reply, so after page 1 the next scroll asks
            // for page 2.
            case 164:
                if (runHeldRefresh()) {
                    break;
                }
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    List<ClubInfo> datas = (List<ClubInfo>) response.getMsg();
                    for (ClubInfo data : datas) {
                        clubs.add(data);
                        adapter.notifyDataSetChanged();
                        hasMore = true;
                    }
                    page++;
                }
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;
            // The user's clubs arrive in a single reply and are appended with no paging; page is
            // not touched.
            case 163:
                BaseResponse response1 = (BaseResponse) msg.obj;
                if (response1 != null) {
                    List<ClubInfo> datas = (List<ClubInfo>) response1.getMsg();
                    for (ClubInfo data : datas) {
                        myClubs.add(data);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 164:
                if (runHeldRefresh()) {
                    break;
                }
                // A failed page reopens loading, so an idle scroll retries page + 1, which was not
                // advanced.
                hasMore = true;
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;
            case 163:
                // A failed 163 request also reopens page loading and stops the spinner.
                hasMore = true;
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;
        }
    }

    /**
     * Loads the next page once scrolling stops near the end, only after a downward move and while
     * hasMore is open.
     */
    private class CommunityClubScrollListener extends RecyclerView.OnScrollListener {
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstPosition = layoutManager.findLastVisibleItemPosition();
                int lastPosition = layoutManager.getItemCount();
                if (isScrollingDown) {
                    // The last visible position is compared with the item count: with 14 items,
                    // stopping on position 10 loads more, since 10 >= 14 - 4.
                    if (firstPosition >= lastPosition - 4) {
                        if (hasMore) {
                            hasMore = false;
                            // Marks the page as in flight so a swipe refresh during it is
                            // deferred.
                            pageRequestPending = true;
                            // 请求数据

                            List<Object> params = new ArrayList<Object>();
                            params.add(longitude);
                            params.add(latitude);
                            params.add(String.valueOf(page + 1));
                            params.add("10");
                            params.add("1");
                            params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                            requestDefault(164, params);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Records the direction of the last non-zero vertical move; a zero dy keeps the
            // previous value.
            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            } else {
                return;
            }

        }
    }
}
