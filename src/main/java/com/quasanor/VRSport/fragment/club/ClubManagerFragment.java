/*
 * Lists a club's people in three tabs (coach with type 1, VIP with type 10, member with type 11).
 * It pages them in from request 166 and shows them through ClubManagerAdapter, while a title-bar
 * popup switches edit modes and opens the club's other management screens. Each load either clears
 * members and asks for page 1, or asks for the next page. Loads come from refreshTitle,
 * pull-to-refresh, a tab click, the reply to a role change and the scroll listener, and each
 * stamps its 166 request with ++loads so that only the reply to the newest request is applied. A
 * role change goes through showConfirmDialog and request 165, and the 165 reply reloads the
 * current tab. page, canLoadMore, currentType and loads are shared by all of these paths.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubManagerAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;
import com.zyyoona7.lib.EasyPopup;

import java.util.ArrayList;
import java.util.List;

public class ClubManagerFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout coachLayout, vipLayout, memberLayout;
    private TextView coachTab, vipTab, memberTab, searchPartName;
    private View coachIndicator, vipIndicator, memberIndicator;
    /**
     * Passed to ClubManagerAdapter and indexed by the item listeners' positions; each change to it
     * is followed by adapter.notifyDataSetChanged so the rows match.
     */
    private List<ClubMember> members = new ArrayList<>();
    private ClubManagerAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Number of 166 replies applied since the last reset to 0. Load-more asks for page + 1, so
     * after the first reply (page 1) the next request sends "2".
     */
    private int page;
    /** Counts 166 requests; a reply stamped with an older count is stale and is dropped. */
    private int loads;
    /**
     * canLoadMore gates the scroll listener: it is cleared whenever a load starts, and set again
     * only when a current 166 reply adds at least one member or a current 166 request fails.
     * refreshing is set by pull-to-refresh so replies know to stop its spinner.
     */
    private boolean refreshing, canLoadMore;
    private SwipeRefreshLayout swipeRefresh;
    private ClubInfo clubInfo;
    private SharedPreferences prefs;
    /**
     * Type of the selected tab (1 coach, 10 VIP, 11 member); it is sent as the last value of every
     * 166 request and passed to the adapter's edit mode.
     */
    private int currentType = 1;
    private ImageView headView;
    /**
     * Latest confirm dialog; the confirm button dismisses the dialog through this field, so the
     * field must be assigned before the dialog is shown.
     */
    private Dialog confirmDialog;

    /**
     * Resets all three tabs to the unselected color with hidden indicators, then colors the chosen
     * tab and shows its indicator, so exactly one tab looks selected.
     */
    private void selectTab(TextView textView, View indicator) {
        coachTab.setTextColor(Color.parseColor("#4C4C4C"));
        vipTab.setTextColor(Color.parseColor("#4C4C4C"));
        memberTab.setTextColor(Color.parseColor("#4C4C4C"));

        coachIndicator.setVisibility(View.GONE);
        vipIndicator.setVisibility(View.GONE);
        memberIndicator.setVisibility(View.GONE);

        textView.setTextColor(Color.parseColor("#F39221"));
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Title-bar action handler assigned in initViews; the popup's mode items and refreshTitle
     * register it again with setRightAction, so the right action keeps opening the popup whatever
     * label it shows.
     */
    View.OnClickListener manageClickListener;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        manageClickListener = new View.OnClickListener() {
            TextView partManagerText, partAuthText, partChangeText, curriclumManagerText, releaseCurriclumText, activityManagerText;
            EasyPopup popup;

            @Override
            public void onClick(View v) {
                // Each click builds a fresh popup and binds all six items again, so the fields
                // above always refer to the popup currently on screen.
                popup = new EasyPopup(ClubManagerFragment.this.activity)
                        .setContentView(R.layout.layout_club_managerpop)
                        .setFocusAndOutsideEnable(true)
                        .createPopup();
                partManagerText = (TextView) popup.getView(R.id.tv_part_mananger);
                partAuthText = (TextView) popup.getView(R.id.tv_part_authentication);
                partChangeText = (TextView) popup.getView(R.id.tv_part_change);
                curriclumManagerText = (TextView) popup.getView(R.id.tv_curriclum_manager);
                releaseCurriclumText = (TextView) popup.getView(R.id.tv_release_curriclum);
                activityManagerText = (TextView) popup.getView(R.id.tv_activity_manager);
                partManagerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves edit mode: the title label goes back to the manage text and the
                        // adapter redraws its rows for the current type.
                        ClubManagerFragment.this.setRightAction(ClubManagerFragment.this.getString(R.string.manage), manageClickListener);
                        adapter.setEditMode(false, currentType);
                        adapter.notifyDataSetChanged();
                        popup.dismiss();
                    }
                });

                partAuthText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //成员认证
                        Bundle bundle = new Bundle();
                        // ClubInfo is passed under the same key that refreshTitle reads from this
                        // fragment's own arguments.
                        bundle.putParcelable("clubinfo", clubInfo);
                        ClubManagerFragment.this.activity.startFragmentWithArgs(AuthenticationManagerFragment.class, bundle);
                        popup.dismiss();
                    }
                });

                partChangeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turns edit mode on for the current tab's type and changes the title
                        // label; a later tab click keeps edit mode on but retargets it to the new
                        // type.
                        ClubManagerFragment.this.setRightAction(ClubManagerFragment.this.getString(R.string.identity_change), manageClickListener);
                        adapter.setEditMode(true, currentType);
                        adapter.notifyDataSetChanged();
                        popup.dismiss();
                        //成员身份
                    }
                });

                curriclumManagerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("clubinfo", clubInfo);
                        ClubManagerFragment.this.activity.startFragmentWithArgs(ManageCurriclumFragment.class, bundle);
                        popup.dismiss();
                    }
                });

                releaseCurriclumText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("clubinfo", clubInfo);
                        ClubManagerFragment.this.activity.startFragmentWithArgs(ReleaseCurriclumFragment.class, bundle);
                        popup.dismiss();
                    }
                });

                activityManagerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //活动管理
                        Bundle bundle = new Bundle();
                        // This item passes only the club id as a string rather than the whole
                        // ClubInfo; clubInfo must be non-null here or getClubId throws.
                        bundle.putString("clubId", clubInfo.getClubId());
                        ClubManagerFragment.this.activity.startFragmentWithArgs(ManageActivityFragment.class, bundle);
                        popup.dismiss();
                    }
                });
                //显示窗口
                popup.showAtAnchorView(ClubManagerFragment.this.getTitleView().getRightCustomView(),
                        2,
                        0,
                        DensityUtil.dpToPx(ClubManagerFragment.this.activity, 20),
                        10);
            }
        };

        // Registers the popup handler before the views are bound; refreshTitle registers it again
        // each time it runs.
        setRightAction(getString(R.string.manage), manageClickListener);

        headView = (ImageView) findView(R.id.iv_club_part_headview);
        searchPartName = (TextView) findView(R.id.tv_search_part_name);
        searchPartName.setOnClickListener(this);
        coachLayout = (RelativeLayout) findView(R.id.rl_jiaolian);
        coachLayout.setOnClickListener(this);
        vipLayout = (RelativeLayout) findView(R.id.rl_huiyuan);
        vipLayout.setOnClickListener(this);
        memberLayout = (RelativeLayout) findView(R.id.rl_chengyuan);
        memberLayout.setOnClickListener(this);

        coachTab = (TextView) findView(R.id.tv_jiaolian);
        vipTab = (TextView) findView(R.id.tv_huiyuan);
        memberTab = (TextView) findView(R.id.tv_chengyuan);

        coachIndicator = findView(R.id.view1);
        vipIndicator = findView(R.id.view2);
        memberIndicator = findView(R.id.view3);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2, 0));

        adapter = new ClubManagerAdapter(activity, members);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the tapped member's profile, passing the user id as targetId.
                ClubMember clubMember = members.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("targetId", clubMember.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });
        // The coach listener passes type 1, the tourist listener 11 and the member listener 10;
        // showConfirmDialog picks its message from that code, and request 165 sends the same code.
        adapter.setCoachListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                ClubMember clubMember = members.get(position);
                if (clubMember != null) {
                    showConfirmDialog(clubMember, 1);
                }
            }
        });
        adapter.setTouristListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                ClubMember clubMember = members.get(position);
                if (clubMember != null) {
                    showConfirmDialog(clubMember, 11);
                }
            }
        });
        adapter.setMemberListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                ClubMember clubMember = members.get(position);
                if (clubMember != null) {
                    showConfirmDialog(clubMember, 10);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Pulls in further pages when scrolling stops near the end of the list.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());

        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list and resets paging before page 1 is fetched, so the scroll
                // listener cannot ask for a later page while the refresh is pending; with no
                // clubInfo nothing is sent.
                members.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                refreshing = true;
                canLoadMore = false;
                if (clubInfo != null) {
                    int type = currentType;
                    ArrayList<Object> params = new ArrayList<>();
                    params.add(clubInfo.getClubId());
                    params.add("");
                    params.add("1");
                    params.add("10");
                    params.add(type);
                    // Pre-increment gives this request a stamp higher than any earlier one. The
                    // values are club id, an empty string, page "1", "10" and the tab's type.
                    requestWithDelay(166, ++loads, params);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_manager;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff0f0f0;
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // getArgs() is read without a null check, so the fragment must be started with arguments;
        // clubInfo may still be null, which skips the load below.
        clubInfo = bundle.getParcelable("clubinfo");
        setRightAction(getString(R.string.manage), manageClickListener);
        prefs = getDefaultPrefs();
        String url = prefs.getString("headUrl", "");
        // The stored headUrl preference, default empty, is appended to a fixed base address to
        // load the header image.
        activity.loadImage("http://www.sportclub.example/vrbicycle" + url, headView);
        if (clubInfo != null) {
            canLoadMore = false;
            // page is set to 0 before the request so that the reply's page++ leaves it at 1.
            page = 0;
            members.clear();
            adapter.notifyDataSetChanged();
            int type = currentType;
            ArrayList<Object> params = new ArrayList<>();
            params.add(clubInfo.getClubId());
            params.add("");
            params.add("1");
            params.add("10");
            params.add(type);
            requestWithDelay(166, ++loads, params);
        }
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Re-enables load-more after the latest 166 request fails and stops the spinner if a
        // pull-to-refresh started it.
        if (msg.what == 166) {
            // A failure of an older 166 request is ignored, so it cannot turn load-more back on
            // while the newest request is still pending; errors for 165 get no handling here.
            if (((BaseResponse) msg.obj).getTimestamp() != loads) return;
            canLoadMore = true;
            if (refreshing) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 165:
                // Reply to a role change: after showing the reply's message, the current tab is
                // cleared and reloaded from page 1 with a new stamp.
                BaseResponse response = (BaseResponse) msg.obj;
                if (null != response) {
                    showToast((String) response.getMsg());
                    if (clubInfo != null) {
                        page = 0;
                        canLoadMore = false;
                        members.clear();
                        adapter.notifyDataSetChanged();
                        List<Object> params = new ArrayList<>();
                        params.add(clubInfo.getClubId());
                        params.add("");
                        params.add("1");
                        params.add("10");
                        params.add(currentType);
                        requestWithDelay(166, ++loads, params);
                    }
                }
                break;

            case 166:
                BaseResponse clubMemberListBaseResponse = (BaseResponse) msg.obj;
                // A reply whose stamp differs from loads belongs to an older request and is
                // skipped without touching the list or the spinner. For example, a coach-tab load
                // sent with loads 3 whose reply arrives after a VIP tab click raised loads to 4 is
                // dropped, since 3 != 4.
                if (clubMemberListBaseResponse != null && clubMemberListBaseResponse.getTimestamp() != loads) break;
                if (clubMemberListBaseResponse != null) {
                    List<ClubMember> clubMemberList = (List<ClubMember>) clubMemberListBaseResponse.getMsg();
                    // canLoadMore becomes true only when at least one member arrives, so an empty
                    // page leaves it false and stops load-more until a later reply brings members
                    // or a request fails; page advances even on an empty page.
                    for (ClubMember data : clubMemberList) {
                        members.add(data);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                    page++;
                }
                // Runs for every current 166 reply, including a null one, once pull-to-refresh has
                // set refreshing.
                if (refreshing) {
                    swipeRefresh.setRefreshing(false);
                }
                break;
        }
    }

    /**
     * Builds a centred dialog asking whether to give member the role of type; codes 1, 10 and 11
     * choose the message, and any other code leaves the layout's own text. Confirming dismisses
     * the dialog and sends request 165 with the current user id, club id, the member's user id,
     * type, an empty string and 3; onMessageReceived handles the reply.
     */
    public void showConfirmDialog(final ClubMember member, final int type) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a non-null root, inflate attaches the inflated view to that root and returns the
        // root, so layout is the new LinearLayout wrapping the dialog view; findViewById still
        // reaches the children.
        View layout = inflater.inflate(R.layout.dialog_confirm, new LinearLayout(activity));
        TextView action = (TextView) layout.findViewById(R.id.tv_action);
        if (type == 1) {
            action.setText(getString(R.string.sure_set_coach, member.getUserName()));
        } else if (type == 10) {
            action.setText(getString(R.string.sure_set_vip, member.getUserName()));
        } else if (type == 11) {
            action.setText(getString(R.string.sure_set_member, member.getUserName()));
        }

        layout.findViewById(R.id.ly_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                List<Object> params = new ArrayList<>();
                params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                // clubInfo is read when the button is pressed, not when the dialog was built.
                params.add(clubInfo.getClubId());
                params.add(member.getUserId());
                params.add(type);
                params.add("");
                params.add(3);

                ClubManagerFragment.this.requestDefault(165, params);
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
        // Sized from the display: 80% of the width and 40% of the height, so a 1080x1920 pixel
        // display gives 864x768.
        params.width = metrics.widthPixels * 8 / 10;
        params.height = metrics.heightPixels * 4 / 10;
        // Applies the edited gravity and size to the dialog's window before it is shown.
        confirmDialog.onWindowAttributesChanged(params);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    @Override
    public String getTitle() {
        return getString(R.string.member);
    }

    /**
     * Requests the next page when scrolling stops, provided the last movement was downward, the
     * last visible row is within four rows of the end and canLoadMore is set. Clearing canLoadMore
     * at once means repeated idle events send at most one request until a reply or error sets it
     * again.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Despite the names, firstComplete is the last visible position, partly visible
                // rows included, and lastComplete is the item count. With 10 items, position 6 or
                // later triggers a load because 6 >= 10 - 4.
                int firstComplete = layoutManager.findLastVisibleItemPosition();
                int lastComplete = layoutManager.getItemCount();
                if (isScrollingDown) {
                    if (firstComplete >= lastComplete - 4 && canLoadMore) {
                        canLoadMore = false;
                        List<Object> params = new ArrayList<>();
                        int page = ClubManagerFragment.this.page;
                        if (clubInfo != null) {
                            params.add(clubInfo.getClubId());
                            params.add("");
                            // Asks for the page after the last one applied: with page 1 loaded
                            // this sends "2", and the reply's page++ records it. If clubInfo is
                            // null, nothing is sent and canLoadMore stays false.
                            params.add(String.valueOf(page + 1));
                            params.add("10");
                            params.add(currentType);
                            requestWithDelay(166, ++loads, params);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_part_name:
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubinfo", clubInfo);
                // Opens the member search with the same ClubInfo.
                activity.startFragmentWithArgs(SearchPartFragment.class, bundle);
                break;
            case R.id.rl_jiaolian:
                // A tab switch keeps edit mode on but retargets it to the new type; outside edit
                // mode the adapter's mode is left alone.
                if (adapter.editMode == true) {
                    adapter.setEditMode(true, 1);
                }
                // The list is cleared before the type changes, so no row of the previous tab stays
                // visible while the new tab loads.
                members.clear();
                adapter.notifyDataSetChanged();
                currentType = 1;
                page = 0;
                if (clubInfo != null) {
                    List<Object> params2 = new ArrayList<>(5);
                    params2.add(clubInfo.getClubId());
                    params2.add("");
                    params2.add("1");
                    params2.add("10");
                    params2.add(currentType);
                    // The fresh stamp makes any reply still in flight for the previous tab stale.
                    requestWithDelay(166, ++loads, params2);
                }
                selectTab(coachTab, coachIndicator);
                break;
            case R.id.rl_huiyuan:
                if (adapter.editMode == true) {
                    adapter.setEditMode(true, 10);
                }
                members.clear();
                adapter.notifyDataSetChanged();
                currentType = 10;
                page = 0;
                if (clubInfo != null) {
                    List<Object> params2 = new ArrayList<>(5);
                    params2.add(clubInfo.getClubId());
                    params2.add("");
                    params2.add("1");
                    params2.add("10");
                    params2.add(currentType);
                    requestWithDelay(166, ++loads, params2);
                }
                // Same sequence as the coach tab, with type 10.
                selectTab(vipTab, vipIndicator);
                break;
            case R.id.rl_chengyuan:
                if (adapter.editMode == true) {
                    adapter.setEditMode(true, 11);
                }
                members.clear();
                adapter.notifyDataSetChanged();
                currentType = 11;
                page = 0;
                if (clubInfo != null) {
                    List<Object> params2 = new ArrayList<>(5);
                    params2.add(clubInfo.getClubId());
                    params2.add("");
                    params2.add("1");
                    params2.add("10");
                    params2.add(currentType);
                    requestWithDelay(166, ++loads, params2);
                }
                // Same sequence as the coach tab, with type 11.
                selectTab(memberTab, memberIndicator);
                break;
        }
    }
}
