/*
 * Lets a user find members of one club by name and change a found member's role. The club comes
 * from the "clubinfo" argument read in refreshTitle. The keyboard action, the search button and
 * near-end scrolling all send the member search, whose reply appends members, increments pageIndex
 * and re-arms canLoadMore. Tapping a row opens that user's profile. The adapter's coach, member
 * and tourist listeners open a confirm dialog that sends the role change and, once the reply
 * arrives, shows its message and goes back.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubManagerAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Member search within one club, reusing the club search layout. Searches go out as request 166
 * with the club id (or "" when no club is set), the typed name, the page ("1" for a new search),
 * "10" and an empty slot. Role
 * changes go out as request 165.
 */
public class SearchPartFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEdit;
    private TextView searchButton;
    private ImageView backButton;

    /**
     * Set from the arguments in refreshTitle. While it is null, searches send "" as the club id.
     */
    private ClubInfo club;
    private List<ClubMember> members = new ArrayList<>();
    private ClubManagerAdapter memberAdapter;

    /**
     * Holds the dialog most recently built by showRoleConfirm, so its confirm handler can dismiss
     * it.
     */
    private Dialog confirmDialog;

    private LinearLayoutManager layoutManager;
    /**
     * Pages received since the last reset. Scroll loading asks for pageIndex + 1, so after the
     * first reply it requests page "2".
     */
    private int pageIndex;
    /**
     * Starts false, so no scroll loading happens before a reply that brings at least one member,
     * or before a failed request.
     */
    private boolean canLoadMore;
    private LocationManager locationManager;
    private SharedPreferences prefs;

    private String longitude = "";
    private String latitude = "";


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_search;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);

        nameEdit = (EditText) findView(R.id.ed_club_name);
        nameEdit.setHint(getString(R.string.please_input_member_name));
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Clears the list and page count before asking for page 1. The adapter is
                    // notified only when the reply arrives.
                    members.clear();
                    pageIndex = 0;
                    List<Object> params = new ArrayList<>();
                    params.add(club != null?club.getClubId():"");
                    params.add(nameEdit.getText().toString());
                    params.add("1");
                    params.add("10");
                    params.add("");
                    requestDefault(166,params);
                    return true;
                }
                return false;
            }
        });

        backButton = (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(this);

        searchButton = (TextView) findView(R.id.tv_club_search);
        searchButton.setOnClickListener(this);

        final RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        memberAdapter = new ClubManagerAdapter(activity, members);

        // A plain row tap opens the member's profile, passing their user id as "targetId".
        memberAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubMember member = members.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("targetId",member.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class,bundle);
            }
        });

        // The three role listeners differ only in the role code they pass on: 1 here, 10 for the
        // member listener and 11 for the tourist listener.
        memberAdapter.setCoachListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubMember member1 = members.get(position);
                if(member1 != null){
                    showRoleConfirm(member1, 1);
                }
            }
        });

        memberAdapter.setMemberListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubMember member2 = members.get(position);
                if(member2 != null){
                    showRoleConfirm(member2, 10);
                }
            }
        });

        memberAdapter.setTouristListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ClubMember member3 = members.get(position);
                if(member3 != null){
                    showRoleConfirm(member3, 11);
                }
            }
        });

        recyclerView.setAdapter(memberAdapter);
        recyclerView.addOnScrollListener(new SearchPartFragment.MemberScrollListener());

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        prefs = getDefaultPrefs();
        longitude = prefs.getString("longitude", "");
        latitude = prefs.getString("latitude", "");
    }

    @Override
    public void refreshTitle() {
        // The club is read again from the arguments on every title refresh, and the search box is
        // emptied.
        Bundle bundle = getArgs();
        club = bundle.getParcelable("clubinfo");
        nameEdit.getText().clear();
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        // Hiding the keyboard also empties the results and redraws the list.
        members.clear();
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                activity.goBack();
                break;
            case R.id.tv_club_search:
                searchMembers();
                break;
        }
    }

    private void searchMembers(){

        // Same request as the keyboard path: club id or "", name, page "1", page size "10", then
        // an empty last slot.
        members.clear();
        pageIndex = 0;
        List<Object> params = new ArrayList<>();
        params.add(club != null?club.getClubId():"");
        params.add(nameEdit.getText().toString());
        params.add("1");
        params.add("10");
        params.add("");
        requestDefault(166,params);
    }

    /**
     * Builds a new dialog on each call. Code 1 shows the sure_set_coach text, 10 sure_set_vip and
     * 11 sure_set_member; any other code keeps the layout's own text. Confirming dismisses the
     * dialog and sends request 165.
     */
    public void showRoleConfirm(final ClubMember clubmember, final int clubrole){
        LinearLayout layout = new LinearLayout(activity);
        View contentView = activity.getLayoutInflater().inflate(
                R.layout.dialog_confirm,layout);

        TextView action = (TextView) contentView.findViewById(R.id.tv_action);
        if(clubrole == 1){
            action.setText(getString(R.string.sure_set_coach,clubmember.getUserName()));
        }else if(clubrole == 10){
            action.setText(getString(R.string.sure_set_vip,clubmember.getUserName()));
        }else if(clubrole == 11){
            action.setText(getString(R.string.sure_set_member,clubmember.getUserName()));
        }

        contentView.findViewById(R.id.ly_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // Request 165 takes, in order, the acting user's id, the club id, the target
                // member's id, the role code as an Integer, an empty string and the Integer 3.
                List<Object> params = new ArrayList<>();
                params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                params.add(club.getClubId());
                params.add(clubmember.getUserId());
                params.add(clubrole);
                params.add("");
                params.add(3);
                requestDefault(165,params);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        confirmDialog = new Dialog(activity, R.style.DialogStyle);
        confirmDialog.setContentView(contentView);
        if(confirmDialog.getWindow() != null)
            confirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog takes 80% of the display width and 40% of its height; on a 1080×1920 display
        // that gives 864×768 pixels. Multiplying before dividing keeps the integer result from
        // truncating to zero.
        lp.width = (metrics.widthPixels) * 8 / 10;
        lp.height = (metrics.heightPixels) * 4 / 10;
        // Applies the changed gravity and size to the dialog's window before it is shown.
        confirmDialog.onWindowAttributesChanged(lp);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();

    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what){
            case 166:
                // A failed search or page request re-arms paging, so the next idle scroll near the
                // end retries it.
                canLoadMore = true;
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 166:
                BaseResponse response = (BaseResponse) msg.obj;
                if(response != null){
                    List<ClubMember> resultmembers = (List<ClubMember>) response.getMsg();
                    for (ClubMember member:resultmembers){
                        members.add(member);
                        // setEditMode is called once for each member, with that member's own role,
                        // before the list is refreshed.
                        memberAdapter.setEditMode(true, member.getClubRole());
                        memberAdapter.notifyDataSetChanged();
                        // Set only when at least one member arrives, so an empty page stops scroll
                        // loading while pageIndex still increases.
                        canLoadMore = true;
                    }
                    pageIndex++;
                }
                break;
            case 165:
                BaseResponse response1 = (BaseResponse) msg.obj;
                if (response1 != null) {
                    // Shows the server's reply text as a toast, then leaves this screen.
                    showToast((String) response1.getMsg());
                    activity.goBack();
                }
                break;
        }
    }

    private class MemberScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView,newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // With 10 members loaded, the request fires once the last visible position is 6 or
                // more. canLoadMore is cleared first, so later idle events wait for the reply.
                if (scrollingDown && lastVisibleItem >= totalItemCount - 4 && canLoadMore) {
                    canLoadMore = false;
                    List<Object> params = new ArrayList<>();
                    params.add(club != null?club.getClubId():"");
                    params.add(nameEdit.getText().toString());
                    params.add(String.valueOf(pageIndex + 1));
                    params.add("10");
                    params.add("");
                    requestDefault(166,params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView,dx,dy);
            // dy == 0 keeps the last direction
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }
        }
    }
}
