/*
 * Shows another user's profile: when the target user id in the arguments changes, it clears the
 * list and sends request 24 with that id and the stored coordinates. The reply fills the adapter
 * with a profile record, the user's first dynamic and a club list. The adapter's three click
 * listeners read the fields that reply sets: the "more" listener opens the user's dynamics, the
 * like listener sends request 405 for the shown dynamic, and the item listener opens the club
 * list. A successful request 405 only bumps the like count locally.
 */
package com.quasanor.VRSport.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OtherUserInfoAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.SportRecord2;
import com.quasanor.VRSport.fragment.club.MineClubFragment;
import com.quasanor.VRSport.http.ListResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OtherUserInfoFragment extends BaseFragment {

    /**
     * Created in initViews before any listener can fire, and filled only by the reply to request
     * 24.
     */
    private OtherUserInfoAdapter adapter;
    private BaseApplication application;
    /**
     * Id of the user currently shown; refreshTitle compares against it to decide whether to
     * reload.
     */
    private String userId;
    private String longitude;
    private String latitude;
    private UserInfo userInfo;
    /**
     * First dynamic from the last reply, or null if there was none; the like listener and the 405
     * reply both read it.
     */
    private DynamicInfo dynamicInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected int getBackgroundColor() {
        return Color.rgb(245, 245, 245);
    }

    @Override
    public String getTitle() {
        return getString(R.string.personal_info);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        adapter = new OtherUserInfoAdapter(activity);
        adapter.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo == null){
                    return;
                }
                // Prefixes the logo with the server base only when it is not already there, so
                // repeated clicks do not stack the prefix on the shared userInfo object.
                if (!String.valueOf(userInfo.getUserLogo()).startsWith("http://www.app-server.example/vrbicycle")) {
                    userInfo.setUserLogo("http://www.app-server.example/vrbicycle" + userInfo.getUserLogo());
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", userInfo);
                bundle.putString("userId",userId);
                activity.startFragmentWithArgs(MyDynamicFragment.class,bundle);
            }
        });
        adapter.setLikeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(activity)){
                    showToast(getString(R.string.please_connect_network));
                    return;
                }
                // With no dynamic loaded there is nothing to like, so no request is sent.
                if (dynamicInfo == null){
                    return;
                }
                // Argument order is the current user id, then the dynamic id.
                List<Object> list = new ArrayList<>(2);
                list.add(application.getCurrentUserId());
                list.add(dynamicInfo.getDynamicId());
                // 点赞请求
                requestDefault(405, list);
            }
        });
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                // Titles the club screen with the "me" string when the viewed user is the
                // logged-in user, otherwise with the user's nickname.
                bundle.putString("userName", userId.equals(application.getCurrentUserId()) ?
                        getString(R.string.me) : userInfo.getUserNickName());
                activity.startFragmentWithArgs(MineClubFragment.class, bundle);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        SharedPreferences preferences = getDefaultPrefs();
        // The listeners read application only when clicked, after this assignment has run.
        application = (BaseApplication) getApp();
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");
    }

    @Override
    public void refreshTitle() {
        // Reopening the same target skips the reload and keeps the data already shown.
        if (getArgs().getString("targetId", "").equals(userId)){
            return;
        }
        userId = getArgs().getString("targetId", "");
        // Clears the old user's data first so it is not shown while the new request is in flight.
        adapter.setUserInfo(null);
        adapter.setDynamicInfo(null);
        adapter.setClubList(null);
        adapter.notifyDataSetChanged();

        // Argument order is user id, latitude, longitude; latitude comes before longitude.
        List<Object> list = new ArrayList<>(3);
        list.add(userId);
        list.add(latitude);
        list.add(longitude);
        // 获取用户信息请求
        requestDefault(24, list);
    }

    @Override
    public void onMessageReceived(Message message) {
        ListResponse listResponse;
        SportRecord2 sportRecord;
        switch (message.what){
            case 405:
                if (dynamicInfo == null) {
                    break;
                }
                // Adds one to the count locally instead of reloading, then redraws only adapter
                // position 1.
                dynamicInfo.setClickLikeNum(dynamicInfo.getClickLikeNum() + 1);
                adapter.notifyItemChanged(1);
                break;
            case 24:
                listResponse = (ListResponse) message.obj;
                // SportRecord2 carries profile fields in unrelated slots: id holds the level id,
                // name the nickname, type the sex, date the age, startTime the level name, endTime
                // the full logo URL and duration the signature.
                sportRecord = new SportRecord2();
                if (listResponse.getMsg() != null){
                    userInfo = (UserInfo) listResponse.getMsg();
                    sportRecord.setId(userInfo.getLevelId());
                    sportRecord.setName(userInfo.getUserNickName());
                    sportRecord.setType(userInfo.getUserSex());
                    sportRecord.setDate(userInfo.getUserAge());
                    sportRecord.setStartTime(userInfo.getLevelName());
                    sportRecord.setEndTime("http://www.app-server.example/vrbicycle" + userInfo.getUserLogo());
                    sportRecord.setDuration(userInfo.getUserSignature());
                }
                // The totals are copied even when the reply has no user info: remark takes
                // mileage, longitude the time, altitude the calories and beatPercent the medals.
                sportRecord.setRemark(listResponse.getTotalMileage());
                sportRecord.setLongitude(listResponse.getTotalTime());
                sportRecord.setAltitude(listResponse.getTotalCalorie());
                sportRecord.setBeatPercent(listResponse.getMedals());
                adapter.setUserInfo(sportRecord);

                // Only the first community message is shown and kept for the like listener; an
                // empty or missing list clears it.
                List list = listResponse.getCommunityMsgs();
                if (list == null || list.size() < 1){
                    dynamicInfo = null;
                    adapter.setDynamicInfo(null);
                }else {
                    dynamicInfo = (DynamicInfo) list.get(0);
                    adapter.setDynamicInfo(dynamicInfo);
                }

                List clubList = listResponse.getClubMsgs();
                // An empty club list is passed on as null, the same as a missing one.
                if (clubList == null || clubList.size() < 1){
                    adapter.setClubList(null);
                }else {
                    adapter.setClubList(clubList);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
