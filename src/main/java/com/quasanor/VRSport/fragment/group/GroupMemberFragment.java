/*
 * Lists a group's members page by page with a nickname search, and lets the user change a member's
 * role, remove a member, or hand the leader role to one. Every list reload goes through
 * loadMembers, which sends request 354 with the shared page and keyword fields. onMessageReceived
 * appends each non-empty reply and advances page, and the scroll listener asks for the next page
 * near the end of the list. Role, kick and leader actions send request 352 from a dialog, and its
 * reply restarts the list from page 0. refreshTitle must read the arguments before any load, since
 * loadMembers reads groupInfo.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupRoleAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupMember;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理-角色管理
 */

public class GroupMemberFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout            clearLayout;           //取消按钮图标
    private EditText                  searchInput;           //搜索输入框
    private SwipeRefreshLayout        swipeRefresh;          //刷新
    private GroupInfo                 groupInfo;             //群组信息
    private GroupRoleAdapter          adapter;               //适配器
    private BaseApplication           app;
    private LinearLayoutManager       layoutManager;
    /**
     * The adapter is built over this same list, so every clear or addAll here must be followed by
     * a notify call for the rows to match.
     */
    private List<GroupMember>         members = new ArrayList<>();
    /**
     * Number of pages already appended; loadMembers asks for page + 1, so 0 means the next request
     * fetches the first page.
     */
    private int                       page;                  //页数
    /**
     * Empty after the box is cleared or in refreshTitle; otherwise the text typed when a search or
     * pull refresh started.
     */
    private String                    keyword;               //搜索的key
    /**
     * Holds whichever dialog was opened last, so the click listeners inside each dialog dismiss it
     * through this field.
     */
    private Dialog                    dialog;                //更改成员角色的弹框
    /**
     * Set while a 354 request is in flight and cleared on its reply or error; the scroll listener
     * starts no new page while it is true.
     */
    private boolean                   loading;
    private boolean                   giveLeaderMode;        //赠送团长模式(true:赠送团长； false:角色管理)

    //搜索输入框监听
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing only shows the clear button; the list is reloaded only when the box becomes
            // empty, which resets it to the first page with an empty keyword.
            if (s.length() > 0)
                clearLayout.setVisibility(View.VISIBLE);
            else {
                // Before refreshTitle has set groupInfo there is nothing to load, and loadMembers
                // needs its group id.
                if (groupInfo == null) return;
                clearLayout.setVisibility(View.GONE);
                page = 0;
                members.clear();
                adapter.notifyDataSetChanged();
                keyword = "";
                swipeRefresh.setRefreshing(true);

                loadMembers();
            }
        }
    };

    //关键词搜索光标监听
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled, and returning true consumes it even
            // when the box is empty and only a toast is shown; other actions return false for
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    showToast(getString(R.string.please_input_search_nickname));
                    return true;
                }
                activity.hideKeyboard();
                // A new search starts over at page 0 with the typed text as keyword, dropping rows
                // from any earlier search.
                keyword = searchInput.getText().toString();
                page = 0;
                loading = true;
                members.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);

                loadMembers();
                return true;
            }

            return false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_member;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);

        searchInput = (EditText) findView(R.id.edit_text);
        searchInput.setHint(R.string.member_nickname);
        searchInput.addTextChangedListener(watcher);
        searchInput.setOnEditorActionListener(editorActionListener);

        clearLayout = (RelativeLayout) findView(R.id.rl_delete);
        clearLayout.setOnClickListener(this);
        findView(R.id.img_search).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupRoleAdapter(activity, members);
        adapter.setItemListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row taps do something only in give-leader mode; in role management mode, changes
                // go through the separate change-role control instead.
                if (giveLeaderMode) {
                    final GroupMember member = members.get(position);
                    showGiveLeaderDialog(member);
                }
            }
        });
        // Whether the change-role control shows at all follows the isSetting argument applied in
        // refreshTitle.
        adapter.setChangeRoleListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupMember member = members.get(position);
                showMemberOptionsDialog(member);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Appends the next page when the user scrolls down to within four rows of the end.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh keeps whatever is in the search box as the keyword and reloads
                // from page 0; the spinner is already showing because the pull started it.
                activity.hideKeyboard();
                page = 0;
                members.clear();
                adapter.notifyDataSetChanged();
                keyword = searchInput.getText().toString();
                loadMembers();
            }
        });

        app = (BaseApplication) getApp();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // A failed member query clears the busy flag and spinner so a later scroll or pull can try
        // again; page is unchanged, so the same page is requested next time.
        if (msg.what == 354) {
            loading = false;
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public String getTitle() {
        return "团员";
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void refreshTitle() {
        // Applies the arguments each time the fragment is shown: the group, give-leader mode and
        // whether the change-role control appears.
        keyword = "";
        page = 0;
        members.clear();
        adapter.notifyDataSetChanged();
        groupInfo = getArgs().getParcelable("groupInfo");
        giveLeaderMode = getArgs().getBoolean("isGiveLeader");
        adapter.setShowChangeRole(getArgs().getBoolean("isSetting"));

        // Clearing the box fires afterTextChanged with empty text, which resets the list and calls
        // loadMembers, so the first page is requested from here; it must stay after groupInfo is
        // read, because the watcher returns early while groupInfo is null.
        searchInput.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_delete:
                // The watcher reacts to the emptied box and reloads the list with no keyword.
                searchInput.setText("");
                break;
            case R.id.img_search:
                // The search icon follows the same steps as the keyboard search action;
                // loadMembers sets the loading flag.
                if (TextUtils.isEmpty(searchInput.getText().toString())) {
                    showToast(getString(R.string.please_input_search_nickname));
                    return;
                }
                activity.hideKeyboard();
                keyword = searchInput.getText().toString();
                page = 0;
                members.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);

                loadMembers();
                break;
        }
    }

    /**
     * 显示是否赠送团长的弹框
     */
    private void showGiveLeaderDialog(final GroupMember member) {
        // Builds a centered confirm dialog naming the member; confirming sends request 352 to hand
        // the leader role to that member.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_notify, new LinearLayout(activity));
        TextView    textView = (TextView) contentView.findViewById(R.id.tv_text);
        RelativeLayout confirmLayout = (RelativeLayout) contentView.findViewById(R.id.ly_confirm);
        RelativeLayout cancelLayout = (RelativeLayout) contentView.findViewById(R.id.ly_cancel);
        textView.setText(getString(R.string.confirm_give_leader_to_string, member.getUserNickname()));

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button dismisses the dialog; only confirm sends the request.
                dialog.dismiss();
                if (v.getId() == R.id.ly_confirm) {
                    List<Object> params = new ArrayList<>();
                    params.add(app.getCurrentUserId());
                    params.add(groupInfo.getGroupId());
                    params.add(member.getUserId());             //变更角色的成员userId
                    // A handover sends role value 0 for the chosen member.
                    params.add((byte) 0);                 //角色类型
                    params.add("0");                      //0:调整成员角色,1:踢出群
                    // The second argument 0 comes back as the reply's timestamp, which
                    // onMessageReceived reads as a role change rather than a kick.
                    requestWithDelay(352, 0, params);
                }
            }
        };
        confirmLayout.setOnClickListener(l);
        cancelLayout.setOnClickListener(l);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // The dialog takes 80% of screenWidth, e.g. 1080 px gives 1080 * 8 / 10 = 864 px;
            // integer math drops any remainder.
            params.width = screenWidth * 8 / 10;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(params);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 更改成员角色弹框
     */
    private void showMemberOptionsDialog(final GroupMember member) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_group_role, new LinearLayout(activity));
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancle);
        TextView oneView = (TextView) contentView.findViewById(R.id.tv_one);
        TextView twoView = (TextView) contentView.findViewById(R.id.tv_two);
        ImageView headImage = (ImageView) contentView.findViewById(R.id.img_headview);

        TextView nicknameView = (TextView) contentView.findViewById(R.id.tv_role_name);
        nicknameView.setText(member.getUserNickname());
        // The member's logo path is appended to a fixed base address before it is loaded into the
        // avatar view.
        activity.loadImage("http://www.sportapp.example/vrbicycle" + member.getUserLogo(), headImage);

        // A member whose identity type is 1 is offered "set as member" and the request sends "10";
        // any other type is offered "set as vice leader" and sends "1".
        oneView.setText(member.getIdentityType() == 1 ? "设为成员" : "设为副团长");
        twoView.setText("踢出团");
        cancelView.setText(getString(android.R.string.cancel));

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reaches the shared dismiss below without a request; an unknown view id
                // returns without dismissing.
                switch (v.getId()) {
                    case R.id.tv_cancle:
                        break;

                    case R.id.tv_one:

                        List<Object> params = new ArrayList<>();
                        params.add(app.getCurrentUserId());
                        params.add(groupInfo.getGroupId());
                        params.add(member.getUserId());             //变更角色的成员userId
                        params.add(member.getIdentityType() == 1 ? "10" : "1");                 //角色类型
                        params.add("0");                      //0:调整成员角色,1:踢出群
                        // Timestamp 0 marks this as a role change for the reply handler, which
                        // reloads the list.
                        requestWithDelay(352, 0, params);
						
                        break;

                    case R.id.tv_two:
						
                        params = new ArrayList<>();
                        params.add(app.getCurrentUserId());
                        params.add(groupInfo.getGroupId());
                        params.add(member.getUserId());             //变更角色的成员userId
                        params.add("");                 //角色类型
                        params.add("1");                      //0:调整成员角色,1:踢出群
                        // Timestamp 1 makes the reply handler treat this as a kick and lower the
                        // stored member count.
                        requestWithDelay(352, 1, params);


                        break;
                    default:
                        return;
                }
                dialog.dismiss();
            }
        };

        cancelView.setOnClickListener(l);
        oneView.setOnClickListener(l);
        twoView.setOnClickListener(l);

        // The options sheet spans the full display width read from the display metrics and is
        // docked at the bottom.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = dm.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 查询群成员
     */
    private void loadMembers() {
        // Marks a query in flight so the scroll listener won't start a second one until the reply
        // or an error clears it.
        loading = true;
        List<Object> params = new ArrayList<Object>(6);
        params.add(groupInfo.getGroupId());     //群id
        params.add(keyword);                    //搜索关键词
        params.add("");                         //成员类型
        // Pages are requested one-based: with page = 0 this asks for page 1, and page only
        // advances when a reply brings rows.
        params.add(page + 1);                   //当前第几页
        params.add("10");                       //返回数据条数
        params.add("1");
        requestDefault(354, params);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 352: //更改成员角色
                BaseResponse r = (BaseResponse) msg.obj;

                // Whatever the action, the list is reloaded from page 0 so it shows the new roles
                // or the removed member; the current keyword is kept.
                page = 0;
                members.clear();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(true);
                loadMembers();

                // The timestamp is the second argument given to requestWithDelay: 0 for a role
                // change or leader handover, 1 for a kick.
                if (r.getTimestamp() == 0) {
                    // Static flags tell the group screens to reload when they are next shown.
                    GroupDetailFragment.needMemberRefresh = true;
                    if (giveLeaderMode) {
                        GroupFragment.needRefresh = true;
                        GroupDetailFragment.needHeaderRefresh = true;
                        Bundle bundle = new Bundle();
                        // After a handover the current user's identity type in the local group
                        // info becomes 10, and the detail screen is opened with this group info.
                        groupInfo.setIdentityType((byte) 10);
                        bundle.putParcelable("groupInfo", groupInfo);
                        activity.startFragmentWithArgs(GroupDetailFragment.class, bundle);
                    }
                } else { //踢出群
                    GroupFragment.needRefresh                  = true;
                    GroupDetailFragment.needHeaderRefresh = true;
                    // The count is read as text, parsed, decreased by one and stored back, e.g.
                    // "12" becomes 11.
                    groupInfo.setGroupMemberNum(Integer.parseInt(groupInfo.getGroupMemberNum()) - 1);
                }
                break;

            case 354:  //获取群成员
                List<GroupMember> data = (List<GroupMember>) ((BaseResponse) msg.obj).getMsg();
                // A non-empty page is appended and counted; an empty reply on the first page means
                // no member matched, so a toast is shown, while an empty later page ends paging
                // without a message.
                if (data != null && data.size() > 0) {
                    page++;
                    members.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 0) {
                        showToast(getString(R.string.no_more_nickname_member));
                    }
                }

                // Cleared for every 354 reply, empty or not, so scrolling can trigger another
                // request.
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
        }
    }

    //滑到底部附近时加载下一页
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Remembers the last vertical scroll direction; a dy of 0 leaves it unchanged.
         */
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // When scrolling stops after moving down, a load starts once the last visible row
                // is within the last four: with 20 rows the threshold is 16, so rows 16 to 19
                // trigger page + 1.
                if (isScrollingDown) {
                    itemCount -= 4;
                    if (lastVisibleItem >= itemCount && !loading) {
                        loadMembers();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            }
        }
    }
}
