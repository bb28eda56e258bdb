/*
 * Shows a group's dynamic feed in a RecyclerView with pull-to-refresh and page-by-page loading as
 * the user scrolls toward the end. All items live in the dynamics list, which is shared with
 * DynamicAdapter. loadDynamics requests the next page and the 403 reply appends to the list, with
 * pageIndex and loading tracking progress. A like tap sends 405 or 406 with the item position, and
 * the reply adjusts that item's count and redraws its row. refreshTitle redraws the last opened
 * item on return and reloads the feed only for a new group or a forced reload.
 */
package com.quasanor.VRSport.fragment.group;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.DynamicAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.AddDynamicFragment;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupDynamicFragment extends BaseFragment {

    /**
     * Static and shared by all instances. When set, the next refreshTitle reloads the feed even
     * for the same group, then clears the flag.
     */
    public static boolean forceGroupReload = false;

    /**
     * Created here and handed to the adapter, so every change to it is followed by a notify call.
     */
    private List<DynamicInfo> dynamics = new ArrayList<>();
    private DynamicAdapter dynamicAdapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Counts pages that came back with items; the next request asks for pageIndex + 1.
     */
    private int pageIndex;  // 页数
    /**
     * True from loadDynamics until the 403 reply or error. The scroll listener skips loading while
     * it is set.
     */
    private boolean loading;

    private BaseApplication app;
    private String longitude;
    private String latitude;

    private Dialog progressDialog;

    private GroupInfo groupInfo;

    /**
     * Position of the item opened in the detail screen. refreshTitle redraws that row on return
     * and then sets this to -1, meaning none.
     */
    private int pendingScrollPosition;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightIcon(R.drawable.add_dynamic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "addGroup");
                bundle.putString("groupId", groupInfo.getGroupId());
                activity.startFragmentWithArgs(AddDynamicFragment.class, bundle);
            }
        });

        layoutManager = new LinearLayoutManager(activity);
        dynamicAdapter = new DynamicAdapter(this, dynamics);
        dynamicAdapter.setLikeClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showProgressDialog(getString(R.string.clicking_like));

                List<Object> params = new ArrayList<>(2);
                params.add(app.getCurrentUserId());
                params.add(dynamics.get(position).getDynamicId());
                // Sends 406 when the item is already liked and 405 otherwise. The position goes in
                // as the delay argument, and the handlers read it back through getTimestamp() to
                // find the item.
                requestWithDelay(
                        dynamics.get(position).hasClickLike() ? 406 : 405,
                        position, params);
            }
        });
        dynamicAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Remembered so that refreshTitle redraws this row's counts when the detail screen
                // returns.
                pendingScrollPosition = position;

                Bundle args = new Bundle();
                args.putBoolean("hasDynamicInfo", true);
                args.putParcelable("dynamic", dynamics.get(position));
                activity.startFragmentWithArgs(DynamicDetailFragment.class, args);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dynamicAdapter);
        recyclerView.addOnScrollListener(new ScrollListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        // 设置微调开关的颜色
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        // 设置背景色
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        // 设置监听事件
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from the first page. The counter is reset and the list emptied
                // before the request, so the reply's items are not appended to the old ones.
                pageIndex = 0;

                dynamics.clear();
                dynamicAdapter.notifyDataSetChanged();

                loadDynamics();
            }
        });

        // Location is read once from the default preferences, falling back to empty strings, and
        // sent with every page request.
        SharedPreferences sp = getDefaultPrefs();
        app = (BaseApplication) getApp();
        longitude = sp.getString("longitude", "");
        latitude = sp.getString("latitude", "");
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            // A failed page load must clear loading and the spinner, or scrolling would never
            // request again.
            case 403:
                loading = false;

                swipeRefresh.setRefreshing(false);
                break;
            case 405:
            case 406:
                // A failed like or unlike also closes the progress dialog and leaves the item's
                // like state unchanged.
                progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void refreshTitle() {
        // This runs before the group check, so the opened item's row is redrawn on every return
        // from the detail screen.
        if (pendingScrollPosition >= 0) {
            updateLikeState(pendingScrollPosition);
            pendingScrollPosition = -1;
        }

        GroupInfo pendGroupInfo = getArgs().getParcelable("groupInfo");
        if (pendGroupInfo == null) return;

        // With the same group and no forced reload, the loaded feed and its scroll position are
        // kept. A first call always loads.
        if (forceGroupReload) {
            forceGroupReload = false;
        } else {
            if (groupInfo != null) {
                if (groupInfo.getGroupId().equals(pendGroupInfo.getGroupId())) {
                    return;
                }
            }
        }

        groupInfo = pendGroupInfo;

        // For a new group, the spinner is shown from code, the counter reset and the list cleared
        // before the first page is requested.
        swipeRefresh.setRefreshing(true);
        pageIndex = 0;

        dynamics.clear();
        dynamicAdapter.notifyDataSetChanged();

        loadDynamics();
    }

    @Override
    public void onMessageReceived(Message msg) {
        BaseResponse result;

        switch (msg.what) {
            case 403:
                result = (BaseResponse) msg.obj;
                List<DynamicInfo> newDynamics = (List<DynamicInfo>) result.getMsg();
                // pageIndex advances only when the page brought items. An empty page leaves it
                // unchanged, so the next scroll asks for the same page again.
                if (newDynamics != null && newDynamics.size() > 0) {
                    pageIndex++;

                    dynamics.addAll(newDynamics);

                    dynamicAdapter.notifyDataSetChanged();
                }

                // Cleared whether or not items came back, so reaching the end of the feed does not
                // block later attempts.
                loading = false;
                swipeRefresh.setRefreshing(false);

                break;
            case 405:
                result = (BaseResponse) msg.obj;

                progressDialog.dismiss();

                // The reply's timestamp holds the item position. That item is marked liked and its
                // count raised by one (e.g. 7 becomes 8) before the row is redrawn.
                DynamicInfo likeDynamic = dynamics.get((int) result.getTimestamp());
                likeDynamic.setHasClickLike(true);
                likeDynamic.setClickLikeNum(likeDynamic.getClickLikeNum() + 1);
                updateLikeState((int) result.getTimestamp());
                break;
            case 406:
                result = (BaseResponse) msg.obj;

                progressDialog.dismiss();

                // The reverse of 405: the like mark is removed and the count lowered by one.
                DynamicInfo unLikeDynamic = dynamics.get((int) result.getTimestamp());
                unLikeDynamic.setHasClickLike(false);
                unLikeDynamic.setClickLikeNum(unLikeDynamic.getClickLikeNum() - 1);
                updateLikeState((int) result.getTimestamp());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_list;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF5F5F5;
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_dynamic);
    }

    private void updateLikeState(int position) {
        // A row on screen has its views updated in place instead of being rebound. A row off
        // screen is only marked changed, so it binds the new data when it scrolls back.
        View child = layoutManager.findViewByPosition(position);
        if (child == null) {
            dynamicAdapter.notifyItemChanged(position);
        } else {
            DynamicInfo dynamicInfo = dynamics.get(position);

            TextView commentTextView = (TextView) child.findViewById(R.id.tv_comment);    //评论
            TextView likeTextView = (TextView) child.findViewById(R.id.tv_like);        //点赞
            ImageView likeImageView = (ImageView) child.findViewById(R.id.img_like);       //是否点赞

            commentTextView.setText(String.valueOf(dynamicInfo.getCommentNum()));
            likeTextView.setText(String.valueOf(dynamicInfo.getClickLikeNum()));

            if (dynamicInfo.hasClickLike()) {
                likeTextView.setTextColor(getColor(R.color.theme_color));
                likeImageView.setImageResource(R.drawable.dynamic_tag_like_select);
            } else {
                likeTextView.setTextColor(0xFF1A1A1A);
                likeImageView.setImageResource(R.drawable.dynamic_tag_like_not_select);
            }
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the last non-zero scroll step; a dy of 0 leaves it as it was.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // The last visible position must reach the item count minus 4. With 20 items that
                // is position 16, so loading starts four rows before the end.
                int lastPos = layoutManager.getItemCount() - 4;

                // Only a downward scroll that came to rest near the end loads, and never while a
                // page is already pending.
                if (!scrollingDown) return;
                if (lastVisibleItemPosition < lastPos) return;

                if (loading) return;

                loadDynamics();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            } else return;
        }
    }

    private void loadDynamics() {
        // Set before sending, so the scroll listener cannot fire a second request for the same
        // page.
        loading = true;

        List<Object> params = new ArrayList<>(7);
        params.add(app.getCurrentUserId());
        params.add(longitude);
        params.add(latitude);
        // Page numbers start at 1 and each page asks for "10" items. With pageIndex 0 page "1" is
        // requested; after one filled page, page "2".
        params.add(String.valueOf(pageIndex + 1));
        params.add("10");
        params.add(groupInfo.getGroupId());
        params.add("");
        requestDefault(403, params);
    }

    //点击点赞
    private void showProgressDialog(String text) {
        // A new dialog is built on each like tap and stored in progressDialog, which the 405 and
        // 406 replies and errors dismiss.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView contentText = (TextView) dialogView.findViewById(R.id.tv_content);
        contentText.setText(text);

        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(params);

        // Touching outside does not close it, so it stays until the like reply or error arrives.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
