/*
 * Lists a club's activities page by page and opens the detail screen for a tapped one.
 * refreshTitle reads clubId and the joined flag from the arguments and requests the first page
 * under code 175. Swipe refresh and the scroll listener send the same request with their own page,
 * and onMessageReceived appends each reply to activities, the list the adapter shares. An add
 * icon, usable only by joined members, toggles two more icons that open the release screen and the
 * my-activity screen with clubId.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubActicityAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ClubActivityFragment extends BaseFragment implements View.OnClickListener {


    private ClubActicityAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter; it is changed in place so the adapter always sees the
     * current rows.
     */
    private List<ClubPartyInfo> activities = new ArrayList<>();
    private ImageView addMenuIcon;
    private ImageView myActivityIcon;
    private ImageView releaseActivityIcon;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of pages received since the last reset; the scroll listener asks for page + 1.
     */
    private int page;
    private boolean refreshing;
    /**
     * Gate for scroll paging; it is set only while a reply's items are appended, so a reply with
     * no items leaves it false and scrolling asks for no further pages.
     */
    private boolean canLoadMore;

    /**
     * Filled from the "clubId" argument; every list request first checks that it is not empty.
     */
    public String clubId = "";
    /**
     * Read from the "isjoin" argument; only when it is true can the add menu open.
     */
    public boolean isJoined;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_dynamic;
    }
    @Override
    public void refreshTitle() {
        clubId = getArgs().getString("clubId");
        isJoined = getArgs().getBoolean("isjoin");
        if(!TextUtils.isEmpty(clubId)){
            activities.clear();
            // The null check lets this run whether or not initViews has created the adapter yet.
            if(adapter != null)
                adapter.notifyDataSetChanged();
            page = 0;
            // Slots are club id, current user id, page "1" and "10"; the scroll listener puts page
            // + 1 in the third slot.
            List<Object> params = new ArrayList<>();
            params.add(clubId);
            params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
            params.add("1");
            params.add("10");
            requestDefault(175, params);
        }
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        addMenuIcon = (ImageView) findView(R.id.iv_add_menu);
        addMenuIcon.setOnClickListener(this);
        myActivityIcon = (ImageView) findView(R.id.iv_club_myactivity);
        myActivityIcon.setOnClickListener(this);
        releaseActivityIcon = (ImageView) findView(R.id.iv_club_releaseactivity);
        releaseActivityIcon.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubActicityAdapter(activity, activities);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle args = new Bundle();
                // Positions map straight to activities; the whole ClubPartyInfo goes under
                // "clubPartyInfo", the key the detail fragment reads.
                args.putParcelable("clubPartyInfo", activities.get(position));
                activity.startFragmentWithArgs(ClubActivityDetialFragment.class, args);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ActivityScrollListener());

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                activities.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                // Blocks scroll paging until a reply has appended items.
                canLoadMore = false;
                if(!TextUtils.isEmpty(clubId)){
                    List<Object> params = new ArrayList<>();
                    params.add(clubId);
                    params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                    params.add("1");
                    params.add("10");
                    requestDefault(175, params);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.club_party);
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    @Override
    public void onErrorMessage(Message msg) {
        if(msg.what == 164){
            canLoadMore = true;
            if(refreshing){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 175:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                if(baseResponse != null){
                    // Each item is appended with a notify. page advances even for an empty reply,
                    // so after an empty first reply page is 1 while paging stays blocked.
                    List<ClubPartyInfo> infos = (List<ClubPartyInfo>) baseResponse.getMsg();
                    for ( ClubPartyInfo partyInfo : infos){
                        activities.add(partyInfo);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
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
        Bundle args;
        switch (v.getId()){
            case R.id.iv_add_menu:
                // A user who has not joined gets a toast and the menu stays as it is.
                if(!isJoined){
                    showToast(getString(R.string.please_join_club));
                    return;
                }
                // The visibility of myActivityIcon tells whether the menu is open: closed shows
                // all three icons, open leaves only the add icon.
                if(myActivityIcon.getVisibility() == View.GONE){
                    showIcons(addMenuIcon, myActivityIcon, releaseActivityIcon);
                }else{
                    showIcons(addMenuIcon);
                }
                break;
            case R.id.iv_club_releaseactivity:
                args = new Bundle();
                args.putString("clubId", clubId);
                activity.startFragmentWithArgs(ReleaseActivityFragment.class, args);
                break;
            case R.id.iv_club_myactivity:
                args = new Bundle();
                args.putString("clubId", clubId);
                activity.startFragmentWithArgs(ClubMineActivityFragment.class, args);
                break;
        }
    }

    /**
     * Hides all three icons and then shows only the ones passed, so each call sets the whole menu;
     * for example showIcons(addMenuIcon) leaves just the add icon.
     */
    private void showIcons(ImageView... icons){
        addMenuIcon.setVisibility(View.GONE);
        myActivityIcon.setVisibility(View.GONE);
        releaseActivityIcon.setVisibility(View.GONE);
        for (ImageView icon : icons){
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the next page when the list rests after a downward scroll with the last visible
     * position within four of the item count; firstItem holds that last visible position.
     */
    private class ActivityScrollListener extends RecyclerView.OnScrollListener {

        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView rv, int state) {
            super.onScrollStateChanged(rv, state);
            if(state == RecyclerView.SCROLL_STATE_IDLE){
                int firstItem = layoutManager.findLastVisibleItemPosition();
                int lastItem = layoutManager.getItemCount();
                if(scrollingDown && firstItem >= lastItem - 4 && canLoadMore){
                    // Cleared first so that repeated idle events cannot request the same page
                    // twice.
                    canLoadMore = false;
                    if(TextUtils.isEmpty(clubId))
                        return;
                    List<Object> params = new ArrayList<>();
                    params.add(clubId);
                    params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                    params.add(String.valueOf(page + 1));
                    params.add("10");
                    requestDefault(175, params);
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
