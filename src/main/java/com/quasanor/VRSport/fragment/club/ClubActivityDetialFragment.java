/*
 * Shows the member list of one club activity and lets the current user join or leave it.
 * refreshTitle reads the ClubPartyInfo argument, sets the join button from its user status and
 * requests the first page under code 180. Swipe refresh and the scroll listener send the same
 * request, and onMessageReceived appends each returned page to users, the list the adapter shares.
 * A join or leave click sends code 177; its reply relabels the button and reloads the list from
 * page one, so page, canLoadMore and refreshing are shared by every request path and reply
 * handler.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubActivityDetialAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ClubActivityDetialFragment extends BaseFragment implements View.OnClickListener {

    private ClubActivityDetialAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter in initViews; it is changed in place and never replaced,
     * so the adapter always reads the current rows.
     */
    private List<UserInfo> users = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Gate for scroll paging: cleared when the scroll listener or a swipe refresh starts a
     * request, and set again when a 180 reply or 180 error arrives.
     */
    private boolean canLoadMore;
    /**
     * Number of pages received since the last reset; the scroll listener asks for page + 1.
     */
    private int page;
    /**
     * Set by a swipe refresh so that replies know the spinner must be stopped.
     */
    private boolean refreshing;
    private TextView joinButton;
    private ClubPartyInfo partyInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_activity_detial;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // Uses joinButton and adapter, so initViews must have run before this is called.
        partyInfo = getArgs().getParcelable("clubPartyInfo");
        if(partyInfo != null){
            // Status 0 gives the join label, 1 the exit label and 2 hides the button; any other
            // value leaves the button as it was. onClick reads this label to decide which request
            // to send.
            if(partyInfo.getUserStatus() == 0){
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(getString(R.string.i_want_join));
            }else if(partyInfo.getUserStatus() == 1){
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(getString(R.string.exit_party));
            }else if(partyInfo.getUserStatus() == 2){
                joinButton.setVisibility(View.GONE);
            }
            adapter.setParty(partyInfo);
            // Paging restarts here; the cleared rows disappear from the screen when the reply's
            // notifyDataSetChanged runs.
            users.clear();
            page = 0;
            // Slots are activity id, page "1" and "10"; the scroll listener fills the same slots
            // with the page slot replaced.
            List<Object> params = new ArrayList<>();
            params.add(partyInfo.getActivityId());
            params.add("1");
            params.add("10");
            requestDefault(180, params);
        }
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        joinButton = (TextView) findView(R.id.tv_want_tojoin);
        joinButton.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubActivityDetialAdapter(activity, users);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions are one ahead of users, so position 1 opens users.get(0); the
                // user id goes to OtherUserInfoFragment as "targetId".
                UserInfo userInfo = users.get(position - 1);
                Bundle args = new Bundle();
                args.putString("targetId", userInfo.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, args);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new DetailScrollListener());

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Notifying right after clearing makes the RecyclerView drop the old rows before
                // the new page arrives.
                users.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                // Blocks scroll paging until the reply or error for this request comes back.
                canLoadMore = false;
                List<Object> params = new ArrayList<>();
                params.add(partyInfo.getActivityId());
                params.add("1");
                params.add("10");
                requestDefault(180, params);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.party_detail);
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    @Override
    public void onErrorMessage(Message msg) {
        // This only re-enables paging and stops the spinner. The list data itself is read in
        // onMessageReceived.
        if(msg.what == 180){
            canLoadMore = true;
            if(refreshing)
                refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 177:
                // The reply text is shown as a toast and compared with two fixed texts: one
                // switches the button to the join label, the other to the exit label, and any
                // other text leaves it. In every case the members reload from page 1 so the list
                // reflects the change.
                BaseResponse baseResponse1 = (BaseResponse) msg.obj;
                if(baseResponse1 != null){
                    showToast((String) baseResponse1.getMsg());
                    if(((String) baseResponse1.getMsg()).equals("退出活动成功")){
                        joinButton.setText(getString(R.string.i_want_join));
                    }
                    if(((String) baseResponse1.getMsg()).equals("参加活动成功")){
                        joinButton.setText(getString(R.string.exit_party));
                    }
                    users.clear();
                    page = 0;
                    List<Object> params = new ArrayList<>();
                    params.add(partyInfo.getActivityId());
                    params.add("1");
                    params.add("10");
                    requestDefault(180, params);
                }
                break;
            case 180:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                if(baseResponse != null){
                    // The reply carries the page's users in getMsg; each is appended with a
                    // notify. page then advances, so after the first reply page is 1 and the next
                    // scroll request asks for page 2.
                    List<UserInfo> infos = (List<UserInfo>) baseResponse.getMsg();
                    for (UserInfo info: infos){
                        users.add(info);
                        adapter.notifyDataSetChanged();
                    }
                    canLoadMore = true;
                    page ++;
                }
                // The spinner is stopped only when a swipe refresh started it.
                if(refreshing)
                    refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_want_tojoin){
            List<Object> params = new ArrayList<>();
            String method;
            // The request depends on the button's current text: the join label sends method "1",
            // the exit label "0", and any other text sends nothing. Slots are activity id, club
            // id, current user id, then method.
            if(joinButton.getText().toString().equals(getString(R.string.i_want_join))){
                if(partyInfo == null)
                    return;
                params.add(partyInfo.getActivityId());
                params.add(partyInfo.getClubId());
                params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                method = "1";
            }else if(joinButton.getText().toString().equals(getString(R.string.exit_party))){
                if(partyInfo == null)
                    return;
                params.add(partyInfo.getActivityId());
                params.add(partyInfo.getClubId());
                params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                method = "0";
            }else {
                return;
            }
            params.add(method);
            requestDefault(177, params);
        }
    }

    /**
     * Requests the next page when the list comes to rest near its end after a downward scroll.
     */
    private class DetailScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Last scroll direction; a dy of zero keeps the previous value.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int state) {
            super.onScrollStateChanged(rv, state);
            if(state == RecyclerView.SCROLL_STATE_IDLE){
                // firstItem holds the last visible position. Example: with 10 items the bound is
                // 6, so a request fires once position 6 or later is visible, the last scroll went
                // down and canLoadMore holds.
                int firstItem = layoutManager.findLastVisibleItemPosition();
                int lastItem = layoutManager.getItemCount();
                if(scrollingDown && firstItem >= lastItem - 4 && canLoadMore){
                    // Cleared first so that further idle events cannot send the same page again.
                    canLoadMore = false;
                    if(partyInfo == null)
                        return;
                    List<Object> params = new ArrayList<>();
                    params.add(partyInfo.getActivityId());
                    params.add(String.valueOf(page + 1));
                    params.add("10");
                    requestDefault(180, params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            if (dy > 0)
                scrollingDown = true;
            else if (dy < 0) {
                scrollingDown = false;
            }
        }
    }
}
