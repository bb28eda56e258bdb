/*
 * Shows a paged ranking list for one group and lets the user switch it between day, week, month
 * and total periods. refreshTitle takes the group from the fragment arguments and, like a tab tap
 * or a pull-to-refresh, goes through refresh(), which empties the list and requests page 1.
 * RankingScrollListener asks for the next page when the list settles near its end. Each request is
 * sent as message 371 stamped with ++loads, and onMessageReceived and onErrorMessage act only on
 * the reply that carries the latest stamp, appending rows and clearing the loading flag and
 * spinner. groupInfo must be set before any request is built.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.group.GroupRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.RankingInfo;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupRankingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tab codes. periodName and updateTabs turn them into the query's period word and into the tab
     * views, and treat any value outside 1 to 3 as total.
     */
    private final byte dayType = 1;
    private final byte weekType = 2;
    private final byte monthType = 3;
    private final byte totalType = 4;
    /**
     * rankingType is the tab whose data is shown. previousType is the tab still styled as
     * selected; updateTabs reads it to unhighlight that tab, and it is moved to rankingType only
     * after the switch.
     */
    private byte rankingType;
    private byte previousType;
    private GroupInfo groupInfo;
    /**
     * Today's date as yyyy-MM-dd, taken once in initViews and sent with every request, so a
     * fragment kept open past midnight still queries the earlier day.
     */
    private String date;

    private TextView dayText, weekText, monthText, totalText;
    private View dayTagView, weekTagView, monthTagView, totalTagView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Number of pages appended since the last refresh. The next page request asks for page + 1, so
     * after two non-empty replies it asks for "3".
     */
    private int page;
    /**
     * Blocks a second page request while one is pending. Both 371 handlers clear it on the latest
     * request's reply.
     */
    private boolean loading;
    /** Counts 371 requests; a reply stamped with an older count is stale and is dropped. */
    private int loads;
    private ArrayList<RankingInfo> rankings = new ArrayList<>();
    private GroupRankingAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BaseApplication application;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_ranking;
    }

    @Override
    public String getTitle() {
        return getString(R.string.ranking_list);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    protected void onErrorMessage(Message message) {
        if(message.what == 371) {
            // A reply whose stamp differs from loads belongs to a request that a refresh or tab
            // switch has replaced, so it must not clear the newer request's flag or spinner.
            if (((BaseResponse) message.obj).getTimestamp() != loads) return;
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        if(message.what == 371) {
            BaseResponse response = (BaseResponse) message.obj;
            if (response.getTimestamp() != loads) return;
            List<RankingInfo> infoList = (List<RankingInfo>) response.getMsg();
            // An empty or null page leaves page unchanged, so the next scroll to the end asks for
            // the same page number again.
            if(infoList != null && infoList.size() > 0) {
                page ++;
                rankings.addAll(infoList);
                adapter.notifyDataSetChanged();
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        dayText = (TextView) findView(R.id.tv_ranking_day);
        weekText = (TextView) findView(R.id.tv_ranking_week);
        monthText = (TextView) findView(R.id.tv_ranking_month);
        totalText = (TextView) findView(R.id.tv_ranking_total);

        dayTagView = findView(R.id.view_tag_day);
        weekTagView = findView(R.id.view_tag_week);
        monthTagView = findView(R.id.view_tag_month);
        totalTagView = findView(R.id.view_tag_total);

        dayText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        totalText.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupRankingAdapter(activity, rankings);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RankingScrollListener());

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Both start on the week tab; refreshTitle applies this again and starts the first load
        // once the group arrives.
        previousType = weekType;
        rankingType = weekType;
        date = DateUtil.formatCurrentTime("yyyy-MM-dd");
        application = (BaseApplication) getApp();
    }

    /**
     * Starts the list over. page and the rows are reset before the request so the reply is
     * appended to an empty list, and loading is set so the scroll listener cannot send a page-2
     * request before page 1 is back. The fresh stamp from ++loads makes any older reply still in
     * flight be dropped.
     */
    private void refresh() {
        page = 0;
        loading = true;
        rankings.clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);

        // Parameters in order: user id, date, period word, page "1", page size "10", the group's
        // sport type, 1 when that type is 0 and 2 otherwise, and the group id. The scroll listener
        // builds the same list with only the page number changed.
        List<Object> params = new ArrayList<>(8);
        params.add(application.getCurrentUserId());
        params.add(date);
        params.add(periodName(rankingType));
        params.add("1");
        params.add("10");
        params.add(groupInfo.getGroupSportType());
        params.add(groupInfo.getGroupSportType() == 0 ? 1 : 2);
        params.add(groupInfo.getGroupId());
        requestWithDelay(371, ++loads, params);
    }

    /**
     * Maps a tab code to the period word sent with the request; totalType and any unknown code
     * give "all".
     */
    private String periodName(byte type) {
        switch (type) {
            case dayType:
                return "day";
            case weekType:
                return "week";
            case monthType:
                return "month";
            default:
                return "all";
        }
    }

    /**
     * Reads the "groupInfo" argument and reloads only when it names a group id different from the
     * one held, so coming back for the same group keeps the list and tab as they were. A missing
     * argument changes nothing. A new group resets to the week tab and turns the adapter's step
     * mode on when the sport type is 0.
     */
    @Override
    public void refreshTitle() {
        GroupInfo info = (GroupInfo) getArgs().getParcelable("groupInfo");
        if(info == null) {
            return;
        }
        if(groupInfo != null) {
            if(groupInfo.getGroupId().equals(info.getGroupId())) {
                return;
            }
        }
        groupInfo = info;
        adapter.setStepMode(groupInfo.getGroupSportType() == 0);
        rankingType = weekType;
        updateTabs();
        refresh();
        // Set after updateTabs so that call can still unhighlight the tab that was selected
        // before.
        previousType = weekType;
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early without a reload, and an unknown
        // view id returns before any state changes.
        byte newRankingType = 0;
        switch (v.getId()) {
            case R.id.tv_ranking_day:
                if(rankingType == dayType) {
                    return;
                }
                newRankingType = dayType;
                break;
            case R.id.tv_ranking_week:
                if(rankingType == weekType) {
                    return;
                }
                newRankingType = weekType;
                break;
            case R.id.tv_ranking_month:
                if(rankingType == monthType) {
                    return;
                }
                newRankingType = monthType;
                break;
            case R.id.tv_ranking_total:
                if(rankingType == totalType) {
                    return;
                }
                newRankingType = totalType;
                break;
            default:
                return;
        }
        rankingType = newRankingType;
        updateTabs();
        refresh();
        previousType = rankingType;
    }

    /**
     * Restyles only two tabs: the one in previousType is greyed and loses its marker, then the one
     * in rankingType gets the theme colour and its marker. When the two are equal the tab ends up
     * selected, because the second switch runs last.
     */
    private void updateTabs() {
        // update previous tabs
        switch (previousType) {
            case dayType:
                dayText.setTextColor(0xff808080);
                dayTagView.setVisibility(View.INVISIBLE);
                break;
            case weekType:
                weekText.setTextColor(0xff808080);
                weekTagView.setVisibility(View.INVISIBLE);
                break;
            case monthType:
                monthText.setTextColor(0xff808080);
                monthTagView.setVisibility(View.INVISIBLE);
                break;
            default:
                totalText.setTextColor(0xff808080);
                totalTagView.setVisibility(View.INVISIBLE);

        }
        // update current tabs.
        switch (rankingType) {
            case dayType:
                dayText.setTextColor(getColor(R.color.theme_color));
                dayTagView.setVisibility(View.VISIBLE);
                break;
            case weekType:
                weekText.setTextColor(getColor(R.color.theme_color));
                weekTagView.setVisibility(View.VISIBLE);
                break;
            case monthType:
                monthText.setTextColor(getColor(R.color.theme_color));
                monthTagView.setVisibility(View.VISIBLE);
                break;
            default:
                totalText.setTextColor(getColor(R.color.theme_color));
                totalTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the next page when scrolling stops near the end of the list after a downward scroll.
     */
    private class RankingScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the last non-zero vertical scroll.
         */
        boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // firstPos holds the last visible adapter position and lastPos the item count.
                // With 10 rows, a last visible position of 6 meets 6 >= 10 - 4 and triggers a
                // load.
                int firstPos = layoutManager.findLastVisibleItemPosition();
                int lastPos = layoutManager.getItemCount();
                if (scrolledDown && (firstPos >= lastPos - 4)) {
                    // loading is set before sending, so further idle events during the request do
                    // nothing; the reply handlers clear it.
                    if(!loading) {
                        loading = true;
                        List<Object> params = new ArrayList<>(8);
                        params.add(application.getCurrentUserId());
                        params.add(date);
                        params.add(periodName(rankingType));
                        params.add(String.valueOf(page + 1));
                        params.add("10");
                        params.add(groupInfo.getGroupSportType());
                        params.add(groupInfo.getGroupSportType() == 0 ? 1 : 2);
                        params.add(groupInfo.getGroupId());
                        requestWithDelay(371, ++loads, params);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            boolean down = false;
            if (dy > 0) {
                // scroll down
                down = true;
            } else if (dy < 0) {
                // scroll up
                down = false;
            } else {
                // A dy of 0 returns here so the previous direction is kept.
                return;
            }
            scrolledDown = down;
        }
    }
}
