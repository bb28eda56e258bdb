/*
 * Shows the main paged list of groups, switched by a top tab (sport, nearby, hot) and a sport
 * filter (run, ride, row). A tab or filter change, pull-to-refresh, the static needRefresh flag
 * and a scroll near the bottom all lead to loadGroups. loadGroups sends request 353 with the
 * current tab, filter, stored coordinates and next page number. Replies arrive in
 * onMessageReceived or onErrorMessage, and a reply is applied only when its timestamp equals the
 * loads counter. groupList, pageIndex and loading are the shared state: a fresh query first
 * empties the list and sets pageIndex to 0, while scroll loads append to it.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Guideline;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Read in refreshTitle: when true, that call resets it, sets
     * GroupDetailFragment.forceGroupReload and reloads the list from the first page if no load is
     * running.
     */
    public static boolean needRefresh = false;

    /** 运动圈类型 */
    private byte tabType;
    /** 上一个运动圈类型 */
    private byte lastTabType;

    /** 圈子分类 */
    private byte filterType;
    /** 上一个圈子分类 */
    private byte lastFilterType;

    private GroupAdapter adapter;
    private LinearLayoutManager layoutManager;

    private BaseApplication app;
    /**
     * Both coordinates are read once in initViews from the default shared preferences, with an
     * empty string when absent, and are sent unchanged with every request.
     */
    private String longitude;
    private String latitude;

    /** 页号 */
    private int pageIndex;
    /** 是否正在加载 */
    private  boolean loading;
    /** Counts loads; a reply stamped with an older count is stale and is dropped. */
    private int loads;

    private TextView sportTab;
    private TextView nearTab;
    private TextView hotTab;
    private TextView runTab;
    private TextView ridingTab;
    private TextView rowingTab;
    private ImageView runIcon;
    private ImageView ridingIcon;
    private ImageView rowingIcon;
    private SwipeRefreshLayout swipeRefresh;

    /** 运动圈运动 */
    private final byte typeSport = 1;
    /** 运动圈附近 */
    private final byte typeNear = 2;
    /** 运动圈热门 */
    private final byte typeHot = 3;

    /**
     * The adapter is built on this list, and every change is followed by notifyDataSetChanged.
     * Item clicks read from it by adapter position, so the code clears and refills it in place and
     * never reassigns it.
     */
    private List<GroupInfo> groupList = new ArrayList<>();
    /** 提醒弹框 */
    private Dialog createNoticeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initViews() {

        setTitleBarHidden(true);
        // The framework title bar is hidden, and the layout's own header is laid out against a
        // guideline placed at the title bar's height.
        Guideline guideline = (Guideline) findView(R.id.guide_line_title);
        guideline.setGuidelineBegin(getTitleView().getTitleBarHeight());

        ImageView searchButton = (ImageView) findView(R.id.img_search_group);
        ImageView createButton = (ImageView) findView(R.id.img_create_group);
        LinearLayout createLayout = (LinearLayout) findView(R.id.ll_has_join_group);

        searchButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        createLayout.setOnClickListener(this);

        sportTab = (TextView) findView(R.id.tv_sport_group);
        nearTab = (TextView) findView(R.id.tv_near_group);
        hotTab = (TextView) findView(R.id.tv_hot_group);
        runTab = (TextView) findView(R.id.tv_run_group);
        ridingTab = (TextView) findView(R.id.tv_riding_group);
        rowingTab = (TextView) findView(R.id.tv_rowing_group);
        runIcon = (ImageView) findView(R.id.img_run_group);
        ridingIcon = (ImageView) findView(R.id.img_riding_group);
        rowingIcon = (ImageView) findView(R.id.img_rowing_group);
        sportTab.setOnClickListener(this);
        nearTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        runIcon.setOnClickListener(this);
        ridingIcon.setOnClickListener(this);
        rowingIcon.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupAdapter(activity, groupList);
        // Opens GroupDetailFragment with the tapped GroupInfo stored under the "groupInfo" key,
        // the same key GroupIntroduceFragment reads from its arguments.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle groupBundle = new Bundle();
                groupBundle.putParcelable("groupInfo", groupList.get(position));
                activity.startFragmentWithArgs(GroupDetailFragment.class, groupBundle);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Unlike a tap on a tab, this path does not check loading. loadGroups bumps loads,
                // so a reply still in flight from before the clear carries an older stamp and is
                // dropped instead of being appended to the emptied list.
                GroupDetailFragment.forceGroupReload = true;
                groupList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                loadGroups();
            }
        });

        // lastTabType and lastFilterType tell selectTab and selectFilter which view to restyle as
        // unselected, so they start equal to the initial sport tab and filter 1.
        lastTabType = typeSport;
        tabType = typeSport;
        app = (BaseApplication) getApp();
        SharedPreferences sharedPrefs = getDefaultPrefs();
        longitude = sharedPrefs.getString("longitude", "");
        latitude = sharedPrefs.getString("latitude", "");

        lastFilterType = 1;
        filterType = 1;

        // The spinner is shown before the first request and is turned off in onMessageReceived.
        swipeRefresh.setRefreshing(true);
        loadGroups();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            // 353 is the request id loadGroups passes to requestWithDelay; a failure stamped with
            // an older count than loads belongs to a superseded request and is ignored.
            case 353:
                if (((BaseResponse) msg.obj).getTimestamp() != loads) break;
                // This only clears loading. The spinner is turned off in onMessageReceived.
                loading = false;

                break;
        }
    }

    @Override
    public void refreshTitle() {
        if (needRefresh) {
            needRefresh = false;// 重置刷新标识
            GroupDetailFragment.forceGroupReload = true;

            // While a load is running the reload is skipped, and because needRefresh was already
            // reset above, nothing repeats it later.
            if (!loading) {
                swipeRefresh.setRefreshing(true);
                groupList.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 0;
                loadGroups();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always returns to HomeFragment with pendingTab set to 0 and consumes the
        // event; any other key returns false so it is handled elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HomeFragment.pendingTab = 0;
            activity.startFragment(HomeFragment.class);
            return true;
        }
        return false;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Each tab and filter case returns early when that choice is already selected, so tapping
        // the current choice neither restyles nor reloads.
        switch (id) {
            case R.id.img_search_group:
                activity.startFragment(GroupSearchFragment.class);
                break;
            case R.id.img_create_group:
                 showCreateNotify();
                break;
            case R.id.ll_has_join_group:
                activity.startFragment(GroupHasJoinFragment.class);
                break;
            case R.id.tv_sport_group:// 运动
                if (tabType == typeSport) {
                    return;
                }
                selectTab(typeSport);
                break;
            case R.id.tv_near_group:// 附近
                if (tabType == typeNear) {
                    return;
                }
                selectTab(typeNear);
                break;
            case R.id.tv_hot_group:// 热门
                if (tabType == typeHot) {
                    return;
                }
                selectTab(typeHot);
                break;
            case R.id.img_run_group:// 跑步
                if (filterType == 0) {
                    return;
                }
                selectFilter((byte) 0);
                break;
            case R.id.img_riding_group:// 骑行
                if (filterType == 1) {
                    return;
                }
                selectFilter((byte) 1);
                break;
            case R.id.img_rowing_group:// 划船
                if (filterType == 2) {
                    return;
                }
                selectFilter((byte) 2);
                break;
        }
    }

    @Override
    public void onMessageReceived(final Message msg) {

        switch (msg.what) {
            case 353:
                // Only the reply to the latest loadGroups call is used. For example, if the user
                // switches tab while the old tab's page is loading, loads goes from 1 to 2, so the
                // late reply stamped 1 is skipped and the spinner is left to the newer reply.
                if (((BaseResponse) msg.obj).getTimestamp() != loads) break;
                List<GroupInfo> tempGroupList = (List<GroupInfo>) ((BaseResponse) msg.obj).getMsg();
                // pageIndex advances only when rows arrive. Starting at 0, the first request asks
                // for page 1; a non-empty reply makes pageIndex 1, so the next scroll asks for
                // page 2. An empty reply leaves pageIndex as it is, so the same page is asked for
                // again.
                if (tempGroupList != null && tempGroupList.size() > 0) {
                    // 设置数据
                    groupList.addAll(tempGroupList);
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                }
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Loads the next page when scrolling comes to rest after a downward scroll and the last
     * visible row is within four rows of the end.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition =
                        layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();

                if (scrollingDown) {// 是否处于向下滚动的状态
                    // For example, with 20 rows loaded, itemCount - 4 is 16, so stopping with row
                    // 16 or later visible asks for more. The loading check keeps a second request
                    // from being sent while one is pending.
                    if (lastVisibleItemPosition >= itemCount - 4) {
                        if (!loading)
                            loadGroups();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A zero dy keeps the last direction, so a layout pass that reports no movement does
            // not reset it.
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            } else {
                return;
            }
        }
    }

    /**
     * 选择标签
     *
     * @param type
     */
    private void selectTab(byte type) {
        // 设置上一个tab未被选中的样式
        switch (lastTabType) {
            // typeSport, typeNear and typeHot can serve as case labels only because they are final
            // fields with constant initializers.
            case typeSport:
                sportTab.setTextSize(17);
                sportTab.setTextColor(0xFFC8C8C8);
                break;
            case typeNear:
                nearTab.setTextSize(17);
                nearTab.setTextColor(0xFFC8C8C8);
                break;
            case typeHot:
                hotTab.setTextSize(17);
                hotTab.setTextColor(0xFFC8C8C8);
                break;
        }
        // Both fields are set to the new type, so lastTabType always names the tab styled as
        // selected and the next call knows which one to grey out.
        tabType = type;
        lastTabType = tabType;

        // 设置现在tab被选中的样式
        switch (tabType) {
            case typeSport:
                sportTab.setTextSize(18);
                sportTab.setTextColor(0xFF383838);
                break;
            case typeNear:
                nearTab.setTextSize(18);
                nearTab.setTextColor(0xFF383838);
                break;
            case typeHot:
                hotTab.setTextSize(18);
                hotTab.setTextColor(0xFF383838);
                break;
        }

        // A new tab starts a fresh query: the list is emptied, paging restarts at page 1, and the
        // spinner stays on until onMessageReceived turns it off.
        groupList.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 0;
        swipeRefresh.setRefreshing(true);
        loadGroups();
    }

    /**
     * 选择分类
     *
     * @param type
     */
    private void selectFilter(byte type) {
        // 设置上次选择不被选中的样式
        switch (lastFilterType) {
            case 0:// 跑步
                runTab.setTextColor(0xFFC7C7C7);
                runIcon.setImageResource(R.drawable.group_bg_type_no_select);
                break;
            case 1:// 骑行
                ridingTab.setTextColor(0xFFC7C7C7);
                ridingIcon.setImageResource(R.drawable.group_bg_type_no_select);
                break;
            case 2:// 划船
                rowingTab.setTextColor(0xFFC7C7C7);
                rowingIcon.setImageResource(R.drawable.group_bg_type_no_select);
                break;
        }
        // Filters use the plain values 0, 1 and 2, the same values onClick compares against; the
        // chosen byte is sent as-is in the request.
        filterType = type;
        lastFilterType = filterType;

        // 设置现在的样式为被选中
        switch (filterType) {
            case 0:// 跑步
                runTab.setTextColor(0xFFFFFFFF);
                runIcon.setImageResource(R.drawable.group_bg_type_select);
                break;
            case 1:// 骑行
                ridingTab.setTextColor(0xFFFFFFFF);
                ridingIcon.setImageResource(R.drawable.group_bg_type_select);
                break;
            case 2:// 划船
                rowingTab.setTextColor(0xFFFFFFFF);
                rowingIcon.setImageResource(R.drawable.group_bg_type_select);
                break;
        }

        groupList.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 0;
        swipeRefresh.setRefreshing(true);
        loadGroups();
    }

    /**
     * 加载圈子列表
     */
    private void loadGroups() {
        // loading blocks loads from scrolling and from refreshTitle until a reply or error clears
        // it. loads is bumped before sending so that this request's stamp is the only one replies
        // are accepted against.
        loading = true;
        loads++;
        // The nine entries are positional, so their order matters. pageIndex is zero-based while
        // the page sent is one-based, hence pageIndex + 1.
        List<Object> data = new ArrayList<Object>(9);
        data.add(app.getCurrentUserId());// 用户id
        data.add("");
        data.add(longitude);
        data.add(latitude);
        data.add("");
        data.add(filterType);
        data.add(tabType);
        data.add((pageIndex + 1));
        data.add("10");
        // The id 353 and the loads stamp are what onMessageReceived and onErrorMessage match
        // replies against.
        requestWithDelay(353, loads, data);
    }

    /**
     * 显示创建通知弹框
     */
    private void showCreateNotify() {
        // With a non-null root, inflate attaches the layout to this new LinearLayout and returns
        // that LinearLayout, which becomes the dialog content.
        View createView = getLayoutInflater().inflate(R.layout.dialog_group_create_notify, new LinearLayout(activity));
        ImageView img = (ImageView) createView.findViewById(R.id.img_confirm);
        // The listener reads createNoticeDialog at tap time, so it dismisses the dialog created
        // below in this same call.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNoticeDialog.dismiss();
                // 跳转到创建第一步
                activity.startFragment(GroupCreateFirstFragment.class);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        createNoticeDialog = new Dialog(activity, R.style.DialogStyle);
        createNoticeDialog.setContentView(createView);
        Window window = createNoticeDialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams =
                createNoticeDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width in pixels: for example, 1080 px gives 1080 * 8 /
        // 10 = 864. Multiplying before dividing keeps integer division from dropping the fraction
        // early.
        layoutParams.width = dm.widthPixels * 8 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        createNoticeDialog.onWindowAttributesChanged(layoutParams);
        createNoticeDialog.show();
    }
}
