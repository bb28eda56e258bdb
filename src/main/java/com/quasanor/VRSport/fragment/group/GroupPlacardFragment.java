/*
 * Lists a group's announcements ten at a time and lets managers add or delete them. refreshTitle
 * decides from the arguments whether to reload. A reload restarts at page 1 with request 360, and
 * onMessageReceived appends each non-empty page. PlacardScrollListener asks for the next page near
 * the bottom. The loading flag keeps a second page request from starting while one is in flight.
 * Deleting goes through a confirmation dialog and request 359. When that request returns, the row
 * given by the response is removed and the group detail page is marked for refresh. The title bar
 * is drawn by the layout, with its own back, settings and done buttons.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Guideline;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupPlacardAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 跑团公告管理页面
 */
public class GroupPlacardFragment extends BaseFragment implements View.OnClickListener {
    private GroupInfo groupInfo;
    private SwipeRefreshLayout refreshLayout;
    private int selectedPosition;// 点击列表
    /**
     * True from the moment a page request is sent until its response or error arrives. The scroll
     * listener will not start another request while it is set.
     */
    private boolean loading;
    /**
     * Counts the pages received so far. 0 means nothing is loaded yet, and the next page to ask
     * for is pageIndex + 1.
     */
    private int pageIndex;
    private BaseApplication app;
    private RelativeLayout settingButton;
    private RelativeLayout completeButton;
    private PopupWindow settingPopup;
    private List<GroupPlacard> placards = new ArrayList<>();
    private GroupPlacardAdapter placardAdapter;
    private LinearLayoutManager layoutManager;
    private Dialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_placard;
    }

    @Override
    protected int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        Guideline guideTitle = findView(R.id.guide_line_title);
        // The title bar is hidden, so the layout's guideline is moved down by the bar's height to
        // keep the list below the custom title row.
        guideTitle.setGuidelineBegin(getTitleView().getTitleBarHeight());
        RelativeLayout backButton = findView(R.id.rl_title_back);
        backButton.setOnClickListener(this);
        settingButton = findView(R.id.rl_title_setting);
        completeButton = findView(R.id.rl_title_complete);
        settingButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        placardAdapter = new GroupPlacardAdapter(activity, placards);
        placardAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is remembered so that, on return from the detail page, only this
                // row needs to be redrawn.
                selectedPosition = position;
                Bundle bundle = new Bundle();
                bundle.putString("from", "placard");
                bundle.putParcelable("groupInfo", groupInfo);
                bundle.putParcelable("groupPlacard", placards.get(position));
                activity.startFragmentWithArgs(GroupPlacardDetailFragment.class, bundle);
            }
        });
        placardAdapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDeleteDialog(position);
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new PlacardScrollListener());
        recyclerView.setAdapter(placardAdapter);

        refreshLayout = findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh resets paging exactly as refreshTitle does, asking again for
                // page "1" with a page size of "10".
                pageIndex = 0;
                loading = true;
                placards.clear();
                placardAdapter.notifyDataSetChanged();
                List<Object> params = new ArrayList<>(3);
                params.add(groupInfo.getGroupId());
                params.add("1");
                params.add("10");
                requestDefault(360, params);
            }
        });

        app = (BaseApplication) getApp();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 360://跑团公告列表
                loading = false;
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_placard);
    }

    @Override
    public void refreshTitle() {
        GroupInfo groupInfo1 = getArgs().getParcelable("groupInfo");
        if (groupInfo1 != null) {
            // The settings entry is shown only to users with manage rights. The done button is
            // hidden every time, because any reload leaves edit mode.
            settingButton.setVisibility(groupInfo1.hasManagePermission()?View.VISIBLE:View.GONE);
            completeButton.setVisibility(View.GONE);
            switch (getArgs().getString("from", "")) {
                case "groupDetail":
                    // Coming back from the group detail for the same group keeps the list and
                    // scroll position as they are.
                    if (groupInfo != null && groupInfo.getGroupId().equals(groupInfo1.getGroupId())) {
                        return;
                    }
                    break;
                case "placardDetail":
                    // No reload is needed after the detail page. The row that was opened is
                    // rebound only if that page reported a change.
                    if (getArgs().getBoolean("wantRefresh")) {
                        placardAdapter.notifyItemChanged(selectedPosition);
                    }
                    return;
                case "add":
                    // The add screen reports whether it posted anything. Without a change the list
                    // is kept; with one, the whole list is fetched again so the new announcement
                    // appears.
                    if (!getArgs().getBoolean("wantRefresh")) {
                        return;
                    }
                    break;
            }
            groupInfo = groupInfo1;
            refreshLayout.setRefreshing(true);
            pageIndex = 0;
            loading = true;
            placards.clear();
            // A reload always leaves delete mode, which matches the done button being hidden
            // above.
            placardAdapter.setEditMode(false);
            placardAdapter.notifyDataSetChanged();
            List<Object> params = new ArrayList<>();
            params.add(groupInfo.getGroupId());
            params.add("1");
            params.add("10");
            requestDefault(360, params);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 359://删除跑团公告
                BaseResponse response = (BaseResponse) msg.obj;
                // The static flag tells the group detail page to refetch its announcements the
                // next time it is shown.
                GroupDetailFragment.needPlacardRefresh = true;
                // The delete request was sent with the row position as its second argument, and
                // that position is read back here from the response's timestamp to know which row
                // to drop.
                int index = (int) response.getTimestamp();
                placards.remove(index);
                placardAdapter.notifyItemRemoved(index);
                // Removing one row shifts every later row up by one, so those rows are rebound.
                // This keeps their delete buttons tied to the right index.
                placardAdapter.notifyItemRangeChanged(index, placardAdapter.getItemCount());
                break;
            case 360: //跑团公告列表
                List<GroupPlacard> local = (List<GroupPlacard>) ((BaseResponse) msg.obj).getMsg();
                // An empty or null page leaves pageIndex unchanged, so the next scroll near the
                // bottom asks for the same page again.
                if (local != null && local.size() > 0) {
                    pageIndex += 1;
                    placards.addAll(local);
                    placardAdapter.notifyDataSetChanged();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                activity.goBack();
                break;
            case R.id.rl_title_complete:
                // Leaving edit mode restores the settings button and redraws every row without its
                // delete control.
                settingButton.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.GONE);
                placardAdapter.setEditMode(false);
                placardAdapter.notifyItemRangeChanged(0, placardAdapter.getItemCount());
                break;
            case R.id.rl_title_setting:
                // The settings button acts as a toggle: it shows the popup when the popup is
                // hidden and dismisses it when it is showing.
                if (settingPopup == null || !settingPopup.isShowing()) {
                    showSettingPopup();
                } else {
                    settingPopup.dismiss();
                }
                break;
        }
    }

    private void showDeleteDialog(final int position) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated fresh on each call, so the click listener below captures this
        // call's position.
        View layout = inflater.inflate(R.layout.dialog_notify, new LinearLayout(activity));
        TextView contentView = (TextView) layout.findViewById(R.id.tv_text);
        RelativeLayout okButton = (RelativeLayout) layout.findViewById(R.id.ly_confirm);
        RelativeLayout cancelButton = (RelativeLayout) layout.findViewById(R.id.ly_cancel);
        contentView.setText(getString(R.string.sure_to_delete_placard));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on either button. Only the confirm button goes on to send the
                // delete request.
                dialog.dismiss();
                if (v.getId() == R.id.ly_confirm) {
                    List<Object> params = new ArrayList<>();
                    // The parameters are sent in this fixed order: 1, the current user id, the
                    // group id, an empty string and the announcement id.
                    params.add(1);
                    params.add(app.getCurrentUserId());
                    params.add(groupInfo.getGroupId());
                    params.add("");
                    params.add(placards.get(position).getPlacardId());
                    requestWithDelay(359, position, params);
                }
            }
        };
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        // The dialog window is created and sized once, and later calls reuse it.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.DialogStyle);
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = Gravity.CENTER;
                // The dialog takes four fifths of the screen width. For example, a 1080-pixel-wide
                // screen gives 1080 * 8 / 10 = 864 pixels.
                lp.width = screenWidth * 8 / 10;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.onWindowAttributesChanged(lp);
            }
        }
        // 每次使用新的布局，确保按钮对应当前选中的公告
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 显示设置popup弹窗
     */
    private void showSettingPopup() {
        // The popup and its listener are built once. Later calls only show it again at the
        // computed spot.
        if (settingPopup == null) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_group_placard_setting, new LinearLayout(activity));
            TextView addLabel = view.findViewById(R.id.tv_one);
            TextView deleteLabel = view.findViewById(R.id.tv_two);
            addLabel.setText(getString(R.string.add_placard));
            deleteLabel.setText(getString(R.string.delete_placard));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before either action runs, so it is not left open over the
                    // add screen.
                    settingPopup.dismiss();
                    switch (v.getId()) {
                        case R.id.tv_one:
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isAddPlacard", true);
                            bundle.putParcelable("groupInfo", groupInfo);
                            activity.startFragmentWithArgs(GroupAddTextFragment.class, bundle);
                            break;
                        // "Delete" switches the list into edit mode and swaps the settings button
                        // for the done button, which leaves edit mode again.
                        case R.id.tv_two:
                            settingButton.setVisibility(View.GONE);
                            completeButton.setVisibility(View.VISIBLE);
                            placardAdapter.setEditMode(true);
                            placardAdapter.notifyItemRangeChanged(0, placardAdapter.getItemCount());
                            break;
                    }
                }
            };
            addLabel.setOnClickListener(listener);
            deleteLabel.setOnClickListener(listener);

            settingPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            settingPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Together with the transparent background, this lets a tap outside the popup dismiss
            // it.
            settingPopup.setOutsideTouchable(true);
        }

        int x = DensityUtil.dpToPx(activity, 10);
        int iconSize = DensityUtil.spToPx(activity, 16);
        // space is the gap above and below the icon inside the title bar. With a bar of 48 pixels
        // and an icon of 16, space = (48 - 16) / 2 = 16.
        int space = (getTitleView().getTitleBarHeight() - iconSize)/2;
        // The popup's top is set just under the settings icon, counted from the screen top. With
        // the numbers above, y = 16 + 16 + status bar height + 8.
        int y = iconSize + space + activity.getStatusBarHeight() + space/2;
        settingPopup.showAtLocation(settingButton, Gravity.END | Gravity.TOP, x, y);
    }

    private class PlacardScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Records the direction of the last scroll step that moved. This way, only a downward
         * scroll that comes to rest can ask for more.
         */
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Despite its name, firstItem holds the last visible position, and lastItem holds
                // the total item count.
                int firstItem = layoutManager.findLastVisibleItemPosition();
                int lastItem = layoutManager.getItemCount();
                // The next page is asked for when the last visible row is within four rows of the
                // end. For example, with 10 items, resting on position 6 or later meets 6 >= 10 -
                // 4.
                if (isScrollingDown && firstItem >= lastItem - 4 && !loading) {
                    loading = true;
                    List<Object> params = new ArrayList<>();
                    params.add(groupInfo.getGroupId());
                    // After one page has arrived, pageIndex is 1, so this asks for page "2".
                    params.add(String.valueOf(pageIndex + 1));
                    params.add("10");
                    requestDefault(360, params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 leaves the last direction in place.
            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            }
        }
    }
}
