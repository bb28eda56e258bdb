/*
 * Lists a club's members of one type, memberType fixed at 1, page by page, and opens
 * ReleaseCurriclumFragment for a tapped member. refreshTitle reads the ClubInfo argument, clears
 * the list and requests page one under code 166. The scroll listener asks for later pages, and
 * onMessageReceived appends each reply to members, the list the adapter shares. hideKeyboard also
 * empties the list, so rows come back only after the next refreshTitle request.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubManagerAdapter;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ClubCoachFragment extends BaseFragment implements View.OnClickListener {

    private ClubManagerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter; it is changed in place, never replaced.
     */
    private List<ClubMember> members = new ArrayList<>();
    /**
     * Sent as an Integer in the fifth slot, while the other slots are strings.
     */
    private int memberType = 1;
    private ClubInfo clubInfo;
    /**
     * Gate for scroll paging: cleared when the scroll listener sends a request, set again by a 166
     * reply or error.
     */
    private boolean canLoadMore;
    /**
     * Number of pages received since the last reset; the scroll listener asks for page + 1.
     */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_ablum;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        clubInfo = getArgs().getParcelable("clubinfo");
        if(clubInfo != null){
            members.clear();
            page = 0;
            adapter.notifyDataSetChanged();
            // Slots are club id, an empty string, page "1", "10" and memberType; the scroll
            // listener fills the same slots with page + 1 in the third.
            List<Object> params = new ArrayList<>();
            params.add(clubInfo.getClubId());
            params.add("");
            params.add("1");
            params.add("10");
            params.add(memberType);
            requestDefault(166, params);
        }
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightAction(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubManagerAdapter(activity, members);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions map straight to members; both the club and the tapped member are
                // passed on.
                ClubMember member = members.get(position);
                Bundle args = new Bundle();
                args.putParcelable("clubinfo", clubInfo);
                args.putParcelable("clubMember", member);
                activity.startFragmentWithArgs(ReleaseCurriclumFragment.class, args);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new CoachScrollListener());
    }

    @Override
    public String getTitle() {
        return getString(R.string.coach);
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        // Emptying and notifying here clears the rows whenever the framework calls hideKeyboard.
        members.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorMessage(Message msg) {
        if(msg.what == 166){
            // Paging is re-enabled only here. A 166 response handled in onMessageReceived adds
            // members but leaves canLoadMore unchanged.
            canLoadMore = true;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 166:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                if(baseResponse != null){
                    // Each member is appended with a notify. page then advances, so after the
                    // first reply page is 1 and the next scroll request asks for page 2.
                    List<ClubMember> infos = (List<ClubMember>) baseResponse.getMsg();
                    for ( ClubMember info : infos){
                        members.add(info);
                        adapter.notifyDataSetChanged();
                    }
                    page ++;
                    canLoadMore = true;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Requests the next page when the list rests after a downward scroll with the last visible
     * position within four of the item count; firstItem holds that last visible position.
     */
    private class CoachScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Last scroll direction; a dy of zero keeps the previous value.
         */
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
                    if(clubInfo == null)
                        return;
                    List<Object> params = new ArrayList<>();
                    params.add(clubInfo.getClubId());
                    params.add("");
                    params.add(String.valueOf(page + 1));
                    params.add("10");
                    params.add(memberType);
                    requestDefault(166, params);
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
