/*
 * Shows one group party's details with a paged list of its members, and lets the current user join
 * or leave the party. refreshTitle reads the group and party from the fragment arguments, sets up
 * the join/quit bar and fires the first member page request. onMessageReceived appends each page
 * and, after a join or quit reply, flips the bar and reloads from page one. The loading flag and
 * page counter are shared by pull-to-refresh, the scroll listener and the reply handlers, so that
 * only one page request runs at a time. Going back passes needRefresh to the previous screen as
 * "wantRefresh".
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.group.GroupPartyDetailAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupPartyDetailFragment extends BaseFragment implements View.OnClickListener {
    private BaseApplication app;
    private LinearLayoutManager layoutManager;
    private ConstraintLayout joinLayout;
    private TextView joinText;
    private SwipeRefreshLayout swipeRefresh;

    private GroupPartyDetailAdapter adapter;

    private boolean loading;
    /**
     * Set once a join or quit reply arrives; sent back as "wantRefresh" when leaving, then
     * cleared.
     */
    private boolean needRefresh;
    /**
     * Count of non-empty member pages received so far; 0 after any reset, so the next page to ask
     * for is page + 1.
     */
    private int page;

    private GroupInfo groupInfo;
    private GroupParty groupParty;
    /**
     * Member rows passed to the adapter; the list object is never replaced, only cleared or
     * appended, and each change is followed by notifyDataSetChanged.
     */
    private List<UserInfo> users = new ArrayList<>();

    @Override
    protected void initViews() {
        // The title back arrow and the hardware back key in onKeyDown build the same bundle, so
        // both exits report needRefresh the same way.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "partyDetail");
                bundle.putBoolean("wantRefresh", needRefresh);
                activity.popFragment(bundle);
                needRefresh = false;
            }
        });

        joinText = findView(R.id.tv_join_or_quit);
        joinLayout = findView(R.id.ly_join_or_quit);
        joinLayout.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupPartyDetailAdapter(activity, users);
        // Tapping the party header opens the party introduction with the same GroupParty the
        // detail screen holds.
        adapter.setPartyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupParty", groupParty);
                activity.startFragmentWithArgs(GroupPartyIntroduceFragment.class, bundle);
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new PartyDetailScrollListener());

        swipeRefresh = findView(R.id.ly_swipe);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging before the request: page 0 plus the literal "1" asks for the first
                // page of 10 members, and loading = true stops the scroll listener from also
                // asking for a page meanwhile.
                page = 0;
                loading = true;
                users.clear();
                adapter.notifyDataSetChanged();

                List<Object> params = new ArrayList<>(3);
                params.add(groupParty.getPartyId());
                params.add("1");
                params.add("10");
                requestDefault(370, params);
            }
        });

        // app is first read in refreshTitle and onClick, so it only needs to be set before those
        // run.
        app = (BaseApplication) getApp();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_party_detail;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFEBEBEB;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // groupInfo is kept for the membership check in onClick; groupParty drives everything else
        // and may be absent, in which case nothing below runs.
        groupInfo = bundle.getParcelable("groupInfo");
        groupParty = bundle.getParcelable("groupParty");

        if(groupParty != null) {
            // The bar is hidden for a finished party and for its initiator, who can neither join
            // nor quit.
            if(groupParty.hasFinish() || groupParty.getInitiatorUserId().equals(app.getCurrentUserId())) {
                joinLayout.setVisibility(View.GONE);
            } else {
                joinLayout.setVisibility(View.VISIBLE);

                // Only join types 0 and 1 set a label; any other value leaves the bar showing
                // whatever text it already had.
                switch (groupParty.getJoinType()) {
                    case 0:
                        joinText.setText(getString(R.string.i_want_join));
                        break;

                    case 1:
                        joinText.setText(getString(R.string.exit_party));
                        break;
                }
            }


            adapter.setParty(groupParty);
            // Shows the spinner by hand, since setRefreshing does not fire onRefresh, then repeats
            // the same page-one reset and request as pull-to-refresh.
            swipeRefresh.setRefreshing(true);
            page = 0;
            loading = true;
            users.clear();
            adapter.notifyDataSetChanged();

            List<Object> params = new ArrayList<>(3);
            params.add(groupParty.getPartyId());
            params.add("1");
            params.add("10");
            requestDefault(370, params);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.party_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_join_or_quit:
                // An identity type of -1 stops here with a toast, before any join or quit request
                // is sent.
                if(groupInfo.getIdentityType() == -1) {
                    showToast(getString(R.string.not_member_please_join));
                    return;
                }

                // Join type 0 sends "1" with 1L as the second argument to requestWithDelay;
                // otherwise "0" with 0L. The reply handler in onMessageReceived branches on the
                // response timestamp.
                if(groupParty.getJoinType() == 0) {
                    List<Object> params = new ArrayList<>();
                    params.add(groupParty.getPartyId());
                    params.add(groupParty.getGroupId());
                    params.add(app.getCurrentUserId());
                    params.add("1");
                    requestWithDelay(368, 1L, params);
                } else {
                    List<Object> params = new ArrayList<>();
                    params.add(groupParty.getPartyId());
                    params.add(groupParty.getGroupId());
                    params.add(app.getCurrentUserId());
                    params.add("0");
                    requestWithDelay(368, 0L, params);
                }
                break;
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            // party members page request
            case 370:
                // Clearing loading on failure lets the next idle scroll at the bottom try the same
                // page again.
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // party members page request
            case 370:
                BaseResponse response = (BaseResponse) msg.obj;
                List<UserInfo> list = (List<UserInfo>) response.getMsg();
                // An empty or null page leaves page unchanged. A later scroll then asks for that
                // same page number again instead of skipping ahead.
                if(list != null && list.size() > 0) {
                    page++;
                    users.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                loading = false;
                swipeRefresh.setRefreshing(false);
                break;

            // join or quit request
            case 368:
                response = (BaseResponse) msg.obj;
                showToast((String) response.getMsg());
                // A timestamp of 0 puts the screen into the not-joined state and lowers the joined
                // count; any other value puts it into the joined state and raises it.
                if(response.getTimestamp() == 0L) {
                    joinText.setText(getString(R.string.i_want_join));
                    groupParty.setJoinType(0);
                    groupParty.subtractHasJoinNum();
                } else {
                    joinText.setText(getString(R.string.exit_party));
                    groupParty.setJoinType(1);
                    groupParty.addHasJoinNum();
                }
                // Marks both this screen's return bundle and the static flag on
                // GroupDetailFragment, so the screens opened earlier know to refresh.
                needRefresh = true;
                GroupDetailFragment.needPartyRefresh = true;
                // Member rows are reloaded from page one, because the join or quit changed who is
                // in the list.
                page = 0;
                loading = true;
                users.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);

                List<Object> params = new ArrayList<>();
                params.add(groupParty.getPartyId());
                params.add("1");
                params.add("10");
                requestDefault(370, params);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the pop with the result bundle is the only
        // navigation; other keys return false and are handled elsewhere.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "partyDetail");
            bundle.putBoolean("wantRefresh", needRefresh);
            activity.popFragment(bundle);
            needRefresh = false;
            return true;
        } else {
            return false;
        }
    }
    
    private class PartyDetailScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Remembers the direction of the last nonzero vertical scroll, so loading starts only when
         * the user was moving down.
         */
        boolean scrollingDown = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // Starts the next page when the last visible row is within four of the end. For
                // example, with 10 rows a last visible index of 6 or more qualifies. After one
                // page has arrived (page 1), String.valueOf(page + 1) asks for "2".
                if((lastVisibleItem >= totalItemCount - 4) && scrollingDown && !loading) {
                    loading = true;
                    List<Object> params = new ArrayList<>();
                    params.add(groupParty.getPartyId());
                    params.add(String.valueOf(page + 1));
                    params.add("10");
                    requestDefault(370, params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A zero dy, as in a horizontal-only move, keeps the previous direction.
            if(dy > 0) {
                scrollingDown = true;
            } else if(dy < 0) {
                scrollingDown = false;
            }
        }
    }
}
