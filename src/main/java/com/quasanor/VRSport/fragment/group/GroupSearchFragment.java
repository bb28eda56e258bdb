/*
 * Searches groups by name within one of three sport types, shows the results as a paged list and
 * opens a group's detail screen when a row is tapped. A search started from the search icon, the
 * keyboard's search action or pull-to-refresh resets the list and calls loadPage, which sends
 * message 353 stamped with the incremented searches count. SearchScrollListener calls loadPage
 * again for later pages. onMessageReceived and onErrorMessage act only on the reply with the
 * current stamp. Clearing the text field, whether by the user, the delete button, a type change or
 * refreshTitle, empties the list through SearchTextWatcher and drops any pending reply.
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

public class GroupSearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * selectedType is the sport type sent with searches (0, 1 or 2, one per icon). previousType is
     * the type still styled as selected, which selectType unstyles before switching.
     */
    private byte previousType;
    private byte selectedType;
    /**
     * Read from the default preferences in initViews, empty strings when absent, and sent
     * unchanged with every search.
     */
    private String longitude;
    private String latitude;
    /**
     * Text captured when a search starts. Later pages reuse it, so editing the field without
     * searching again does not change what scrolling loads.
     */
    private String keyword;
    /**
     * Pages appended since the list was last reset. Requests ask for page + 1, so the first search
     * sends 1.
     */
    private int page;
    /**
     * True while a search request is pending; it blocks scroll-triggered loads until a current
     * reply or error arrives or the field is cleared.
     */
    private boolean loading;
    /**
     * Counts searches and clearings; a 353 response stamped with an older count is dropped.
     */
    private int searches;

    private List<GroupInfo> groups = new ArrayList<>();
    private BaseApplication application;
    private LinearLayoutManager layoutManager;
    private GroupAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EditText searchEdit;
    private RelativeLayout clearButton;
    private TextView runTab, ridingTab, rowingTab;
    private ImageView runIcon, ridingIcon, rowingIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_search;
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_group);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);

        runTab = (TextView) findView(R.id.tv_run_group);
        ridingTab = (TextView) findView(R.id.tv_riding_group);
        rowingTab = (TextView) findView(R.id.tv_rowing_group);
        runIcon = (ImageView) findView(R.id.img_run_group);
        ridingIcon = (ImageView) findView(R.id.img_riding_group);
        rowingIcon = (ImageView) findView(R.id.img_rowing_group);
        runIcon.setOnClickListener(this);
        ridingIcon.setOnClickListener(this);
        rowingIcon.setOnClickListener(this);

        searchEdit = (EditText) findView(R.id.edit_text);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener());
        clearButton = (RelativeLayout) findView(R.id.rl_delete);
        clearButton.setOnClickListener(this);
        findView(R.id.img_search).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupAdapter(activity, groups);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // Takes the clicked row from groups, the same list the adapter was built on, and
                // passes it to the detail fragment under the "groupInfo" key.
                bundle.putParcelable("groupInfo", groups.get(position));
                activity.startFragmentWithArgs(GroupDetailFragment.class, bundle);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new SearchScrollListener());

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh with an empty field stops the spinner the swipe started and
                // shows a hint instead of searching; otherwise it reruns the search from page 1
                // with the current text. The swipe already shows the spinner, so it is not turned
                // on here as it is at the other entry points.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.please_input_search_group_name));
                    return;
                } else {
                    activity.hideKeyboard();
                    page = 0;
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    keyword = searchEdit.getText().toString();
                    loadPage();
                }
            }
        });

        application = (BaseApplication) activity.getApplication();

        SharedPreferences preferences = getDefaultPrefs();
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");

        // Starts on type 1 without calling selectType, so no tab is restyled here.
        previousType = 1;
        selectedType = 1;
    }

    /**
     * Sends one page request for the current keyword and type. Incrementing searches first gives
     * this request the only stamp the handlers accept, so any earlier reply still in flight is
     * ignored. Parameters in order: user id, an empty string, longitude, latitude, keyword,
     * selected type, "0", page + 1 and page size "10".
     */
    private void loadPage() {
        loading = true;
        searches++;

        List<Object> params = new ArrayList<>(9);
        params.add(application.getCurrentUserId());
        params.add("");
        params.add(longitude);
        params.add(latitude);
        params.add(keyword);
        params.add(selectedType);
        params.add("0");
        params.add(page + 1);
        params.add("10");
        requestWithDelay(353, searches, params);
    }

    @Override
    public void onErrorMessage(Message message) {
        if(message.what == 353) {
            // Stale errors are ignored so they cannot clear the loading flag or spinner of the
            // newer request.
            if (((BaseResponse) message.obj).getTimestamp() != searches) return;
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        if(message.what == 353) {
            if (((BaseResponse) message.obj).getTimestamp() != searches) return;
            BaseResponse response = (BaseResponse) message.obj;
            List<GroupInfo> groupInfoList = (List<GroupInfo>) response.getMsg();
            // A non-empty page is appended and advances page. An empty first page shows a no-data
            // toast, and an empty later page leaves page unchanged, so the next scroll asks for
            // the same page again.
            if (groupInfoList != null && groupInfoList.size() > 0) {
                groups.addAll(groupInfoList);
                adapter.notifyDataSetChanged();
                page++;
            } else if (page == 0) {
                showToast(getString(R.string.no_more_group_data));
            }
            loading = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void refreshTitle() {
        // Clearing the field runs SearchTextWatcher, which empties the result list each time this
        // fragment's title is refreshed.
        searchEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        // Each type icon switches the type only when it differs from the current one, and then
        // goes through selectType. The search icon and the delete button return directly, so they
        // never change the type.
        byte newType = 0;
        switch (v.getId()) {
            case R.id.img_run_group:
                if (selectedType == 0) {
                    return;
                } else {
                    newType = 0;
                }
                break;
            case R.id.img_riding_group:
                if (selectedType == 1) {
                    return;
                } else {
                    newType = 1;
                }
                break;
            case R.id.img_rowing_group:
                if (selectedType == 2) {
                    return;
                } else {
                    newType = 2;
                }
                break;
            case R.id.img_search:
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    showToast(getString(R.string.please_input_search_group_name));
                } else {
                    activity.hideKeyboard();
                    keyword = searchEdit.getText().toString();
                    page = 0;
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(true);
                    loadPage();
                }

                return;
            case R.id.rl_delete:
                searchEdit.setText("");
                return;
            default:
                return;
        }
        selectType(newType);
    }

    /**
     * Unstyles the tab in previousType, stores the new type in both fields, styles the new tab and
     * then clears the search field. Clearing the field goes through SearchTextWatcher and empties
     * the results, so results of one type are not left listed under another. A previousType
     * outside 0 to 2 unstyles nothing.
     */
    private void selectType(byte type) {
        switch (previousType) {
            case 0:
                runTab.setTextColor(0xffc7c7c7);
                runIcon.setImageResource(R.drawable.group_bg_type_no_select);
                break;
            case 1:
                ridingTab.setTextColor(0xffc7c7c7);
                ridingIcon.setImageResource(R.drawable.group_bg_type_no_select);
                break;
            case 2:
                rowingTab.setTextColor(0xffc7c7c7);
                rowingIcon.setImageResource(R.drawable.group_bg_type_no_select);
                break;
        }

        selectedType = type;
        previousType = type;

        switch (type) {
            case 0:
                runTab.setTextColor(0xffffffff);
                runIcon.setImageResource(R.drawable.group_bg_type_select);
                break;
            case 1:
                ridingTab.setTextColor(0xffffffff);
                ridingIcon.setImageResource(R.drawable.group_bg_type_select);
                break;
            case 2:
                rowingTab.setTextColor(0xffffffff);
                rowingIcon.setImageResource(R.drawable.group_bg_type_select);
                break;
        }

        searchEdit.setText("");
    }


    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The delete button shows only while the field has text.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                // When the field is emptied during a pending request, incrementing searches makes
                // that reply stale so it cannot add rows to the cleared list. The flag and spinner
                // are therefore reset here instead of by the reply.
                if (loading) {
                    searches++;
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
                page = 0;
                groups.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is consumed. Returning false for any other action
            // leaves it to the editor's default handling.
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    showToast(getString(R.string.please_input_search_group_name));
                } else {
                    activity.hideKeyboard();
                    keyword = searchEdit.getText().toString();
                    page = 0;
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(true);
                    loadPage();
                }
                return true;
            }
            return false;
        }
    }

    private class SearchScrollListener extends RecyclerView.OnScrollListener {
        boolean scrolledDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // firstPos holds the last visible position and lastPos the item count. The next
                // page loads when the list settles with the last visible row within four of the
                // end, the last movement was downward and no request is pending.
                int firstPos = layoutManager.findLastVisibleItemPosition();
                int lastPos = layoutManager.getItemCount();
                if (scrolledDown && (firstPos >= lastPos - 4)) {
                    if(!loading) {
                        loadPage();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            boolean down = false;
            if (dy > 0) {
                // scroll down
                down = true;
            } else if (dy < 0) {
                // scroll up
                down = false;
            } else {
                // A dy of 0 returns here so a zero-distance callback keeps the previous direction.
                return;
            }
            scrolledDown = down;
        }
    }
}
