/*
 * Loads a ranking through request 32 and shows it as a list that pages in 10 rows at a time.
 * Changing the tab, changing the date range, the first refreshTitle and a pull-to-refresh all go
 * through requestRanking. It empties the list, resets page to 0 and bumps requests.
 * onMessageReceived drops any reply whose timestamp is not the latest count, then fills the user's
 * own rank row, appends the rows and advances page. loadMoreEnabled gates PagingScrollListener:
 * sending clears it, and a reply with rows or a failed request sets it again. refreshTitle uses
 * rankingAdapter and prefs, so it needs initViews to have run first.
 */
package com.quasanor.VRSport.fragment.find;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.find.FindRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.find.FindRankingInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;
import com.zyyoona7.lib.EasyPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking screen with km, calorie and time tabs, a day/week/total picker and paged results.
 * Rankings come back on request 32 and are handled in onMessageReceived, which also fills the current
 * user's own rank row.
 */
public class SportRankingFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout backLayout;
    private ImageView imgArrowUp;
    private ImageView imgArrowDown;
    private TextView dateTypeText;
    private LinearLayout dateTypeLayout;
    private SharedPreferences prefs;

    private ImageView headImage;
    private TextView nameText;
    private ImageView sexImage;
    private TextView timeTab;
    private TextView kmTab;
    private TextView calorieTab;
    private View leftView;
    private View rightView;
    private TextView rankNumberText;
    private TextView typeNameText;
    private TextView totalText;

    //当前类型,1:km , 2: 卡路里 ， 3：时间 ，
    private int rankingType;

    //时间类型 1日，2周，3总计
    private int dateType;

    /**
     * Rebuilt each time the picker opens, and held in a field so the item listeners can dismiss
     * it.
     */
    private EasyPopup datePopup;

    /**
     * Shared with FindRankingAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<FindRankingInfo> rankingList = new ArrayList<>();

    private BaseApplication app;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private FindRankingAdapter rankingAdapter;
    /**
     * Only PagingScrollListener reads this; while it is false, reaching the end of the list sends
     * nothing.
     */
    private boolean loadMoreEnabled;
    /**
     * Counts the non-null pages received since the last reset; the scroll request asks for page +
     * 1.
     */
    private int page;
    /**
     * While set, a reply or failure for the latest request 32 stops the swipe spinner.
     */
    private boolean refreshing;
    /**
     * Counts 32 requests; each is sent with its count as timestamp, and a reply with an older
     * count belongs to a type or range no longer shown and is dropped.
     */
    private int requests;


    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        backLayout = findView(R.id.rl_back);
        backLayout.setOnClickListener(this);
        imgArrowUp = findView(R.id.img_rigth);
        imgArrowDown = findView(R.id.img_xia);
        dateTypeText = findView(R.id.tv_date_type);
        dateTypeLayout = findView(R.id.ll_datetype);
        dateTypeLayout.setOnClickListener(this);


        // Supplies the current user id sent as the first request parameter.
        app = (BaseApplication)activity.getApplication();

        headImage = findView(R.id.img_head);
        nameText = findView(R.id.tv_name);
        sexImage = findView(R.id.iv_sex);

        timeTab = findView(R.id.tv_ranking_time);
        timeTab.setOnClickListener(this);
        kmTab = findView(R.id.tv_ranking_km);
        kmTab.setOnClickListener(this);
        calorieTab = findView(R.id.tv_ranking_calorie);
        calorieTab.setOnClickListener(this);

        leftView = findView(R.id.view_left);
        rightView = findView(R.id.view_right);

        rankNumberText = findView(R.id.tv_ranking_number);
        typeNameText= findView(R.id.tv_type_name);
        totalText = findView(R.id.tv_ranking_total);

        prefs = getDefaultPrefs();

        RecyclerView recyclerView = findView(R.id.recyclerView);
        // Also kept in the field because PagingScrollListener reads the visible positions from it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
        rankingAdapter = new FindRankingAdapter(activity, rankingList);
        recyclerView.setAdapter(rankingAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 0));
        // Asks for the next page when scrolling stops near the end of the list.
        recyclerView.addOnScrollListener(new PagingScrollListener());

        swipeRefresh = findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page with the current sort type; requestRanking repeats the
                // reset and bumps requests, so a reply still in flight is dropped.
                refreshing = true;
                page = 0;
                rankingList.clear();
                rankingAdapter.setSortType(rankingType);
                rankingAdapter.notifyDataSetChanged();
                loadMoreEnabled = false;
                requestRanking();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_ranking;
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Only a failure of the latest request counts; it re-enables paging, so scrolling to the
        // end retries, and stops the spinner.
        switch (msg.what) {
            case 32:
                if (((BaseResponse) msg.obj).getTimestamp() != requests) break;
                loadMoreEnabled = true;
                if(refreshing){
                    swipeRefresh.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    @TargetApi(21)
    public void refreshTitle() {
        // The avatar path comes from prefs and is appended to the server prefix. A sex of "1" or
        // "2" picks a tag, and any other value leaves the background as it was.
        activity.loadImage("http://www.bike-server.example/vrbicycle"+prefs.getString("headUrl", ""), headImage);
        nameText.setText(prefs.getString("nickname",""));
        if(prefs.getString("sex","").equals("1")){
           sexImage.setBackground(activity.getDrawable(R.drawable.ranking_tag_male));
        }else if(prefs.getString("sex","").equals("2")){
            sexImage.setBackground(activity.getDrawable(R.drawable.ranking_tag_female));
        }


        // Every title refresh resets the screen to the km tab and day range and fetches the first
        // page.
        rankingType = 1;
        rankingAdapter.setSortType(rankingType);
        selectTab(rankingType);

        dateType = 1;
        dateTypeText.setText(getString(R.string.day_ranking));
        requestRanking();

    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 32:
                BaseResponse response = (BaseResponse)msg.obj;
                // A reply for an older request belongs to a type or range no longer shown.
                if (response.getTimestamp() != requests) break;
                UserInfo userInfo = response.getUser();
                // A null user means the current user has no row in this ranking, so the summary
                // shows a not-listed label and a zero total for the current type.
                if(userInfo != null){
                    rankNumberText.setVisibility(View.VISIBLE);
                    rankNumberText.setText(""+userInfo.getRowNum());

                    if(rankingType == 2){
                        typeNameText.setText(getString(R.string.calorie));
                        totalText.setText(userInfo.getTotalCal()+getString(R.string.consume));
                    }else if(rankingType == 1){
                        typeNameText.setText(getString(R.string.sport_mileage));
                        totalText.setText(userInfo.getTotalKm()+"km");
                    }else if(rankingType == 3){
                        typeNameText.setText(getString(R.string.sport_time));
                        long time = userInfo.getTotalTime();
                        // The total is multiplied by 1000 before formatting, e.g. 3600 is passed
                        // as 3600000.
                        totalText.setText(DateUtil2.formatDuration(time*1000));
                    }

                }else{
                    rankNumberText.setText(getString(R.string.no_in_list));
                    if(rankingType == 2){
                        typeNameText.setText(getString(R.string.calorie));
                        totalText.setText(0+getString(R.string.consume));
                    }else if(rankingType == 1){
                        typeNameText.setText(getString(R.string.sport_mileage));
                        totalText.setText(0+"km");
                    }else if(rankingType == 3){
                        typeNameText.setText(getString(R.string.sport_time));
                        totalText.setText("00:00:00");
                    }
                }
                // Paging is re-enabled only if at least one row arrived. A null or empty page
                // leaves it off; a failed request turns it back on.
                List<FindRankingInfo> list = (List<FindRankingInfo>)response.getMsg();
                // page advances for any non-null list, even an empty one.
                if(list != null){
                    for (FindRankingInfo info : list){
                        rankingList.add(info);
                        rankingAdapter.notifyDataSetChanged();
                        loadMoreEnabled = true;
                    }
                    page++;
                }

                if(refreshing){
                    swipeRefresh.setRefreshing(false);
                }
                break;

        }
    }


    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onClick(View v) {
        // Each tab stores its type, tells the adapter which value to show, restyles the tabs and
        // restarts from the first page.
        switch (v.getId()) {
            case R.id.rl_back:
                activity.goBack();
                break;
            case R.id.ll_datetype:
                // The arrows swap while the popup is open; the dismiss listener swaps them back.
                imgArrowUp.setVisibility(View.GONE);
                imgArrowDown.setVisibility(View.VISIBLE);
                showDatePopup();
                break;
            case R.id.tv_ranking_km:
                rankingType = 1;
                rankingAdapter.setSortType(rankingType);
                selectTab(rankingType);
                requestRanking();
                break;
            case R.id.tv_ranking_calorie:
                rankingType = 2;
                rankingAdapter.setSortType(rankingType);
                selectTab(rankingType);
                requestRanking();
                break;
            case R.id.tv_ranking_time:
                rankingType = 3;
                rankingAdapter.setSortType(rankingType);
                selectTab(rankingType);
                requestRanking();
                break;

        }
    }

    /**
     * First resets all three tabs to orange text with no background, then gives the chosen one
     * white text and its positional shape. Type 1 hides both dividers, 2 shows the left one and 3
     * shows the right one. Any other value leaves every tab unselected and the dividers unchanged.
     */
    private void selectTab(int type){
        timeTab.setBackground(null);
        kmTab.setBackground(null);
        calorieTab.setBackground(null);

        timeTab.setTextColor(Color.parseColor("#F39221"));
        kmTab.setTextColor(Color.parseColor("#F39221"));
        calorieTab.setTextColor(Color.parseColor("#F39221"));

        if(type == 1){
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);

            kmTab.setTextColor(Color.parseColor("#FFFFFF"));
            kmTab.setBackground(activity.getDrawable(R.drawable.shape_find_ranking_middle));

        }else if(type == 2){
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);

            calorieTab.setTextColor(Color.parseColor("#FFFFFF"));
            calorieTab.setBackground(activity.getDrawable(R.drawable.shape_find_ranking_right));
        }else if(type == 3){
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);

            timeTab.setTextColor(Color.parseColor("#FFFFFF"));
            timeTab.setBackground(activity.getDrawable(R.drawable.shape_find_ranking_left));
        }
    }

    /**
     * The parameters go in this order: user id, today's date, ranking type, page 1, page size
     * "10", date type. The pre-incremented count becomes the only timestamp that onMessageReceived
     * accepts.
     */
    private void requestRanking(){
        refreshing = true;
        loadMoreEnabled = false;
        page = 0;
        rankingList.clear();
        rankingAdapter.notifyDataSetChanged();

        List<Object> param = new ArrayList<>();
        param.add(app.getCurrentUserId());
        param.add(DateUtil2.currentDate());
        param.add(rankingType);//1 : 公里数 ， 2 卡路里 ， 3 时间
        param.add(1);
        param.add("10");
        param.add(dateType);
        requestWithDelay(32, ++requests, param);
    }


    /**
     * The entry for the range already chosen is hidden, so dateType 2 leaves only day and total.
     * Each entry stores its range, relabels the header, reloads and dismisses.
     */
    private void showDatePopup(){
        datePopup = new EasyPopup(activity)
                .setContentView(R.layout.layout_find_datetypepop)
                .setFocusAndOutsideEnable(true)
                .createPopup();

        TextView totalView = (TextView) datePopup.getView(R.id.tv_ranking_total);
        TextView dayView = (TextView) datePopup.getView(R.id.tv_ranking_day);
        TextView weekView = (TextView) datePopup.getView(R.id.tv_ranking_week);

        if(dateType == 1){
            dayView.setVisibility(View.GONE);
            totalView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.VISIBLE);
        }else if(dateType == 2){
            dayView.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);
        }else if(dateType == 3){
            dayView.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.GONE);
            weekView.setVisibility(View.VISIBLE);
        }

        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateType = 1;
                dateTypeText.setText(getString(R.string.day_ranking));
                requestRanking();
                datePopup.dismiss();

            }
        });

        totalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateType = 3;
                dateTypeText.setText(getString(R.string.total_ranking));
                requestRanking();
                datePopup.dismiss();
            }
        });

        weekView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateType = 2;
                dateTypeText.setText(getString(R.string.week_ranking));
                requestRanking();
                datePopup.dismiss();
            }
        });

        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imgArrowUp.setVisibility(View.VISIBLE);
                    imgArrowDown.setVisibility(View.GONE);
                }
            });

        datePopup.showAtAnchorView(dateTypeLayout,2,0,0,20);
    }

    /**
     * Loads the next page once the list settles after a downward drag and the last visible
     * position is within 4 of the end. For example, with 10 rows loaded, a stop at position 6 or
     * later triggers it.
     */
    private class PagingScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the latest movement: a positive dy means the user dragged toward the end of
         * the list.
         */
        boolean scrollDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // 判断屏幕向下滚动
                if (scrollDown && (lastCompletelyVisibleItemPosition >= (totalItemCount - 4))) {
                    //空出4个的距离才开始执行加载下一页
                    if(loadMoreEnabled){
                        // Cleared before sending, so further idle events send nothing until the
                        // reply or failure sets it again.
                        loadMoreEnabled = false;
                        List<Object> param = new ArrayList<>();
                        param.add(app.getCurrentUserId());
                        param.add(DateUtil2.currentDate());
                        param.add(rankingType);//1 : 公里数 ， 2 卡路里 ， 3 时间
                        // Sent as a string: after the first page, page is 1 and "2" is requested.
                        param.add(String.valueOf(page + 1));
                        param.add("10");
                        param.add(dateType);
                        requestWithDelay(32, ++requests, param);
                    }

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                //上滑
                scrollDown = true;
            } else if (dy < 0) {
                //下滑
                scrollDown = false;
            }

        }
    }

}
