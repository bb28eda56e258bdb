/*
 * Shows the people of one club in three role tabs, under a header with the club manager and the
 * current user's own role, as a paged list that can be pulled to refresh. refreshTitle reads the
 * club from the "clubinfo" argument and sends two requests: 167 for the header and 166 for the
 * first page of members in the current role. onMessageReceived and onErrorMessage handle the
 * replies by request code. Tab clicks, pull-to-refresh and refreshTitle all reset the list the
 * same way before asking for page "1": they clear members, set page to 0 and set canLoadMore to
 * false. After that, the scroll listener asks for page+1 only while canLoadMore is true.
 */
package com.quasanor.VRSport.fragment.club;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubManagerAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Without a ClubInfo under "clubinfo" in the arguments, no request is sent, the list stays empty
 * and the bind action does nothing.
 */
public class ClubPartlFragment extends BaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout refreshLayout;
    private List<ClubMember> members = new ArrayList<>();
    private ClubManagerAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Gate for scroll-triggered loading. It is false while a page request is pending or just after
     * a reset. It becomes true once a page with at least one member arrives, or when a member
     * request fails.
     */
    private boolean canLoadMore;
    /**
     * Number of member pages received since the last reset. The next page asked for is page+1, so
     * after the first page (requested as "1") page is 1 and scrolling asks for "2".
     */
    private int page;
    /**
     * Only pull-to-refresh sets this. The reply and error handlers check it to stop the refresh
     * spinner.
     */
    private boolean refreshing;
    private ClubInfo clubInfo;
    private ImageView headImage;
    private TextView roleText;
    private ImageView managerImage;
    private TextView managerNameText;
    /**
     * Role filter sent as the fifth value of every member request. The three tabs set it to 1, 10
     * or 11, the same values the header handler shows as coach, vip and member. It starts at 1,
     * which matches the first tab.
     */
    private int roleType=1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_part;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        // Until refreshTitle has loaded clubInfo, tapping this does nothing. After that, the same
        // club is passed on under the same key.
        setRightAction(getString(R.string.bind), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if(clubInfo!=null){
                    bundle.putParcelable("clubinfo",clubInfo);
                    activity.startFragmentWithArgs(BindingPartFragment.class,bundle);
                }
            }
        });

        headImage = (ImageView) findView(R.id.iv_club_part_headview);
        roleText = (TextView) findView(R.id.tv_club_part_role);
        managerImage = (ImageView) findView(R.id.iv_club_manager);
        managerNameText= (TextView) findView(R.id.tv_club_manager_name);
        // All three tabs use this fragment as their click listener, and onClick tells them apart
        // by view id.
        coachLayout= (RelativeLayout) findView(R.id.rl_jiaolian);
        coachLayout.setOnClickListener(this);
        vipLayout= (RelativeLayout) findView(R.id.rl_huiyuan);
        vipLayout.setOnClickListener(this);
        memberLayout= (RelativeLayout) findView(R.id.rl_chengyuan);
        memberLayout.setOnClickListener(this);
        coachText= (TextView) findView(R.id.tv_jiaolian);
        vipText= (TextView) findView(R.id.tv_huiyuan);
        memberText= (TextView) findView(R.id.tv_chengyuan);
        coachLine= (View) findView(R.id.view1);
        vipLine= (View) findView(R.id.view2);
        memberLine= (View) findView(R.id.view3);



        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubManagerAdapter(activity, members);
        // The adapter was built on the members list itself, so position indexes members directly.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubMember clubMember = members.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("targetId",clubMember.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ClubPartScrollListener());

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before the request so old rows are not shown together with the
                // new first page. Only this reset path also sets refreshing.
                members.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                canLoadMore = false;
                if(clubInfo!=null){
                    // The values are: club id, an empty string, page "1" (the same slot the scroll
                    // listener fills with page+1), "10", and the role filter.
                    List<Object> mlist=new ArrayList<>();
                    mlist.add(clubInfo.getClubId());
                    mlist.add("");
                    mlist.add("1");
                    mlist.add("10");
                    mlist.add(roleType);
                    requestDefault(166,mlist);
                }

            }
        });
    }
    /**
     * Each tab has a layout that takes the click, a label that selectTab recolors, and an
     * underline that is visible only on the selected tab. All nine views are looked up in
     * initViews.
     */
    private RelativeLayout coachLayout,vipLayout,memberLayout;
    private TextView coachText,vipText,memberText;
    private View coachLine,vipLine,memberLine;

    @Override
    protected int getBackgroundColor() {
        return 0xFFfafafa;
    }

    /**
     * Sends the header request (club id plus the current user id) and then reloads the first
     * member page for whatever roleType is currently selected.
     */
    @Override
    public void refreshTitle() {
        clubInfo=getArgs().getParcelable("clubinfo");
        if(clubInfo!=null){
            List<Object> list=new ArrayList<>();
            list.add(clubInfo.getClubId());
            list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
            requestDefault(167,list);
            members.clear();
            adapter.notifyDataSetChanged();
            canLoadMore = false;
            page = 0;
            List<Object> mlist=new ArrayList<>();
            mlist.add(clubInfo.getClubId());
            mlist.add("");
            mlist.add("1");
            mlist.add("10");
            mlist.add(roleType);
            requestDefault(166,mlist);
        }
    }
    /**
     * Besides the base behavior, this empties the member list, so no rows show until the next load
     * fills it again.
     */
    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        members.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The three branches differ only in the roleType they set and the tab they highlight.
        // roleType is set before the request, so this request and any later scroll pages use the
        // new filter.
        switch (v.getId()) {
            case R.id.rl_jiaolian:
                members.clear();
                adapter.notifyDataSetChanged();
                canLoadMore = false;
                page = 0;
                roleType=1;
                if(clubInfo!=null){
                    List<Object> mlist=new ArrayList<>(5);
                    mlist.add(clubInfo.getClubId());
                    mlist.add("");
                    mlist.add("1");
                    mlist.add("10");
                    mlist.add(roleType);
                    requestDefault(166,mlist);
                }
                selectTab(coachText,coachLine);
                break;
            case R.id.rl_huiyuan:
                members.clear();
                adapter.notifyDataSetChanged();
                canLoadMore = false;
                page = 0;
                roleType=10;
                if(clubInfo!=null){
                    List<Object> mlist=new ArrayList<>(5);
                    mlist.add(clubInfo.getClubId());
                    mlist.add("");
                    mlist.add("1");
                    mlist.add("10");
                    mlist.add(roleType);
                    requestDefault(166,mlist);
                }
                selectTab(vipText,vipLine);
                break;
            case R.id.rl_chengyuan:
                members.clear();
                adapter.notifyDataSetChanged();
                canLoadMore = false;
                page = 0;
                roleType=11;
                if(clubInfo!=null){
                    List<Object> mlist=new ArrayList<>(5);
                    mlist.add(clubInfo.getClubId());
                    mlist.add("");
                    mlist.add("1");
                    mlist.add("10");
                    mlist.add(roleType);
                    requestDefault(166,mlist);
                }
                selectTab(memberText,memberLine);
                break;
        }
    }
    /**
     * Puts all three labels back to the unselected color and hides all underlines, then highlights
     * the given label and shows the given line. The caller must pass a label and a line from the
     * same tab.
     */
    private void selectTab(TextView textView,View line) {
        coachText.setTextColor(Color.parseColor("#4C4C4C"));
        vipText.setTextColor(Color.parseColor("#4C4C4C"));
        memberText.setTextColor(Color.parseColor("#4C4C4C"));
        coachLine.setVisibility(View.GONE);
        vipLine.setVisibility(View.GONE);
        memberLine.setVisibility(View.GONE);
        textView.setTextColor(Color.parseColor("#F39221"));
        line.setVisibility(View.VISIBLE);
    }
    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 166:{
                BaseResponse baseResponse= (BaseResponse) msg.obj;
                if(baseResponse!=null){
                    // For request 166, getMsg holds the list of members in the requested page.
                    List<ClubMember> mlist= (List<ClubMember>) baseResponse.getMsg();
                    // canLoadMore becomes true only if this page has at least one member. An empty
                    // page leaves it false, so scrolling stops asking for more, although page is
                    // still increased.
                    for (ClubMember clubMember : mlist) {
                        members.add(clubMember);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                    page++;
                }
                if(refreshing){
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
            case 167:{
                BaseResponse baseResponse= (BaseResponse) msg.obj;
                if(baseResponse!=null){
                    List<ClubMember> mlist= (List<ClubMember>) baseResponse.getMsg();
                    // The header reply is used only when it holds exactly two entries: the first
                    // is checked as the manager and the second as the current user. Any other size
                    // leaves the header as it was.
                    if(mlist!=null&&mlist.size()==2){

                        ClubMember clubMember = mlist.get(0);
                        // The manager's name and avatar are shown only when the first entry has
                        // club role 0.
                        if(clubMember.getClubRole()==0){
                            managerNameText.setText(clubMember.getUserName());
                            activity.loadImage("http://www.sport-server.example/vrbicycle"+clubMember.getUserLogo(),managerImage);
                        }
                        ClubMember clubMember1 = mlist.get(1);
                        // Roles 1, 10 and 11 select the coach, vip and member labels. Any other
                        // role leaves the role text unchanged, but the avatar is still loaded.
                        if(clubMember1.getClubRole()==1){
                            roleText.setText(getString(R.string.coach));
                        }else if(clubMember1.getClubRole()==10){
                            roleText.setText(getString(R.string.vip));
                        }else if(clubMember1.getClubRole()==11){
                            roleText.setText(getString(R.string.member));
                        }
                        activity.loadImage("http://www.sport-server.example/vrbicycle"+clubMember1.getUserLogo(),headImage);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            // A failed header request changes nothing, so the header keeps whatever it showed
            // before.
            case 167:
                break;
            case 166:
                // Re-enables paging after a member page request.
                canLoadMore = true;
                if(refreshing){
                    refreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.member);
    }

    /**
     * Loads the next member page when scrolling stops after a downward move and the last visible
     * row is within the last four positions.
     */
    private class ClubPartScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the most recent vertical scroll that was not zero. A callback with dy of 0
         * keeps the previous value.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if (scrollingDown) {
                    // For example, with 10 rows itemCount - 4 is 6, so stopping with row index 6
                    // or later visible triggers a load.
                    if (lastPosition >= itemCount - 4) {
                        if (canLoadMore) {
                            // Cleared before sending, so later idle events cannot request the same
                            // page again until the reply or the error handler turns it back on.
                            canLoadMore = false;
                            if(clubInfo!=null){
                                List<Object> mlist=new ArrayList<>();
                                mlist.add(clubInfo.getClubId());
                                mlist.add("");
                                // After the first page, page is 1, so this sends "2".
                                mlist.add(String.valueOf(page+1));
                                mlist.add("10");
                                mlist.add(roleType);
                                requestDefault(166,mlist);
                            }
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
