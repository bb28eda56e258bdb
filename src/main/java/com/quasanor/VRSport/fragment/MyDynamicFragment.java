/*
 * Shows a paged feed of one user's dynamics under a header row for that user, loads more pages as
 * the list scrolls near its end, and sends a like when a row is tapped. refreshTitle reads
 * userInfo and userId from the arguments, clears the list and requests page 1 under code 412.
 * DynamicScrollListener asks for the next page under the same code. onMessageReceived appends each
 * non-empty 412 page and advances pageNumber, and on a 405 reply it adds one to the tapped row's
 * like count. The loading flag stops scroll-triggered page requests while one is pending.
 */
package com.quasanor.VRSport.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.activity.MessageActivity;
import com.quasanor.VRSport.adapter.MyDynamicAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的动态
 */

public class MyDynamicFragment extends BaseFragment {

    /**
     * Number of pages received so far. The next scroll request asks for pageNumber + 1.
     */
    private int pageNumber;
    private final int pageSize = 10;
    /**
     * True while a 412 page request is pending. It is set before each request and cleared on reply
     * or error.
     */
    private boolean loading;
    private String userId;
    private LinearLayoutManager layoutManager;
    private SharedPreferences preferences;

    private MyDynamicAdapter adapter;
    private List<DynamicInfo> dynamics = new ArrayList<>();

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightIcon(R.drawable.my_dynamic_we_chat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MessageActivity.class);
                activity.startActivity(intent);
            }
        });

        preferences = getDefaultPrefs();
        layoutManager = new LinearLayoutManager(activity);
        adapter = new MyDynamicAdapter(activity, dynamics);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Offline, no like is sent and a toast asks the user to connect.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    showToast(getString(R.string.please_connect_network));
                    return;
                }
                // Like request 405 carries the current user id and the dynamic's id. Its reply is
                // handled in onMessageReceived.
                List<Object> params = new ArrayList<>(2);
                params.add(((BaseApplication) getApp()).getCurrentUserId());
                params.add(dynamics.get(position).getDynamicId());
                requestWithDelay(405, position, params);

                // Only the latest tapped position is kept. The 405 reply applies to whatever
                // position this holds when it arrives.
                clickedPosition = position;
            }
        });
        adapter.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new DynamicScrollListener());
    }

    private int clickedPosition;

    @Override
    public void onErrorMessage(Message msg) {
        // Only a failed page load clears loading, which lets scrolling try again. A failed like
        // has nothing to reset.
        if (msg.what == 412) {
            loading = false;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 412:
                BaseResponse<List<DynamicInfo>> obj = (BaseResponse<List<DynamicInfo>>) msg.obj;
                List<DynamicInfo> msg1 = obj.getMsg();
                // An empty or missing page does not advance pageNumber, so the next scroll asks
                // for the same page again.
                if (msg1 != null && msg1.size() > 0) {
                    pageNumber++;
                    dynamics.addAll(msg1);
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                break;
            case 405:
                DynamicInfo dynamicInfo = dynamics.get(clickedPosition);
                dynamicInfo.setClickLikeNum(dynamicInfo.getClickLikeNum() + 1);
                // Adapter row 0 is the user header updated in refreshTitle, so list index i sits
                // at adapter row i + 1.
                adapter.notifyItemChanged(clickedPosition + 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    public void refreshTitle() {
        // The header is updated only when a userInfo was passed in.
        UserInfo userInfo = getArgs().getParcelable("userInfo");
        if (userInfo != null) {
            adapter.setUserInfo(userInfo);
            adapter.notifyItemChanged(0);
        }

        userId = getArgs().getString("userId", "");

        // Offline, the current list is left as it is and nothing is requested.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }
        dynamics.clear();
        adapter.notifyDataSetChanged();
        // Restarts paging: page 1 is requested, and pageNumber becomes 1 once it arrives.
        pageNumber = 0;
        loading = true;
        List<Object> params = new ArrayList<>(5);
        params.add(userId);
        params.add(1);
        params.add(pageSize);
        // Location strings default to empty when they are not stored.
        params.add(preferences.getString("latitude", ""));
        params.add(preferences.getString("longitude", ""));
        requestDefault(412, params);


    }

    /**
     * Loads the next page when scrolling comes to rest near the end of the list after a downward
     * scroll.
     */
    private class DynamicScrollListener extends RecyclerView.OnScrollListener {

        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return;

            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int totalItemCount = layoutManager.getItemCount();

            // Example: with 20 adapter rows, a last visible row of 14 or more (14 >= 20 - 6) after
            // scrolling down, and no request pending, the next page is loaded.
            if (scrollingDown && lastVisibleItem >= totalItemCount - 6 && !loading) {
                loading = true;
                List<Object> params = new ArrayList<>(2);
                params.add(userId);
                // After the first page arrives pageNumber is 1, so this requests page 2.
                params.add(String.valueOf(pageNumber + 1));
                params.add(pageSize);
                params.add(preferences.getString("latitude", ""));
                params.add(preferences.getString("longitude", ""));
                requestDefault(412, params);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Direction is taken from the last nonzero scroll. A positive dy moves toward the end
            // of the list, and zero keeps the previous direction.
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }

        }
    }
}
