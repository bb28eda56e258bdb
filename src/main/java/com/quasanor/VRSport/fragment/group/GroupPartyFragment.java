/*
 * Lists a group's parties ten at a time with pull-to-refresh and load-more on scroll, using its
 * own title bar in place of the shared one. refreshTitle reads the "from" and "wantRefresh"
 * arguments to decide, case by case, whether to reload the list, re-bind only the last opened row,
 * or keep things as they are. Managers get a popup offering to create a party or view their own
 * parties; other users get a direct my-parties button. Tapping a row stores its index and opens
 * GroupPartyDetailFragment with the group and that party. page and loading are shared by the
 * refresh, scroll and reply paths so that only one page request runs at a time.
 */
package com.quasanor.VRSport.fragment.group;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Guideline;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupPartyAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupPartyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static one-shot flag: when set, the next return from "groupDetail" reloads even for the same
     * group, and the flag is cleared there.
     */
    public static boolean skipGroupReload;
    private PopupWindow settingPopup;
    private RelativeLayout settingButton, myPartyButton;
    private LinearLayoutManager layoutManager;
    private GroupPartyAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private BaseApplication app;

    private GroupInfo groupInfo;

    private List<GroupParty> parties = new ArrayList<>();

    private boolean loading;
    private int page;
    /**
     * Index of the last row opened; used to re-bind only that row when the detail screen comes
     * back with wantRefresh.
     */
    private int selectedIndex;

    private void showSettingPopup() {
        // The popup is built once and reused; later calls only show it again.
        if(settingPopup == null) {
            LinearLayout container = new LinearLayout(activity);
            View content = getLayoutInflater().inflate(R.layout.dialog_group_placard_setting, container);
            TextView releaseParty = content.findViewById(R.id.tv_one);
            TextView myParty = content.findViewById(R.id.tv_two);
            releaseParty.setText(getString(R.string.add_party));
            myParty.setText(getString(R.string.my_party));

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before navigating so the popup does not stay over the next
                    // fragment.
                    settingPopup.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "partyList");
                    bundle.putParcelable("groupInfo", groupInfo);
                    switch (view.getId()) {
                        case R.id.tv_one:
                            activity.startFragmentWithArgs(GroupPartyReleaseFragment.class, bundle);
                            break;

                        case R.id.tv_two:
                            activity.startFragmentWithArgs(GroupMyPartyFragment.class, bundle);
                            break;
                    }
                }
            };

            releaseParty.setOnClickListener(listener);
            myParty.setOnClickListener(listener);

            settingPopup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            settingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            settingPopup.setOutsideTouchable(true);
        }

        int offsetX = DensityUtil.dpToPx(activity, 10.0F);
        int textHeight = DensityUtil.spToPx(activity, 16.0F);
        // Places the popup just below the title text. For example, with a 150px title bar, 48px
        // text and a 72px status bar: titlePadding = (150 - 48) / 2 = 51, so offsetY = 48 + 51 +
        // 72 + 51 / 2 (25 in integer division) = 196.
        int titlePadding = (getTitleView().getTitleBarHeight() - textHeight) / 2;
        int offsetY = textHeight + titlePadding + activity.getStatusBarHeight() + titlePadding / 2;

        settingPopup.showAtLocation(settingButton, Gravity.END | Gravity.TOP, offsetX, offsetY);
    }

    @Override
    protected void initViews() {
        // The shared title bar is hidden. The guideline below is pushed down by the title bar
        // height, so the custom title area in the layout takes the same space.
        setTitleBarHidden(true);

        Guideline guideline = findView(R.id.guide_line_title);
        guideline.setGuidelineBegin(getTitleView().getTitleBarHeight());

        RelativeLayout backButton = findView(R.id.rl_title_back);
        backButton.setOnClickListener(this);
        settingButton = findView(R.id.rl_title_setting);
        myPartyButton = findView(R.id.rl_title_my_party);
        settingButton.setOnClickListener(this);
        myPartyButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupPartyAdapter(activity, parties);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectedIndex = position;
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", groupInfo);
                bundle.putParcelable("groupParty", parties.get(position));
                activity.startFragmentWithArgs(GroupPartyDetailFragment.class, bundle);
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PartyScrollListener());

        swipeRefresh = findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page: page 0 with the literal "1" requests page one of ten,
                // and loading = true keeps the scroll listener from sending another page request
                // at the same time.
                page = 0;
                loading = true;
                parties.clear();
                adapter.notifyDataSetChanged();

                List<Object> params = new ArrayList<>(4);
                params.add(groupInfo.getGroupId());
                params.add(app.getCurrentUserId());
                params.add("1");
                params.add("10");
                requestDefault(369, params);
            }
        });

        // app is read first in refreshTitle and in refresh requests, so setting it last here is
        // enough.
        app = (BaseApplication) getApp();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_party;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // Kept in a temporary until the reload decision is made, so the "groupDetail" case can
        // still compare the new group id with the one already shown.
        GroupInfo tempGroupInfo = bundle.getParcelable("groupInfo");
        if(tempGroupInfo != null) {
            // Managers see the settings button that opens the popup; others see only the
            // my-parties button.
            if(tempGroupInfo.hasManagePermission()) {
                settingButton.setVisibility(View.VISIBLE);
                myPartyButton.setVisibility(View.GONE);
            } else {
                myPartyButton.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.GONE);
            }

            // Any "from" value not listed here, including the empty default, falls through to a
            // full reload.
            String from = bundle.getString("from", "");
            switch (from) {
                case "myParty":
                case "add":
                    // Returning from the my-parties or create screens reloads only when they asked
                    // for it through "wantRefresh".
                    if(!getArgs().getBoolean("wantRefresh")) {
                        return;
                    }
                    break;

                case "partyDetail":
                    // Back from a party's detail the list is never reloaded; at most the row that
                    // was opened is re-bound.
                    if(getArgs().getBoolean("wantRefresh")) {
                        adapter.notifyItemChanged(selectedIndex);
                    }
                    return;

                case "groupDetail":
                    // Back from group detail, the same group id skips the reload and keeps the
                    // current list and scroll position, unless skipGroupReload forces one.
                    if(skipGroupReload) {
                        skipGroupReload = false;
                    } else if(groupInfo != null && groupInfo.getGroupId().equals(tempGroupInfo.getGroupId())) {
                        return;
                    }
                    break;
            }


            groupInfo = tempGroupInfo;
            // Shows the spinner by hand, since setRefreshing does not trigger onRefresh, and
            // repeats the pull-to-refresh reset and first-page request.
            swipeRefresh.setRefreshing(true);
            page = 0;
            loading = true;
            parties.clear();
            adapter.notifyDataSetChanged();

            List<Object> params = new ArrayList<>(4);
            params.add(groupInfo.getGroupId());
            params.add(app.getCurrentUserId());
            params.add("1");
            params.add("10");
            requestDefault(369, params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                activity.goBack();
                break;

            case R.id.rl_title_my_party:
                Bundle bundle = new Bundle();
                bundle.putString("from", "partyList");
                bundle.putParcelable("groupInfo", groupInfo);
                activity.startFragmentWithArgs(GroupMyPartyFragment.class, bundle);
                break;

            case R.id.rl_title_setting:
                // The settings button toggles the popup: a second tap while it shows closes it.
                if(settingPopup != null && settingPopup.isShowing()) {
                    settingPopup.dismiss();
                } else {
                    showSettingPopup();
                }

                break;
        }
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            // group party page request
            case 369:
                // On failure loading is cleared, so the next idle scroll near the end retries the
                // same page.
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // group party page request
            case 369:
                BaseResponse response = (BaseResponse) msg.obj;
                List<GroupParty> list = (List<GroupParty>) response.getMsg();
                // A null or empty page leaves page and the list unchanged, so a later scroll asks
                // for the same page number again.
                if(list != null && list.size() > 0) {
                    page++;
                    parties.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                loading = false;
                swipeRefresh.setRefreshing(false);
                break;

            // Only a toast with the reply message is shown; the list is left as it is.
            case 367:
                response = (BaseResponse) msg.obj;
                showToast((String) response.getMsg());
                break;
        }
    }

    private class PartyScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // Loads the next page once the last visible row is within four of the end. For
                // example, with 10 parties a last visible index of 6 or more qualifies when the
                // user was scrolling down and nothing is in flight. After one page, page + 1 asks
                // for "2".
                if((lastVisibleItem >= totalItemCount - 4) && scrollingDown && !loading ) {
                    loading = true;
                    List<Object> params = new ArrayList<>(4);
                    params.add(groupInfo.getGroupId());
                    params.add(app.getCurrentUserId());
                    params.add(String.valueOf(page + 1));
                    params.add("10");
                    requestDefault(369, params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A zero dy keeps the previous direction, so only real vertical movement changes it.
            if(dy > 0) {
                scrollingDown = true;
            } else if(dy < 0) {
                scrollingDown = false;
            }
        }
    }
}
