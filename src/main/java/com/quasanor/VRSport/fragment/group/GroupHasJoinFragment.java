/*
 * Shows a paged, searchable list of groups under the has_join_group title, narrowed by a keyword
 * and a sport filter (run, ride, row). The search button, the keyboard search action, emptying the
 * text field, pull-to-refresh, a filter change and a scroll near the end all lead to loadGroups.
 * loadGroups sends request 363 with the coordinates, page, keyword and filter. onMessageReceived
 * appends non-empty pages and advances pageIndex, and it and onErrorMessage both clear the loading
 * flag and the spinner. keyword holds the text last committed, which can differ from what is
 * currently typed in the field.
 */
package com.quasanor.VRSport.fragment.group;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupHasJoinFragment extends BaseFragment implements View.OnClickListener {

    private GroupAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Used only for the current user id, which is sent first in every request.
     */
    private BaseApplication app;
    /** 经度 */
    private String longitude;
    /** 纬度 */
    private String latitude;

    /** 页号 */
    private int pageIndex;
    /** 是否正在加载 */
    private  boolean loading;
    /** 关键字 */
    private String keyword;

    /** 跑步 */
    private TextView runTab;
    /** 骑行 */
    private TextView ridingTab;
    /** 划船 */
    private TextView rowingTab;
    /** 跑步分类 */
    private ImageView runIcon;
    /** 骑行分类 */
    private ImageView ridingIcon;
    /** 划船分类 */
    private ImageView rowingIcon;
    /** 运动类型 */
    private byte filterType;
    /** 上一个运动类型 */
    private byte lastFilterType;
    /** 搜索输入框 */
    private EditText searchInput;
    /** 清空输入 */
    private RelativeLayout clearButton;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The adapter is built on this list; it is cleared and refilled in place, each change followed
     * by notifyDataSetChanged, and item clicks read from it by position.
     */
    private List<GroupInfo> groupList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_search;
    }

    @Override
    protected void initViews() {

        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        runTab = (TextView) findView(R.id.tv_run_group);
        ridingTab = (TextView) findView(R.id.tv_riding_group);
        rowingTab = (TextView) findView(R.id.tv_rowing_group);
        runIcon = (ImageView) findView(R.id.img_run_group);
        ridingIcon = (ImageView) findView(R.id.img_riding_group);
        rowingIcon = (ImageView) findView(R.id.img_rowing_group);
        runIcon.setOnClickListener(this);
        ridingIcon.setOnClickListener(this);
        rowingIcon.setOnClickListener(this);

        searchInput = (EditText) findView(R.id.edit_text);
        // The watcher reloads as soon as the field becomes empty, while the editor action listener
        // commits typed text as the keyword.
        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnEditorActionListener(new SearchEditorActionListener());

        clearButton = (RelativeLayout) findView(R.id.rl_delete);
        clearButton.setOnClickListener(this);

        ImageView searchButton = (ImageView) findView(R.id.img_search);
        searchButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupAdapter(activity, groupList);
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
        recyclerView.addOnScrollListener(new GroupHasJoinLoadMoreListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh hides the keyboard and restarts at page 1. Typed text replaces
                // keyword only when it is non-empty; otherwise the previous keyword stays, and
                // that keyword is already empty if the field was emptied.
                activity.hideKeyboard();
                pageIndex = 0;
                groupList.clear();
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    keyword = searchInput.getText().toString();
                }
                loadGroups();
            }
        });

        app = (BaseApplication) getApp();
        SharedPreferences sharedPrefs = getDefaultPrefs();
        longitude = sharedPrefs.getString("longitude", "");
        latitude = sharedPrefs.getString("latitude", "");

        // Filter 1 is the starting choice, and lastFilterType matches it so the first selectFilter
        // call greys out the right view.
        lastFilterType = 1;
        filterType = 1;

        // keyword starts empty, so the first load sends an empty keyword with filter 1.
        keyword = "";
        swipeRefresh.setRefreshing(true);
        loadGroups();
    }

    @Override
    public String getTitle() {
        return getString(R.string.has_join_group);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.rl_delete:
                // Setting empty text fires SearchTextWatcher.afterTextChanged, which clears
                // keyword and reloads, so this case needs no reload of its own.
                searchInput.setText("");
                break;
            case R.id.img_search:
                // Searching needs non-empty text; otherwise a toast is shown and no request is
                // sent.
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    showToast(getString(R.string.please_input_search_group_name));
                    return;
                }
               activity.hideKeyboard();
                keyword = searchInput.getText().toString();
                pageIndex = 0;
                groupList.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);
                loadGroups();
                break;
            case R.id.img_run_group: // 跑步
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
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            // 363 is the id loadGroups passes to requestDefault. A failure ends the load and hides
            // the spinner but leaves the list and pageIndex unchanged, so the next scroll asks for
            // the same page again.
            case 363:
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
        }
    }

    @Override
    public void refreshTitle() {
    }

    @Override
    public void onMessageReceived(final Message msg) {
        switch (msg.what) {
            case 363:
                List<GroupInfo> tempGroupList = (List<GroupInfo>) ((BaseResponse) msg.obj).getMsg();
                if (tempGroupList != null && tempGroupList.size() > 0) {
                    // 设置数据
                    groupList.addAll(tempGroupList);
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                } else {
                    // An empty reply on the first page means the query matched nothing, so a toast
                    // says so. On later pages an empty reply shows nothing, and pageIndex stays so
                    // the same page is asked for again on the next scroll.
                    if (pageIndex == 0) {
                        showToast(getString(R.string.no_more_group_data));
                    }
                }
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
        }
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
     * 搜索圈子
     */
    private void loadGroups() {
        // loading is set before sending so the scroll listener does not fire a second request
        // while this one is pending.
        loading = true;
        // The seven entries are positional and ordered differently from GroupFragment's request:
        // user id, coordinates, one-based page, "10", keyword, then filter.
        List<Object> data = new ArrayList<Object>(7);
        data.add(app.getCurrentUserId());// 用户id
        data.add(longitude); // 经度
        data.add(latitude); // 纬度
        data.add(pageIndex+1); // 页号
        data.add("10");
        data.add(keyword); // 关键字
        data.add(filterType);
        requestDefault(363, data);
    }

    /**
     * 搜索文本输入监听器
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text only shows the clear button. Emptying the field, by typing or through
            // the clear button, resets keyword and reloads from page 1 at once.
            if (s.length() > 0) {
                clearButton.setVisibility(ImageView.VISIBLE);
            } else {
                clearButton.setVisibility(ImageView.GONE);
                pageIndex = 0;
                groupList.clear();
                adapter.notifyDataSetChanged();
                keyword = "";
                swipeRefresh.setRefreshing(true);
                loadGroups();
            }
        }
    }

    /**
     * 搜索输入事件监听器
     */
    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled, with the same empty-text check as the
            // search button. Returning true consumes it, and other actions return false so default
            // handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    showToast(getString(R.string.please_input_search_group_name));
                    return true;
                }
               activity.hideKeyboard();
                keyword = searchInput.getText().toString();
                pageIndex = 0;
                groupList.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);
                loadGroups();
                return true;
            }
            return false;
        }
    }

    /**
     * 列表更多监听器.
     */
    private class GroupHasJoinLoadMoreListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // 是否处于向下滚动的状态
                if (scrollingDown) {
                    // 接近列表末尾
                    if (lastVisibleItemPosition >= itemCount - 4) {
                        if (!loading)
                            loadGroups();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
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
}
