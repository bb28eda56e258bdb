/*
 * Shows a paged list of review entries for the club passed in the "clubinfo" argument and lets the
 * user pass or reject each one. refreshTitle and pull-to-refresh request the first page as message
 * 188, ScrollLoadListener requests the next page near the end of the list, and onMessageReceived
 * appends each page and advances page. A pass or reject goes through showConfirmDialog as message
 * 187, and a successful 187 clears the list and reloads from the first page. The flags refreshing
 * and canLoadMore are shared by these handlers; they stop the refresh spinner and keep scroll
 * loads from repeating until a page arrives.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubAuthenticationAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubExamineInfo;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationManagerFragment extends BaseFragment implements View.OnClickListener{

    private SwipeRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;

    private ClubInfo clubInfo;

    private ImageView headView;

    /**
     * Set by pull-to-refresh so that a later 188 response or 187 error stops the spinner.
     */
    private boolean refreshing;

    private boolean canLoadMore;

    private ClubAuthenticationAdapter adapter;

    private List<ClubExamineInfo> examineList = new ArrayList<>();

    private SharedPreferences prefs;

    /**
     * Counts the pages loaded since the last reset. The next scroll load asks for page + 1, so
     * after the first page arrives page is 1 and the request is for "2".
     */
    private int page;

    private Dialog confirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_manager1;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightAction(getString(R.string.identity_verification), null);

        headView = (ImageView)findView(R.id.iv_club_part_headview);
        RecyclerView recycler = (RecyclerView)findView(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(activity);
        recycler.setLayoutManager(layoutManager);
        adapter = new ClubAuthenticationAdapter(activity,examineList);
        // Pass and reject both look up the tapped entry in examineList and open the same confirm
        // dialog, with type 1 for pass and 2 for reject.
        adapter.setPassListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubExamineInfo info = examineList.get(position);
                if (info != null)
                {
                    showConfirmDialog(info,1);
                }
            }
        });
        adapter.setDisPassListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubExamineInfo info = examineList.get(position);
                if (info != null)
                {
                    showConfirmDialog(info,2);
                }
            }
        });
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new ScrollLoadListener());

        refreshLayout = (SwipeRefreshLayout)findView(R.id.ly_swipe);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh clears the list and resets page to 0. Further loads stay off
                // until canLoadMore is set again when a page loads or by message 187.
                examineList.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                canLoadMore = false;
                if (clubInfo != null) {
                    // Page request arguments in order: user id, page number as text, page size
                    // "10", club id. The first page is "1" while page is 0, which lines up with
                    // the page + 1 used by scroll loads.
                    List<Object> list = new ArrayList<>();
                    list.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    list.add("1");
                    list.add("10");
                    list.add(clubInfo.getClubId());
                    requestDefault(188, list);
                }
            }
        });
    }

    @Override
    public void refreshTitle() {
        // Reads the club from the arguments and loads the header image from the "headUrl"
        // preference, prefixed with a fixed server base. When a club is present, it clears the
        // list, resets page and requests the first page.
        clubInfo = getArgs().getParcelable("clubinfo");
        prefs = getDefaultPrefs();
        String url = prefs.getString("headUrl","");
        url = "http://www.sportserver.example/vrbicycle" + url;
        activity.loadImage(url,headView);
        if (clubInfo != null) {
            examineList.clear();
            page = 0;
            List<Object> list = new ArrayList<>();
            list.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            list.add("1");
            list.add("10");
            list.add(clubInfo.getClubId());
            requestDefault(188, list);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.examine_and_verify_list);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void hideKeyboard() {
        // Besides hiding the keyboard, it empties the list and refreshes the adapter.
        super.hideKeyboard();
        examineList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorMessage(Message message) {
        switch (message.what) {
            // canLoadMore also becomes true here, when message 187 arrives through
            // onErrorMessage.
            case 187:
                canLoadMore = true;
                if (refreshing)
                {
                    refreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        switch (message.what) {
            case 188:
                BaseResponse response = (BaseResponse) message.obj;
                // Each entry of the page is appended in server order and the adapter is refreshed.
                // page then advances by one and scroll loads are allowed again. A null response
                // leaves page and canLoadMore unchanged but still stops a running refresh spinner.
                if (response != null) {
                    List<ClubExamineInfo> clubExamineInfos = (List<ClubExamineInfo>) response.getMsg();
                    for (ClubExamineInfo clubExamineInfo:clubExamineInfos) {
                        examineList.add(clubExamineInfo);
                        adapter.notifyDataSetChanged();
                    }
                    page++;
                    canLoadMore = true;
                }
                if (refreshing) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            case 187:
                // After a successful pass or reject, the whole list is dropped and reloaded from
                // page 1 instead of removing the single entry.
                BaseResponse response1 = (BaseResponse) message.obj;
                if (response1 != null)
                {
                    examineList.clear();
                    page = 0;
                    adapter.notifyDataSetChanged();
                    List<Object> list = new ArrayList<>();
                    list.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    list.add("1");
                    list.add("10");
                    list.add(clubInfo.getClubId());
                    requestDefault(188, list);
                }
                break;
        }
    }

    public void showConfirmDialog(final ClubExamineInfo info, final int type)
    {
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_confirm,new LinearLayout(activity));
        TextView actionText = (TextView)dialogContent.findViewById(R.id.tv_action);

        // Type 1 fills in the pass prompt and type 2 the reject prompt, each with the applicant's
        // user name. Any other value leaves the layout's text.
        if (type == 1)
        {
            actionText.setText(getString(R.string.pass_apply_remind,info.getUserName()));
        }

        if (type == 2)
        {
            actionText.setText(getString(R.string.reject_apply_remind,info.getUserName()));
        }

        dialogContent.findViewById(R.id.ly_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Review arguments in order: current user id, club id, the applicant's user id, an
                // empty string, then type 1 or 2. The answer comes back as message 187.
                List<Object> list = new ArrayList<>();
                list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                list.add(clubInfo.getClubId());
                list.add(info.getUserId());
                list.add("");
                list.add(type);
                requestDefault(187,list);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        confirmDialog = new Dialog(activity,R.style.DialogStyle);
        confirmDialog.setContentView(dialogContent);
        if(confirmDialog.getWindow() != null)
        {
            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = confirmDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The dialog takes 80 percent of the width and 40 percent of the height, for example 864
        // by 768 px on a 1080 by 1920 screen, and closes on a touch outside.
        layoutParams.width = metrics.widthPixels * 8 / 10;
        layoutParams.height = metrics.heightPixels * 4 / 10;
        confirmDialog.onWindowAttributesChanged(layoutParams);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    private class ScrollLoadListener extends RecyclerView.OnScrollListener
    {
        /**
         * Remembers the direction of the last non-zero vertical scroll. A zero dy keeps the
         * previous value, so only a downward scroll can trigger loading.
         */
        boolean scrolledDown = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(dy > 0) {
                scrolledDown = true;
            }else if(dy < 0) {
                scrolledDown = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loading is checked only after scrolling stops.
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                // firstVisible holds the position of the last visible row and lastVisible holds
                // the adapter's item count.
                int firstVisible = layoutManager.findLastVisibleItemPosition();
                int lastVisible = layoutManager.getItemCount();
                if(scrolledDown){
                    // Fires when firstVisible >= lastVisible - 4. For example, firstVisible 6 and
                    // lastVisible 10 gives 6 >= 6. canLoadMore is cleared first, so only one 188
                    // request goes out until a page loads or 187 sets it again.
                    lastVisible = lastVisible - 4;
                    if(firstVisible >= lastVisible) {
                        if (canLoadMore) {
                            canLoadMore = false;
                            if (clubInfo != null) {
                                List<Object> list = new ArrayList<>();
                                list.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                                list.add(String.valueOf(page + 1));
                                list.add("10");
                                list.add(clubInfo.getClubId());
                                requestDefault(188, list);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
