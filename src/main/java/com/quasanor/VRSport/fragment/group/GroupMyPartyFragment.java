/*
 * Shows the current user's own parties in one group, page by page, with handlers to open, edit or
 * delete each one. Every list load sends request 372 stamped with a fresh value of loads, and
 * replies with an older stamp are dropped, so only the newest load changes the list. A delete
 * stores the party in deleting under its row position and sends request 367 with that position;
 * the reply finds the matching row by party id and removes it. Leaving through the back icon or
 * back key hands a bundle with wantRefresh to the previous fragment so it can decide whether to
 * reload.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupPartyAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的约团
 */

public class GroupMyPartyFragment extends BaseFragment {

    private SwipeRefreshLayout      swipeRefresh;   //刷新
    private Dialog                  dialog;         //删除约团的弹框
    private BaseApplication         app;
    private GroupPartyAdapter       adapter;        //适配器
    private GroupInfo               groupInfo;      //群信息
    private LinearLayoutManager     layoutManager;
    /**
     * The adapter is built over this same list, so changes here need a notify call to reach the
     * rows.
     */
    private List<GroupParty>        parties = new ArrayList<GroupParty>();
    /**
     * Keyed by the row position at the time of the dialog; a second delete at the same position
     * before the first reply replaces the earlier entry.
     */
    private SparseArray<GroupParty> deleting = new SparseArray<GroupParty>();   //待删除的约团
    /**
     * Pages appended so far; the scroll listener asks for page + 1, while refresh and refreshTitle
     * always ask for page 1.
     */
    private int                     page;           //页数
    /**
     * True while a 372 request is pending; it keeps the scroll listener from sending another.
     */
    private boolean                 loading;
    /**
     * Counts 372 requests; each is sent with its count as timestamp, and a reply with an older
     * count belongs to a replaced load and is dropped.
     */
    private int                     loads;
    /**
     * Once true it stays true for this fragment: a successful delete sets it, and refreshTitle
     * copies the argument only while it is still false.
     */
    private boolean                 wantRefresh;    //true:在群参团列表需要刷新

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_list;
    }

    @Override
    protected void initViews() {
        // The back icon and back key pop with the same bundle, so the previous fragment learns
        // whether parties changed here.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "myParty");
                bundle.putBoolean("wantRefresh", wantRefresh);
                activity.popFragment(bundle);
            }
        });

        app = (BaseApplication) getApp();

        layoutManager = new LinearLayoutManager(activity);
        adapter = new GroupPartyAdapter(activity, parties);
        adapter.setEditMode(true);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", groupInfo);
                bundle.putParcelable("groupParty", parties.get(position));
                activity.startFragmentWithArgs(GroupPartyDetailFragment.class, bundle);
            }
        });
        adapter.setReviseClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "myParty");
                bundle.putParcelable("groupParty", parties.get(position));
                // Opens the release screen with from = myParty and the chosen party so it can be
                // edited.
                activity.startFragmentWithArgs(GroupPartyReleaseFragment.class, bundle);
            }
        });
        adapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is passed on so the delete reply can find this party again.
                showDeletePartyDialog(position, parties.get(position));
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new GroupMyPartyFragment.LoadMoreScrollListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts at page 1, and ++loads stamps the request so replies from
                // earlier loads are ignored; with loads at 3 this request carries 4, and a late
                // reply stamped 3 is dropped.
                page = 0;
                loading = true;
                parties.clear();
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                List<Object> params = new ArrayList<Object>(4);
                params.add(app.getCurrentUserId());
                params.add(groupInfo.getGroupId());
                params.add("1");
                params.add("10");
                requestWithDelay(372, ++loads, params);
            }
        });
    }

    @Override
    public void onErrorMessage(Message msg) {

        // Clears the busy flag and spinner when the latest 372 request fails.
        if (msg.what == 372) {
            if (((BaseResponse) msg.obj).getTimestamp() != loads) return;
            loading = false;
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and pops with the result bundle; other keys return false to
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "myParty");
            bundle.putBoolean("wantRefresh", wantRefresh);
            activity.popFragment(bundle);
            return true;
        }

        return false;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_party);
    }

    @Override
    public void refreshTitle() {
        // Gives the adapter the current user id before any rows are bound.
        adapter.setInitiatorUserId(app.getCurrentUserId());
        String from = getArgs().getString("from", "");
        // Only returns from party detail or add carry a wantRefresh argument; any other from value
        // leaves the field as it is.
        switch (from) {
            case "partyDetail":
            case "add":
                if (!wantRefresh) {
                    wantRefresh = getArgs().getBoolean("wantRefresh");
                }
                break;
            default:
                break;
        }
        groupInfo = getArgs().getParcelable("groupInfo");

        // Without a group in the arguments nothing is requested and the list keeps its rows;
        // otherwise each showing reloads from page 1.
        if (groupInfo != null) {
            swipeRefresh.setRefreshing(true);
            page = 0;
            loading = true;
            parties.clear();
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            List<Object> params = new ArrayList<Object>(4);
            params.add(app.getCurrentUserId());
            params.add(groupInfo.getGroupId());
            params.add("1");
            params.add("10");
            requestWithDelay(372, ++loads, params);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            //删除我的约团
            case 367:

                BaseResponse r3 = (BaseResponse) msg.obj;
                // Set before the row lookup, so the previous screen and the group detail reload
                // even when the row is no longer in this list.
                wantRefresh = true;
                GroupDetailFragment.needPartyRefresh = true;

                // The position passed to requestWithDelay comes back as the timestamp and finds the
                // party that was sent; its row is looked up again by id before removal.
                GroupParty deleted = deleting.get((int) r3.getTimestamp());
                deleting.remove((int) r3.getTimestamp());
                int deletePosition = -1;
                // Ids are compared as text through String.valueOf; if deleted is null or no row
                // has that id, deletePosition stays -1 and nothing is removed, e.g. after a reload
                // no longer holds that party.
                for (int i = 0; deleted != null && i < parties.size(); i++) {
                    if (String.valueOf(parties.get(i).getPartyId()).equals(String.valueOf(deleted.getPartyId()))) {
                        deletePosition = i;
                        break;
                    }
                }
                if (deletePosition >= 0) {
                    parties.remove(deletePosition);
                    adapter.notifyDataSetChanged();
                    adapter.notifyItemRemoved(deletePosition);
                    adapter.notifyItemRangeChanged(deletePosition, adapter.getItemCount());
                }
                break;

            //我的约团
            case 372:
                // Stale replies leave loading and the spinner alone, since the newer request will
                // clear them.
                if (((BaseResponse) msg.obj).getTimestamp() != loads) break;

                List<GroupParty> data = (List<GroupParty>) ((BaseResponse) msg.obj).getMsg();
                // An empty page appends nothing and leaves page unchanged, so the next scroll asks
                // for the same page again.
                if (data != null && data.size() > 0) {
                    page++;
                    parties.addAll(data);
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }

                loading = false;
                swipeRefresh.setRefreshing(false);

                break;
        }
    }

    /**
     * 我的约团-展示删除约团
     */
    public void showDeletePartyDialog(final int position, final GroupParty party) {
        // Builds a new confirmation view on each call, and the listener below captures this call's
        // party and position.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_group_delete_party, new LinearLayout(activity));
        TextView contentText = (TextView) contentView.findViewById(R.id.tv_text);
        TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.img_close);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the close icon and confirm dismiss; only confirm sends the delete.
                dialog.dismiss();
                if (v.getId() == R.id.tv_confirm) {
                    List<Object> params = new ArrayList<Object>();
                    params.add(party.getPartyId());                 //约团id
                    params.add(party.getGroupId());                 //约团所属团id
                    params.add(app.getCurrentUserId());
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add("");
                    params.add(app.getCurrentUserId());
                    params.add("2");
                    // Stored before sending, so the 367 reply stamped with this position can find
                    // the party.
                    deleting.put(position, party);
                    requestWithDelay(367, position, params);
                }
            }
        };

        closeView.setOnClickListener(l);
        confirmView.setOnClickListener(l);

        contentText.setText(getString(R.string.is_delete_party_with_string, party.getPartyName()));

        // The dialog and its window settings are made once; later calls only swap in the new
        // content view.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.DialogStyle);
            dialog.setContentView(contentView);
            if (dialog.getWindow() != null) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.gravity = Gravity.CENTER;
                // 90% of screenWidth, e.g. 1080 px gives 1080 * 9 / 10 = 972 px.
                params.width = screenWidth * 9 / 10;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.onWindowAttributesChanged(params);
            }
            dialog.setCanceledOnTouchOutside(true);
        } else {
            //复用弹框时换上当前约团的内容
            dialog.setContentView(contentView);
        }
        dialog.show();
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
                if (isScrollingDown) {
                    itemCount -= 4;
                    // Near the end after a downward scroll, asks for page + 1: with 10 rows loaded
                    // and page 1 the threshold is 6, so reaching row 6 requests page 2.
                    if (lastVisibleItem >= itemCount && !loading) {
                        loading = true;
                        List<Object> params = new ArrayList<>();
                        params.add(app.getCurrentUserId());
                        params.add(groupInfo.getGroupId());
                        params.add(String.valueOf(page + 1));
                        params.add("10");
                        // The ++loads stamp means a pull refresh started afterwards makes this
                        // page's reply stale.
                        requestWithDelay(372, ++loads, params);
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
