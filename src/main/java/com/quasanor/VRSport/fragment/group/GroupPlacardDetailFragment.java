/*
 * Shows one group announcement with its comments and keeps the reply count in step with the
 * server. Each time the page is shown, refreshTitle reads the arguments and uses the "from" key to
 * decide whether anything changed. If something did, it fills the header and sends request 361 for
 * the comment list. onMessageReceived fills the shared comment list, and onErrorMessage only stops
 * the spinner. Both back paths return a bundle whose wantRefresh flag tells the list page whether
 * to redraw the row that was opened.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.group.GroupPlacardDetailAdapter;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.quasanor.VRSport.httpbean.group.GroupPlacardComment;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 跑团公告详情页面
 */
public class GroupPlacardDetailFragment extends BaseFragment implements View.OnClickListener {
    private GroupInfo groupInfo;
    private GroupPlacard placard;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place rather
     * than replaced; otherwise the adapter would keep drawing the old rows.
     */
    private List<GroupPlacardComment> comments = new ArrayList<>();
    private GroupPlacardDetailAdapter adapter;
    private TextView timeView, contentView5, replyCountView;
    private boolean wantRefresh; //是否需要刷新跑团公告列表

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_placard_detail;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF5F5F5;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the hardware-back path in onKeyDown. The list page matches on "from" =
                // "placardDetail" and only redraws its row when wantRefresh is true.
                Bundle bundle = new Bundle();
                bundle.putString("from", "placardDetail");
                bundle.putBoolean("wantRefresh", wantRefresh);
                activity.popFragment(bundle);
                // The flag is cleared after it has been handed back, so a later visit to this page
                // starts by reporting no change.
                wantRefresh = false;
            }
        });
        timeView = findView(R.id.tv_time);
        contentView5 = findView(R.id.tv_content);
        replyCountView = findView(R.id.tv_reply_count);
        ImageView imgReply = findView(R.id.img_reply);
        imgReply.setOnClickListener(this);

        adapter = new GroupPlacardDetailAdapter(activity, comments);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout = findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old comments are dropped before the request because onMessageReceived
                // appends to the list; without this, a pull-to-refresh would show every comment
                // twice.
                comments.clear();
                adapter.notifyDataSetChanged();
                List<Object> params = new ArrayList<>(1);
                params.add(placard.getPlacardId());
                requestDefault(361, params);
            }
        });
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 361: //跑团公告评论列表
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "placardDetail");
            bundle.putBoolean("wantRefresh", wantRefresh);
            activity.popFragment(bundle);
            wantRefresh = false;
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_placard);
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // groupInfo is kept only so the reply screen opened from onClick can be given the group.
        groupInfo = getArgs().getParcelable("groupInfo");
        GroupPlacard placard1 = bundle.getParcelable("groupPlacard");
        if (placard1 != null) {
            // A missing "from" falls into neither case, so the announcement is always loaded.
            // "placard" means the page was opened from the list, and "add" means the reply screen
            // has just closed.
            switch (bundle.getString("from", "")) {
                case "placard":
                    // Opening the announcement that is already shown keeps the current comments
                    // and skips the reload.
                    if (placard != null && placard.getPlacardId().equals(placard1.getPlacardId())) {
                        return;
                    }
                    break;
                case "add":
                    // wantRefresh only ever moves from false to true here. After one successful
                    // reply it stays true until back navigation, even if later reply screens close
                    // without posting.
                    if (!wantRefresh) {
                        wantRefresh = bundle.getBoolean("wantRefresh");
                    }

                    // The count is bumped at once so the header shows the new reply. The 361
                    // response later overwrites it with the size of the fetched list. If the reply
                    // screen reports no change, the page keeps its current state and makes no
                    // request.
                    if (bundle.getBoolean("wantRefresh")) {
                        placard1.setCommentNum(placard1.getCommentNum() + 1);
                    } else {
                        return;
                    }
                    break;
            }
            // Every path that reaches this point replaces the shown announcement, clears the
            // comments, turns on the spinner and asks for the comments again.
            placard = placard1;
            contentView5.setText(placard.getPlacardContent());
            replyCountView.setText(getString(R.string.reply_count_with_number, +placard.getCommentNum()));
            // The creation time is shown in minute precision, so 9:05 on the 3rd of a month prints
            // as "yyyy-MM-03 09:05" with its own year and month filled in.
            timeView.setText(DateUtil.formatDate(placard.getCreateDate().getTimeMillis(), "yyyy-MM-dd HH:mm"));
            comments.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(true);
            List<Object> params = new ArrayList<>(1);
            params.add(placard.getPlacardId());
            requestDefault(361, params);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 361: //跑团公告评论列表
                BaseResponse response = (BaseResponse) msg.obj;
                // The reply count comes from the number of comments returned, so three comments
                // give a count of 3 whatever the count was before.
                placard.setCommentNum(((List) response.getMsg()).size());
                replyCountView.setText(getString(R.string.reply_count_with_number, +placard.getCommentNum()));
                comments.addAll((List) response.getMsg());
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_reply:
                Bundle bundle = new Bundle();
                // The shared add-text screen is told this is a reply, not a new announcement, and
                // gets the current announcement to reply to.
                bundle.putBoolean("isAddPlacard", false);
                bundle.putParcelable("groupInfo", groupInfo);
                bundle.putParcelable("groupPlacard", placard);
                activity.startFragmentWithArgs(GroupAddTextFragment.class, bundle);
                break;
        }
    }
}
