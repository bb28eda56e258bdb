/*
 * Shows the activities listed for a club and the current user's id, paged from request 181, with
 * row actions to open, change or cancel an activity. refreshTitle and pull-to-refresh load page 1,
 * the scroll listener asks for page + 1, and each 181 reply appends rows. Cancelling goes through
 * showCancelDialog, which records cancelingInfo and sends request 176; the 176 reply removes that
 * row. The club id comes from the fragment arguments, and nothing is requested while it is null or
 * empty. Replies carry no stamp, so they are applied in whatever order they arrive.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.MineAcvitityAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ClubMineActivityFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed to MineAcvitityAdapter; the row listeners index into it by adapter position.
     */
    private List<ClubPartyInfo> activities = new ArrayList<>();
    private MineAcvitityAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean refreshing;//正在下拉刷新
    private int page;//分页的当前页
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Gates the scroll listener: it is cleared when a load starts, and set again when a 181 reply
     * adds at least one row or a 181 request fails.
     */
    private boolean canLoadMore;
    private Dialog confirmDialog;
    /**
     * Index of the row whose cancel dialog was opened last.
     */
    private int position;
    /**
     * Activity whose cancel request was sent last. The 176 reply removes this row.
     */
    private ClubPartyInfo cancelingInfo;
    /**
     * Starts empty, so the TextUtils.isEmpty checks block every request until refreshTitle reads
     * the argument.
     */
    public String clubId = "";

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MineAcvitityAdapter(activity, activities);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // The detail screen and the change screen both receive the tapped ClubPartyInfo
                // under the clubPartyInfo key.
                bundle.putParcelable("clubPartyInfo", activities.get(position));
                activity.startFragmentWithArgs(ClubActivityDetialFragment.class, bundle);
            }
        });
        adapter.setOnChangeClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubPartyInfo", activities.get(position));
                activity.startFragmentWithArgs(ChangeActivityFragment.class, bundle);
            }
        });

        adapter.setOnCancelClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ClubPartyInfo clubPartyInfo = activities.get(position);
                // Saved before the dialog opens.
                ClubMineActivityFragment.this.position = position;
                if (clubPartyInfo != null) {
                    showCancelDialog(clubPartyInfo);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and resets paging before page 1 is requested with club id,
                // current user id, "1" and "10"; with no club id nothing is sent.
                activities.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                canLoadMore = false;
                if (!TextUtils.isEmpty(clubId)) {
                    ArrayList<Object> params = new ArrayList<>();
                    params.add(clubId);
                    params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    params.add("1");
                    params.add("10");
                    requestDefault(181, params);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getTitle() {
        return getString(R.string.my_party);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_article;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // TextUtils.isEmpty covers both null and "", and in either case nothing is requested. A
        // reload resets page and canLoadMore.
        clubId = bundle.getString("clubId");
        if (!TextUtils.isEmpty(clubId)) {
            activities.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            canLoadMore = false;
            List<Object> params = new ArrayList<>();
            params.add(clubId);
            params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            params.add("1");
            params.add("10");
            requestDefault(181, params);
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Without a stamp, any 181 failure, old or new, turns load-more back on and stops the
        // refresh spinner if pull-to-refresh started it; failures of 176 get no handling here.
        if (msg.what == 181) {
            canLoadMore = true;
            if (refreshing) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 176:
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    // Removes the row of the activity whose cancel request was sent, if still listed.
                    int index = activities.indexOf(cancelingInfo);
                    // indexOf compares with equals; if the row is no longer listed, for example
                    // after a reload, index is -1 and nothing is removed.
                    if (index >= 0) {
                        activities.remove(index);
                        // notifyItemRemoved lets the row animate out; the full notify 500 ms later
                        // rebinds every remaining row after that animation has had time to run.
                        adapter.notifyItemRemoved(index);
                    }
                    // new Handler() binds to the looper of the thread running this method.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 500);//500毫秒后执行Runnable中的run方法
                    showToast((String) response.getMsg());
                }
                break;
            case 181:
                BaseResponse clubPartyResponse = (BaseResponse) msg.obj;
                if (clubPartyResponse != null) {
                    List<ClubPartyInfo> clubPartyInfos = (List<ClubPartyInfo>) clubPartyResponse.getMsg();
                    // canLoadMore becomes true only if this page has rows, so an empty page stops
                    // load-more; page advances either way.
                    for (ClubPartyInfo data : clubPartyInfos) {
                        activities.add(data);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                    page++;
                }
                if (refreshing) {
                    swipeRefresh.setRefreshing(false);
                }
                break;
        }
    }

    /**
     * Shows a centred confirm dialog whose text is the cancel prompt followed by the activity
     * name. Confirming dismisses the dialog, stores partyInfo in cancelingInfo and sends request
     * 176 with 17 values: activity id, club id, current user id, twelve empty strings, "2" and an
     * empty string.
     */
    public void showCancelDialog(final ClubPartyInfo partyInfo) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a non-null root, inflate attaches the dialog view to the new LinearLayout and
        // returns that LinearLayout, which becomes the dialog's content view.
        View layout = inflater.inflate(R.layout.dialog_confirm, new LinearLayout(activity));
        TextView action = (TextView) layout.findViewById(R.id.tv_action);
        action.setText(getString(R.string.sure_to_cancel) + partyInfo.getActivityName());

        layout.findViewById(R.id.ly_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Set only on confirm, not when the dialog opens, so dismissing the dialog leaves
                // the earlier value in place for any 176 reply.
                cancelingInfo = partyInfo;
                List<Object> params = new ArrayList<>();
                params.add(partyInfo.getActivityId());
                params.add(partyInfo.getClubId());
                params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                for (int i = 0; i < 12; i++) {
                    params.add("");
                }
                params.add("2");
                params.add("");
                requestDefault(176, params);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        confirmDialog = new Dialog(activity, R.style.DialogStyle);
        confirmDialog.setContentView(layout);
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // 80% of the display width and 40% of its height, so a 720x1280 pixel display gives
        // 576x512.
        params.width = metrics.widthPixels * 8 / 10;
        params.height = metrics.heightPixels * 4 / 10;
        confirmDialog.onWindowAttributesChanged(params);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    /**
     * At idle after a downward scroll, when the last visible position is within four of the item
     * count and canLoadMore is set, clears canLoadMore and requests page + 1; for example, with 10
     * rows, position 6 triggers it.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstComplete = layoutManager.findLastVisibleItemPosition();
                int lastComplete = layoutManager.getItemCount();
                if (isScrollingDown) {
                    if (firstComplete >= lastComplete - 4 && canLoadMore) {
                        canLoadMore = false;
                        List<Object> params = new ArrayList<>();
                        int page = ClubMineActivityFragment.this.page;
                        // With no club id, canLoadMore has already been cleared above and stays
                        // false, so no later scroll retries.
                        if (!TextUtils.isEmpty(clubId)) {
                            params.add(clubId);
                            params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                            params.add(String.valueOf(page + 1));
                            params.add("10");
                            requestDefault(181, params);
                        }

                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the direction is recorded; a dy of 0 keeps the previous value.
            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            }
        }
    }
}
