/*
 * Lets the user pick an opponent from a three-column grid of users and start a match against them.
 * loadUsers clears the grid and sends request 127 with the current user id, and onMessageReceived
 * fills users from the reply. Tapping a cell sets opponent and shows that user's head; the start
 * button passes opponent to StartPKFragment, the change button reloads the grid and the record
 * button opens the match history. refreshTitle shows the user's own head, clears opponent and
 * reloads the grid.
 */
package com.quasanor.VRSport.fragment.find;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.find.FatePKAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 缘分的吃鸡
 */
public class FatePKFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout otherLayout;
    private ImageView startButton;
    private ImageView recordButton;
    private ImageView changeButton;
    private ImageView ownerHead;
    private ImageView otherHead;
    private ImageView otherHeadBg;
    /**
     * Passed to the adapter at creation and changed in place.
     */
    private List<UserInfo> users = new ArrayList<>();
    private FatePKAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Chosen user: null until a cell is tapped and reset by refreshTitle, and the start button
     * won't go on while it is null.
     */
    private UserInfo opponent;
    private BaseApplication app;
    private SharedPreferences prefs;

    /**
     * Clears and redraws the grid before the request so stale users disappear at once; opponent is
     * kept, so a user picked earlier stays chosen after a change.
     */
    private void loadUsers() {
        users.clear();
        adapter.notifyDataSetChanged();
        List<Object> params = new ArrayList<>();
        params.add(app.getCurrentUserId());
        requestDefault(127, params);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        app = (BaseApplication) activity.getApplication();
        prefs = getDefaultPrefs();
        otherLayout = (RelativeLayout) findView(R.id.rl_other);
        otherLayout.setOnClickListener(this);

        startButton = (ImageView) findView(R.id.img_start);
        recordButton = (ImageView) findView(R.id.img_pk_record);
        changeButton = (ImageView) findView(R.id.img_change);
        ownerHead = (ImageView) findView(R.id.img_headview_ower);
        otherHead = (ImageView) findView(R.id.img_headview_other);
        otherHeadBg = (ImageView) findView(R.id.img_headview_other_bj);
        startButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new GridLayoutManager(activity, 3);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new FatePKAdapter(activity, users);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Grid positions map straight to users, with no offset. Choosing one swaps the
                // placeholder background and loads that user's head from the server prefix plus
                // the logo path. Slots past the loaded users are empty.
                if (position >= users.size()) {
                    return;
                }
                opponent = users.get(position);
                otherHeadBg.setImageResource(R.drawable.pk_other);
                activity.loadImage("http://www.bike-server.example/vrbicycle" + opponent.getUserLogo(), otherHead);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.fate_player_kill);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 127:
                BaseResponse response = (BaseResponse) msg.obj;
                // Only a non-empty list is appended; a null or empty list leaves the grid as
                // loadUsers cleared it.
                List<UserInfo> datas = (List<UserInfo>) response.getMsg();
                if (datas != null && datas.size() > 0) {
                    for (UserInfo data : datas) {
                        users.add(data);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fate_pk;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFFAFAFA;
    }

    @Override
    public void onClick(View v) {
        // One Bundle is made per click, but only the start case fills it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Taps on the opponent area are registered but do nothing.
            case R.id.rl_other:
                break;
            case R.id.img_start:
                // Without a chosen opponent only a toast appears; otherwise the opponent is
                // parcelled for the match screen.
                if (opponent == null) {
                    showToast(getString(R.string.please_choose_opponent));
                } else {
                    bundle.putParcelable("userInfo", opponent);
                    activity.startFragmentWithArgs(StartPKFragment.class, bundle);
                }
                break;
            case R.id.img_pk_record:
                activity.startFragment(FatePKRecordFragment.class);
                break;
            case R.id.img_change:
                loadUsers();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshTitle() {
        // The user's own head loads only when a non-blank head path is stored, with its URL built
        // from the same server prefix as an opponent's.
        String headUrl = prefs.getString("headUrl", "");
        if (!DateUtil2.isBlank(headUrl)) {
            activity.loadImage("http://www.bike-server.example/vrbicycle" + headUrl, ownerHead);
        }
        // Clearing opponent and restoring the placeholder means the user must choose again after
        // each call before starting.
        opponent = null;
        otherHeadBg.setImageResource(R.drawable.pk_who);
        loadUsers();
    }
}
