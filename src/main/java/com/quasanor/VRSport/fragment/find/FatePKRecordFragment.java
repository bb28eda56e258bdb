/*
 * Shows the user's match history as a paged, pull-to-refresh list. loadRecords, called by
 * refreshTitle and by a swipe, resets paging and sends request 129 for page 1. onMessageReceived
 * appends each reply to records and advances page, and the scroll listener asks for page + 1 once
 * the user stops near the end. Tapping a record opens the profile of that record's other user.
 */
package com.quasanor.VRSport.fragment.find;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.find.PKRecordAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.find.FatepkInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 缘分的吃鸡对战记录
 */
public class FatePKRecordFragment extends BaseFragment implements View.OnClickListener {

    private PKRecordAdapter adapter;
    /**
     * Passed to the adapter at creation and changed in place.
     */
    private List<FatepkInfo> records = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private BaseApplication app;
    /**
     * Set by each loadRecords, so every 129 reply after it stops the spinner.
     */
    private boolean refreshing;
    /**
     * Opens the next page load; set by a reply holding at least one record, cleared before each
     * load.
     */
    private boolean hasMore;
    /**
     * Number of pages received since the last loadRecords.
     */
    private int page;
    private ImageView backButton;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Resets paging and clears the list before the request, so the reply fills it from the start
     * and no scroll load runs until that reply reopens hasMore.
     */
    private void loadRecords() {
        refreshing = true;
        hasMore = false;
        page = 0;
        records.clear();
        adapter.notifyDataSetChanged();
        List<Object> params = new ArrayList<>();
        params.add(app.getCurrentUserId());
        params.add(1);
        params.add("10");
        requestDefault(129, params);
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        backButton = (ImageView) findView(R.id.img_back);
        backButton.setOnClickListener(this);
        app = (BaseApplication) activity.getApplication();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PKRecordAdapter(activity, records);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions map straight to records, with no header offset; the record's getUserB
                // value becomes the targetId of the profile screen.
                FatepkInfo data = records.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("targetId", data.getUserB());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new FatePKRecordScrollListener());
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pk_record;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Reloads the history from page 1 whenever the framework calls this.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refreshTitle() {
        loadRecords();
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 129:
                BaseResponse response = (BaseResponse) msg.obj;
                // A null list leaves records and page as they were; an empty list still advances
                // page but leaves hasMore false, which stops further scroll loads.
                List<FatepkInfo> datas = (List<FatepkInfo>) response.getMsg();
                if (datas != null) {
                    for (FatepkInfo data : datas) {
                        records.add(data);
                        adapter.notifyDataSetChanged();
                        hasMore = true;
                    }
                    page++;
                }
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                activity.goBack();
                break;
        }
    }

    /**
     * Loads the next page once scrolling stops near the end, only after a downward move and while
     * hasMore is open.
     */
    private class FatePKRecordScrollListener extends RecyclerView.OnScrollListener {
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstPosition = layoutManager.findLastVisibleItemPosition();
                int lastPosition = layoutManager.getItemCount();
                if (isScrollingDown) {
                    // The last visible position is compared with the item count: with 10 items,
                    // stopping on position 6 meets 6 >= 10 - 4 and loads more.
                    if (firstPosition >= lastPosition - 4) {
                        if (hasMore) {
                            // Cleared before the request so repeated idle events send nothing
                            // until a reply with records reopens it.
                            hasMore = false;
                            // 请求数据
                            List<Object> params = new ArrayList<>();
                            params.add(app.getCurrentUserId());
                            // After the first reply page is 1, so this asks for page 2.
                            params.add(String.valueOf(page + 1));
                            params.add("10");
                            requestDefault(129, params);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Remembers the direction of the last non-zero vertical move; a zero dy keeps the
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
