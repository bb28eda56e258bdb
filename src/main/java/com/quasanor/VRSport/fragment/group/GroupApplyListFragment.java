/*
 * Lists the join applications of one group page by page and lets the user accept or refuse each
 * one. refreshTitle reads the group from the "groupInfo" argument and requests page "1" of size
 * "15" under code 355. Pull-to-refresh does the same, and LoadMoreScrollListener asks for the next
 * page when a downward scroll stops near the end. Replies under 355 are appended to applyList,
 * which the adapter shares, and pageIndex counts the pages received. Accept and refuse send code
 * 356 requests, and the reply updates that row, the group's counts and static refresh flags on
 * GroupFragment and GroupDetailFragment.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupApplyAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupApply;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupApplyListFragment extends BaseFragment{

    /**
     * Set only in refreshTitle; every list, accept and refuse request reads its group id, so it
     * must be set before any of them run.
     */
    private GroupInfo groupInfo;
    /**
     * The adapter holds this same list, so each change here is followed by a notify call or the
     * rows shown go out of step.
     */
    private List<GroupApply> applyList = new ArrayList<>();
    private GroupApplyAdapter adapter;
    private BaseApplication application;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Counts pages received so far; load-more asks for pageIndex+1.
     */
    private int pageIndex;
    /**
     * True while a 355 request is outstanding and cleared on both reply and error, so a second
     * load-more cannot start meanwhile.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_list;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bundle as onKeyDown builds, so the title back icon and the hardware back
                // key pop with identical arguments.
                Bundle args = new Bundle();
                args.putString("from", "applyList");
                activity.popFragment(args);
            }
        });
        layoutManager=new LinearLayoutManager(activity);
        adapter=new GroupApplyAdapter(activity, applyList);
        adapter.setPassListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupApply groupApply=applyList.get(position);
                // Fields go in this order: current user id, group id, applicant user id,
                // application id, then "1". The refuse listener uses the same order with "2".
                List<Object> requestOps=new ArrayList<>(5);
                requestOps.add(application.getCurrentUserId());
                requestOps.add(groupInfo.getGroupId());
                requestOps.add(groupApply.getUserId());
                requestOps.add(groupApply.getId());
                requestOps.add("1");

                // onMessageReceived reads the row index back from the reply's getTimestamp() to
                // update that row.
                requestWithDelay(356, position, requestOps);
            }
        });
        adapter.setRefuseListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupApply groupApply=applyList.get(position);
                List<Object> requestOps=new ArrayList<>();
                requestOps.add(application.getCurrentUserId());
                requestOps.add(groupInfo.getGroupId());
                requestOps.add(groupApply.getUserId());
                requestOps.add(groupApply.getId());
                requestOps.add("2");

                requestWithDelay(356, position, requestOps);
            }
        });

        RecyclerView recyclerView=(RecyclerView)findView(R.id.recyclerView);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout=(SwipeRefreshLayout)findView(R.id.ly_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset and the list emptied before page "1" is asked for, so the first
                // reply fills an empty list instead of adding duplicates.
                pageIndex = 0;
                loading = true;
                applyList.clear();
                adapter.notifyDataSetChanged();
                List<Object> requestOps = new ArrayList<>(3);
                requestOps.add(groupInfo.getGroupId());
                requestOps.add("1");
                requestOps.add("15");
                requestDefault(355, requestOps);
            }
        });

        // Assigned last, but the listeners above read application only when a row button is
        // pressed, which is after initViews has returned.
        application=(BaseApplication) getApp();
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_member_apply);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void refreshTitle() {
        this.applyList.clear();
        this.adapter.notifyDataSetChanged();
        // The spinner started here is stopped by the 355 reply or the 355 error.
        swipeRefreshLayout.setRefreshing(true);
        groupInfo=(GroupInfo)getArgs().getParcelable("groupInfo");
        if(groupInfo!=null){
            pageIndex=0;
            loading=true;
            List<Object> requestOps = new ArrayList<>(3);
            requestOps.add(groupInfo.getGroupId());
            requestOps.add("1");
            requestOps.add("15");
            requestDefault(355, requestOps);
        }
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what){
            case 355:
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 355:
                List<GroupApply> tempList=(List<GroupApply>)((BaseResponse)msg.obj).getMsg();
                // A null or empty page adds nothing and leaves pageIndex unchanged, so the next
                // load-more asks for the same page again.
                if(tempList!=null&&tempList.size()>0){
                    this.applyList.addAll(tempList);
                    this.adapter.notifyDataSetChanged();
                    // Example: after a refresh pageIndex is 0, the first page's reply makes it 1,
                    // and the next load-more requests page 2.
                    pageIndex++;
                }
                loading=false;
                swipeRefreshLayout.setRefreshing(false);
                break;
            case 356:
                BaseResponse baseResponse=(BaseResponse)msg.obj;
                int position=(int)baseResponse.getTimestamp();
                String additionResult=(String)baseResponse.getMsg();
                // "success1" sets state 1 and adds one to the member count, parsed from its string
                // form. Any other string sets state 2. The review count drops by one either way.
                if(additionResult.equals("success1")){
                    GroupFragment.needRefresh=true;
                    GroupDetailFragment.forceGroupReload=true;
                    this.applyList.get(position).setState((byte)1);
                    groupInfo.setGroupMemberNum(Integer.parseInt(groupInfo.getGroupMemberNum())+1);
                }else{
                    this.applyList.get(position).setState((byte)2);
                }
                groupInfo.setReviewNum(Integer.valueOf(groupInfo.getReviewNum())-1);
                this.adapter.notifyItemChanged(position);
                // Set on both outcomes, unlike the two flags set only on acceptance.
                GroupDetailFragment.needMemberRefresh=true;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Bundle args=new Bundle();
            args.putString("from", "applyList");
            activity.popFragment(args);
            return true;
        }
        return false;
    }

    /**
     * Starts a next-page load only when scrolling settles after a downward movement, and only
     * while no load is running.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener{
        boolean scrollingDown=false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                // Holds the position of the last visible item, and the next line holds the total
                // item count. Example: 15 items with position 11 last visible gives 11 >= 15-4, so
                // page pageIndex+1 is requested.
                int firstVisiblePos=layoutManager.findLastVisibleItemPosition();
                int lastVisiblePos=layoutManager.getItemCount();
                if(scrollingDown){
                    if(firstVisiblePos>=lastVisiblePos-4&&(!loading)){
                        loading=true;
                        List<Object> requestOps=new ArrayList<>(3);
                        requestOps.add(groupInfo.getGroupId());
                        requestOps.add(pageIndex+1);
                        requestOps.add("15");
                        requestDefault(355, requestOps);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 leaves the last direction unchanged.
            if(dy>0){
                scrollingDown=true;
            }else if(dy<0){
                scrollingDown=false;
            }
        }
    }
}
