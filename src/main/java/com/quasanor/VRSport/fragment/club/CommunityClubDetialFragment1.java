/*
 * Shows one club's detail page: a header with name, distance, logo and address, a five-column
 * member grid, and four tabbed lists (ranking, dynamics, courses, activities), of which only one
 * is visible at a time. refreshTitle decides what to load. On a first entry (returnState 0) it
 * loads from a passed ClubInfo or from a bare club id; otherwise it reloads only the list of
 * currentTab. Each load calls requestDefault with a numeric code and a positional parameter list,
 * and onMessageReceived handles the reply under the same code by appending to the shared lists and
 * notifying the matching adapter. Handlers that open another page set returnState to 2 first, and
 * the back icon and back key reset it to 0. The membership flag isJoin, set by reply 191 or by a
 * successful join, decides whether the More button or the apply button shows and whether the
 * user's own ranking row appears.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubActicityAdapter;
import com.quasanor.VRSport.adapter.club.ClubCurriculumAdapter;
import com.quasanor.VRSport.adapter.club.ClubDetialMemberAdapter;
import com.quasanor.VRSport.adapter.club.ClubDynamicAdapter;
import com.quasanor.VRSport.adapter.club.ClubRankingAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubJoinInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.httpbean.club.ClubRankingInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe：俱乐部详情页
 */

public class CommunityClubDetialFragment1 extends BaseFragment implements LocationListener, View.OnClickListener {

    //俱乐部信息
    private ClubInfo club;
    /**
     * Set by reply 191 and set to true by a successful join reply 186. It gates the own-ranking
     * header in reply 189 and the member page in onClick, and it is passed as "isjoin" to the More
     * pages.
     */
    private boolean isJoin;//是否加入俱乐部
    /**
     * Filled from reply 191 and passed unchanged as "role" to the album page; it is not read
     * anywhere else here.
     */
    private int role = 0;//俱乐部身份
    //recycler
    //成员
    private List<ClubMember> members = new ArrayList<ClubMember>();
    //排行
    private List<ClubRankingInfo> rankings = new ArrayList<ClubRankingInfo>();
    //用户排名
    private List<ClubRankingInfo> headRankings = new ArrayList<ClubRankingInfo>();
    //动态
    private List<DynamicInfo> dynamics = new ArrayList<>();
    //课程
    private List<ClubCourseInfo> courses = new ArrayList<>();
    //活动
    private List<ClubPartyInfo> parties = new ArrayList<>();
    /**
     * Each adapter is built over the list of the same section. The code clears and appends to
     * those lists in place and then calls notifyDataSetChanged or notifyItemChanged on the
     * adapter.
     */
    private ClubDetialMemberAdapter memberAdapter;
    private ClubRankingAdapter rankingAdapter;
    private ClubDynamicAdapter dynamicAdapter;
    private ClubCurriculumAdapter curriculumAdapter;
    private ClubActicityAdapter activityAdapter;
    private Dialog dialog;
    //定位
    private LocationManager locationManager;
    /**
     * Coordinates kept as strings: read from the default preferences with "" as fallback in
     * initViews, replaced by onLocationChanged, and sent with the dynamics request and the club
     * search.
     */
    private String longitude,latitude;
    private LinearLayoutManager rankingLayoutManager, dynamicLayoutManager, curriculumLayoutManager, activityLayoutManager;
    private GridLayoutManager memberLayoutManager;
    private SharedPreferences preferences;
    /**
     * refreshTitle performs a full load only while this is 0. It is never reset inside
     * refreshTitle, so after any navigation it stays 2 until the back icon or the back key clears
     * it.
     */
    private int returnState = 0;//0：首次进入或返回键退出，2：跳转到其他页面
    private BaseApplication baseApplication;
    //更多按钮，点击后用来判断点击的是什么页面
    private int currentTab = 1;
    /**
     * Cleared before each request and set true by the replies for members, ranking, dynamics,
     * courses, activities and likes, and by onErrorMessage for members and join.
     */
    private boolean loadComplete;//加载完成标记

    /**
     * Only one position is remembered. A second long-press before reply 405 arrives overwrites it,
     * so the increment lands on the later row.
     */
    private int pendingLikePosition;//点赞位置

    //标记排行排序是骑行还是跑步
    private int rankingSortType = 1;

    private TextView tvClubRanking, tvClubDynamic, tvClubCurriculum, tvClubActivity;
    //排行，动态，课程，活动指示颜色
    private View indicatorRanking, indicatorDynamic, indicatorCurriculum, indicatorActivity;

    private RecyclerView memberRecycler, rankingRecycler, dynamicRecycler, curriculumRecycler, activityRecycler;

    private RelativeLayout rlRanking,rlDynamic,rlCurriculum,rlActivity;
    private TextView tvMore;//更多按钮
    private TextView tvApplyClub;
  private ImageView ivClubItem;
    private TextView tvDistance,tvLocation,tvClubName;
    /**
     * Spacer shown when the visible list came back empty and hidden when it has rows; each list
     * reply and the join reply toggle it together with the More text.
     */
    private View viewSpace;

    private LinearLayout llAllMember,llQrcode,llAlbum;
    /**
     * @methodName：init
     * @describe：初始化
     */
    @Override
    protected void initViews() {
        // Clears returnState before leaving, so a later first entry is not mistaken for a return
        // from a child page.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnState = 0;
                activity.goBack();
            }
        });
        // Opens the QR page with the loaded club. returnState becomes 2 even when club is still
        // null and nothing opens, so the next refreshTitle reloads only the current tab.
        setRightIcon(R.drawable.fenxiang, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnState = 2;
                Bundle bundle = new Bundle();
                if(club!=null){
                    bundle.putParcelable("clubinfo", club);
                    activity.startFragmentWithArgs(ClubQRCodeFragment.class, bundle);
                }

            }
        });
        viewSpace= findView(R.id.view_space);
        tvApplyClub = (TextView) findView(R.id.tv_apply_club);
        tvApplyClub.setOnClickListener(this);
        // The saved coordinates are read once here. Until onLocationChanged runs they stay "" in
        // both requests that use them.
        preferences = getDefaultPrefs();
        baseApplication = (BaseApplication) getApp();
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");
        //Recycler
        //成员
        memberRecycler = (RecyclerView) findView(R.id.member_recycleview);
        // Five members per row. The member request asks for page "1" with "5" as the next value,
        // which typically fills one row.
        memberLayoutManager = new GridLayoutManager(activity, 5);
        memberRecycler.setLayoutManager(memberLayoutManager);
        memberAdapter = new ClubDetialMemberAdapter(activity, members);
        // The grid position indexes members directly, and the clicked member's user id is sent as
        // "targetId".
        memberAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                returnState = 2;
                ClubMember member = members.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("targetId", member.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });
        memberRecycler.setAdapter(memberAdapter);

        //俱乐部信息
        //俱乐部图标
        ivClubItem = (ImageView) findView(R.id.iv_club_item);
        //距离
        tvDistance = (TextView) findView(R.id.tv_distance);
        //地址
        tvLocation = (TextView) findView(R.id.tv_location);
        //俱乐部名字
        tvClubName = (TextView) findView(R.id.tv_club_detial_name);
        //俱乐部成员
        llAllMember=(LinearLayout) findView(R.id.ll_allmember);
        llAllMember.setOnClickListener(this);
        llQrcode=(LinearLayout) findView(R.id.ll_qrcode);
        llQrcode.setOnClickListener(this);
        llAlbum=(LinearLayout) findView(R.id.ll_album);
        llAlbum.setOnClickListener(this);
        //排行，TAb选择
        rlRanking=(RelativeLayout) findView(R.id.rl_ranking);
        rlRanking.setOnClickListener(this);
        rlDynamic=(RelativeLayout) findView(R.id.rl_dynamic);
        rlDynamic.setOnClickListener(this);
        rlCurriculum=(RelativeLayout) findView(R.id.rl_curriculum);
        rlCurriculum.setOnClickListener(this);
        rlActivity=(RelativeLayout) findView(R.id.rl_activity);
        rlActivity.setOnClickListener(this);
        tvClubRanking = (TextView) findView(R.id.tv_club_ranking);
        tvClubDynamic = (TextView) findView(R.id.tv_club_dynamic);
        tvClubCurriculum = (TextView) findView(R.id.tv_club_curriculum);
        tvClubActivity = (TextView) findView(R.id.tv_club_activity);
        indicatorRanking = (View) findView(R.id.view1);
        indicatorDynamic = (View) findView(R.id.view2);
        indicatorCurriculum = (View) findView(R.id.view3);
        indicatorActivity = (View) findView(R.id.view4);
        //排行
        rankingRecycler = (RecyclerView) findView(R.id.recyclerView_rangking);
        rankingLayoutManager = new LinearLayoutManager(activity);
        rankingRecycler.setLayoutManager(rankingLayoutManager);
        rankingAdapter = new ClubRankingAdapter(activity, rankings);
        //给俱乐部用户设置点击事件
        rankingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                returnState = 2;
                ClubRankingInfo info = rankings.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("targetId", info.getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });
        //点击骑行、跑步按钮的监听事件
        rankingAdapter.setOnWalkingClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                rankings.clear();
                headRankings.clear();
                rankingSortType = 1;
                loadComplete = false;
                List<Object> params6 = new ArrayList<Object>();
                params6.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                params6.add(currentClubId());
                params6.add(rankingSortType);
                params6.add("1");
                params6.add("10");
                requestDefault(189, params6);
            }
        });
        // Mirror of the walking listener with sort type 2; the rest of the ranking state is
        // handled identically.
        rankingAdapter.setOnRidingClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                rankings.clear();
                headRankings.clear();
                rankingSortType = 2;
                loadComplete = false;
                List<Object> params6 = new ArrayList<Object>();
                params6.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                params6.add(currentClubId());
                params6.add(rankingSortType);
                params6.add("1");
                params6.add("10");
                requestDefault(189, params6);
            }
        });
        rankingRecycler.setAdapter(rankingAdapter);



        //动态
        dynamicRecycler = (RecyclerView) findView(R.id.recyclerView_dynamic);
        dynamicLayoutManager = new LinearLayoutManager(activity);
        dynamicRecycler.setLayoutManager(dynamicLayoutManager);
        dynamicAdapter = new ClubDynamicAdapter(activity, dynamics);
        // The whole DynamicInfo is handed over as a parcel, together with "hasDynamicInfo" set to
        // true.
        dynamicAdapter.setItemClickListener(new OnItemClickListener() {
            //动态单击事件
            @Override
            public void onItemClick(View v, int position) {
                returnState = 2;
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasDynamicInfo", true);
                bundle.putParcelable("dynamic", dynamics.get(position));
                activity.startFragmentWithArgs(DynamicDetailFragment.class, bundle);
            }
        });
        // A long-press sends a like. The position is passed to requestWithDelay and also stored in
        // pendingLikePosition, because reply 405 carries no row and instead bumps the count at the
        // stored index.
        dynamicAdapter.setItemLongClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                loadComplete = false;
                //自己的id
                List<Object> params = new ArrayList<Object>(2);
                params.add(baseApplication.getCurrentUserId());
                //动态编号
                params.add(dynamics.get(position).getDynamicId());
                requestWithDelay(405, position, params);
                pendingLikePosition = position;
            }
        });
        dynamicRecycler.setAdapter(dynamicAdapter);

        //课程
        curriculumRecycler = (RecyclerView) findView(R.id.recyclerView_curriclum);
        curriculumLayoutManager = new LinearLayoutManager(activity);
        curriculumRecycler.setLayoutManager(curriculumLayoutManager);
        curriculumAdapter = new ClubCurriculumAdapter(activity, courses);
        //课程详情
        curriculumAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                returnState = 2;
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubCourseInfo", courses.get(position));
                activity.startFragmentWithArgs(ClubCurriclumDetialFragment.class, bundle);
            }
        });

        //预约
        curriculumAdapter.setAppointListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                loadComplete = false;
                ClubCourseInfo info = courses.get(position);
                List<Object> params = new ArrayList<Object>();
                //课程ID
                params.add(info.getCourseId());
                //俱乐部ID
                params.add(info.getClubId());
                //用户Id
                params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                //预约状态：0取消预约 1预约
                if (info.getUserStatus() == 0) {
                    params.add("1");
                } else if (info.getUserStatus() == 1) {
                    params.add("0");
                }
                requestDefault(172, params);
            }
        });
        curriculumRecycler.setAdapter(curriculumAdapter);

        //活动
        activityRecycler = (RecyclerView) findView(R.id.recyclerView_activity);
        activityLayoutManager = new LinearLayoutManager(activity);
        activityRecycler.setLayoutManager(activityLayoutManager);
        activityAdapter = new ClubActicityAdapter(activity, parties);
        //点击详情
        activityAdapter.setItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                returnState = 2;
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubPartyInfo", parties.get(position));
                activity.startFragmentWithArgs(ClubActivityDetialFragment.class, bundle);
            }
        });
        activityRecycler.setAdapter(activityAdapter);
        tvMore = (TextView) findView(R.id.tv_more);
        tvMore.setOnClickListener(this);

    }


    /**
     * @methodName：requestRankings
     * @describe：排行
     */
    private void requestRankings() {
        // Both ranking lists are emptied before the request because reply 189 only appends. The
        // parameters are user id, club id, sort type, page "1" and "10", the same order the sort
        // listeners use.
        loadComplete = false;
        rankings.clear();
        headRankings.clear();
        List<Object> params = new ArrayList<Object>();
        params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
        params.add(currentClubId());
        params.add(rankingSortType);
        params.add("1");
        params.add("10");
        requestDefault(189, params);
    }

    /**
     * @methodName：requestDynamics
     * @describe：获取动态
     */
    private void requestDynamics() {
        // Seven positional parameters: user id, longitude, latitude, "1", "5", an empty sixth
        // slot, and the club id last. The position of each value must match what request 403
        // expects.
        loadComplete = false;
        dynamics.clear();
        List<Object> params3 = new ArrayList<Object>(7);
        params3.add(baseApplication.getCurrentUserId());
        params3.add(longitude);
        params3.add(latitude);
        params3.add("1");
        params3.add("5");
        params3.add("");
        params3.add(currentClubId());
        requestDefault(403, params3);
    }

    /**
     * @methodName：requestCurriculums
     * @describe：获取课程
     */
    private void requestCurriculums() {
        // Unlike the ranking request, this one puts the club id before the user id. Reply 170
        // appends to courses, hence the clear.
        loadComplete = false;
        courses.clear();
        List<Object> params = new ArrayList<Object>();
        params.add(currentClubId());
        params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
        params.add("1");
        params.add("5");
        requestDefault(170, params);
    }

    /**
     * @methodName：requestParties
     * @describe：获取活动
     */
    private void requestParties() {
        // Same layout as the course request (club id, user id, "1", "5"); reply 175 appends to
        // parties.
        loadComplete = false;
        parties.clear();
        List<Object> params5 = new ArrayList<Object>();
        params5.add(currentClubId());
        params5.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
        params5.add("1");
        params5.add("5");
        requestDefault(175, params5);
    }


    /**
     * @methodName：refreshTitle
     * @describe：刷新页面数据
     */
    @Override
    public void refreshTitle() {
        //传入了俱乐部信息
        if (getArgs().getParcelable("clubinfo") != null && returnState == 0) {
            // First entry with a full ClubInfo: the header is filled straight from it, and
            // requests 191 (membership), 166 (members) and 189 (ranking) are sent. Whether reply
            // 189 shows the own-ranking row depends on isJoin at the moment that reply is handled,
            // so it follows whichever of 191 or 189 arrives first.
            club = getArgs().getParcelable("clubinfo");
            //俱乐部详情--上几个页面传递过来
            //个人俱乐部身份
            List<Object> params3 = new ArrayList<Object>();
            params3.add(club.getClubId());
            params3.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            requestDefault(191, params3);

            selectTab(tvClubRanking, indicatorRanking);
            //更多
            tvMore.setText(getString(R.string.click_to_check_more_ranking));
            //设置排行界面
            showOnlyRecycler(rankingRecycler);

            //俱乐部名称
            if (club.getClubName() != null) {
                tvClubName.setText(club.getClubName());
            }

            //俱乐部距离
            if (club.getDistance() != null) {
                // Distance is shown with a "km" suffix, for example "2.5" becomes "2.5km".
                tvDistance.setText(club.getDistance() + "km");
            }

            //俱乐部图标
            if (club.getClubLogo() != null) {
                // The logo value is a relative path appended to a fixed base address before
                // loading.
                activity.loadImage("http://www.sportclub.example/vrbicycle" + club.getClubLogo(), ivClubItem);
            }

            //地址
            tvLocation.setText(club.getClubLocation());

            //成员
            loadComplete = false;
            // Members are cleared before the request because reply 166 only appends.
            members.clear();
            List<Object> params4 = new ArrayList<Object>();
            params4.add(club.getClubId());
            params4.add("");
            params4.add("1");
            params4.add("5");
            params4.add("");
            requestDefault(166, params4);

            //排行
            loadComplete = false;
            rankings.clear();
            headRankings.clear();
            List<Object> params5 = new ArrayList<Object>();
            params5.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            params5.add(club.getClubId());
            params5.add(rankingSortType);
            params5.add("1");
            params5.add("10");
            requestDefault(189, params5);
        } else if (!TextUtils.isEmpty(getArgs().getString("clubId")) && returnState == 0) {
            //只传入了俱乐部ID
            String clubId = getArgs().getString("clubId");
            //俱乐部搜索
            List<Object> params = new ArrayList<Object>();
            //俱乐部ID
            params.add(clubId);
            // With only an id, the club is looked up by request 163 using the id, two empty slots,
            // page "1", "10" and the coordinates. The header is filled later by reply 163 from the
            // first match.
            params.add("");
            params.add("");
            //当前页
            params.add("1");
            params.add("10");
            //经度
            params.add(longitude);
            //纬度
            params.add(latitude);
            requestDefault(163, params);
            //个人俱乐部身份
            List<Object> params3 = new ArrayList<Object>();
            params3.add(clubId);
            params3.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            // Membership, member and ranking requests are sent with the raw id because club is
            // still null here. currentClubId would give the same value once the lookup reply sets
            // club.
            requestDefault(191, params3);

            //成员
            loadComplete = false;
            members.clear();
            List<Object> params4 = new ArrayList<Object>();
            params4.add(clubId);
            params4.add("");
            params4.add("1");
            params4.add("5");
            params4.add("");
            requestDefault(166, params4);

            //排行
            loadComplete = false;
            rankings.clear();
            headRankings.clear();
            List<Object> params5 = new ArrayList<Object>();
            params5.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            params5.add(clubId);
            params5.add(rankingSortType);
            params5.add("1");
            params5.add("10");
            requestDefault(189, params5);
        } else {
            //从其他页面跳转回来
            //从排行中跳转到排行
            //从动态中跳转到动态
            //从课程中跳转到课程
            //从活动中跳转到活动
            //从其他按钮中跳转回来
            switch (currentTab) {
                //排行
                case 1:
                    tvMore.setText(getString(R.string.click_to_check_more_ranking));
                    requestRankings();
                    break;
                //动态
                case 2:
                    tvMore.setText(getString(R.string.click_to_check_more_dynamic));
                    requestDynamics();
                    break;
                //课程
                case 3:
                    tvMore.setText(getString(R.string.click_to_check_more_curriculum));
                    requestCurriculums();
                    break;
                //活动
                case 4:
                    tvMore.setText(getString(R.string.click_to_check_more_party));
                    requestParties();
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_detial1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_page);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }


    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records that the page is being left by the back key. Returning false leaves the key
        // unconsumed, so normal back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnState = 0;
        }
        return false;
    }



    /**
     * @methodName：onLocationChanged
     * @describe：定位切换时的逻辑
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            // Updates are removed on the first fix, making location a one-shot. The fix is saved
            // to preferences so that the next initViews starts with it, and the new values are
            // used only by requests sent after this point.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.apply();
        loadComplete = false;

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * @methodName：onRequestPermissionsResult
     * @describe：监听授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 registers the GPS provider and any other code the network provider.
        // Both use a 1000 ms minimum interval and a 1 m minimum distance, and both register only
        // if the first result is granted; an empty result array registers nothing.
        switch (requestCode) {
            //gps
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                break;
            //network
            default:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        // Replies are dispatched on the same code that was used to send them. Most cases return
        // early when the response object is null.
        switch (message.what) {
            case 163: {
                //得到俱乐部搜索列表
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<ClubInfo> clubList = (List<ClubInfo>) res.getMsg();
                if (clubList != null && clubList.size() > 0) {
                    // The first search result becomes club, so from here on currentClubId returns
                    // its id. The header fill that follows mirrors the ClubInfo branch of
                    // refreshTitle.
                    club = clubList.get(0);

                    selectTab(tvClubRanking, indicatorRanking);
                    //更多
                    tvMore.setText(getString(R.string.click_to_check_more_ranking));
                    //设置排行界面
                    showOnlyRecycler(rankingRecycler);

                    //俱乐部名称
                    if (club.getClubName() != null) {
                        tvClubName.setText(club.getClubName());
                    }

                    //俱乐部距离
                    if (club.getDistance() != null) {
                        tvDistance.setText(club.getDistance() + "km");
                    }

                    //俱乐部图标
                    if (club.getClubLogo() != null) {
                        activity.loadImage("http://www.sportclub.example/vrbicycle" + club.getClubLogo(), ivClubItem);
                    }

                    //地址
                    tvLocation.setText(club.getClubLocation());
                }
            }
            break;
            case 191: {
                //查询俱乐部身份
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }

                // A joined user gets the More button and loses the apply button, and a non-member
                // gets the opposite. isJoin set here is what reply 189 checks.
                ClubJoinInfo info = (ClubJoinInfo) res.getMsg();
                isJoin = info.isJoin();
                role=info.getRole();
                if (isJoin) {
                    tvMore.setVisibility(View.VISIBLE);
                    tvApplyClub.setVisibility(View.GONE);
                } else {
                    tvMore.setVisibility(View.GONE);
                    tvApplyClub.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 166: {
                //成员
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }

                @SuppressWarnings("unchecked")
                List<ClubMember> infos = (List<ClubMember>) res.getMsg();
                // Appends onto the list that the request side cleared, so the grid ends up showing
                // exactly this reply.
                for (ClubMember info : infos) {
                    members.add(info);
                    memberAdapter.notifyDataSetChanged();
                }
                loadComplete = true;
            }
            break;
            case 186: {
                //加入俱乐部
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }
                String featherresult = (String) res.getMsg();
                // Only an exact match with the fixed success text changes state; any other text
                // leaves the page untouched and shows no toast. On success the More text is
                // restored for the current tab, using the already loaded list size for tabs 2 to 4
                // to choose between the "more" and "no more data" texts.
                if (featherresult.equals("加入俱乐部成功")) {
                    isJoin = true;
                    tvApplyClub.setVisibility(View.GONE);
                    tvMore.setVisibility(View.VISIBLE);
                    switch (currentTab) {
                        case 1:
                            tvMore.setText(getString(R.string.click_to_check_more_ranking));
                            break;
                        case 2:
                            if (dynamics.size() == 0) {
                                viewSpace.setVisibility(View.VISIBLE);
                                tvMore.setText(getString(R.string.has_no_more_data));
                            } else {
                                viewSpace.setVisibility(View.GONE);
                                tvMore.setText(getString(R.string.click_to_check_more_dynamic));
                            }
                            break;
                        case 3:
                            if (courses.size() == 0) {
                                viewSpace.setVisibility(View.VISIBLE);
                                tvMore.setText(getString(R.string.has_no_more_data));
                            } else {
                                viewSpace.setVisibility(View.GONE);
                                tvMore.setText(getString(R.string.click_to_check_more_curriculum));
                            }
                            break;
                        case 4:
                            if (parties.size() == 0) {
                                viewSpace.setVisibility(View.VISIBLE);
                                tvMore.setText(getString(R.string.has_no_more_data));
                            } else {
                                viewSpace.setVisibility(View.GONE);
                                tvMore.setText(getString(R.string.click_to_check_more_party));
                            }
                            break;
                    }
                    showToast(featherresult);
                    // Members and ranking are reloaded so the new member appears in the grid.
                    // Reply 189 also shows the user's own ranking row now that isJoin is true.
                    members.clear();
                    List<Object> params = new ArrayList<Object>();
                    params.add(currentClubId());
                    params.add("");
                    params.add("1");
                    params.add("5");
                    params.add("");
                    requestDefault(166, params);

                    //排行
                    requestRankings();
                }
            }
            break;
            case 170: {
                //课程
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<ClubCourseInfo> infos = (List<ClubCourseInfo>) res.getMsg();
                // Appends to courses, which requestCurriculums cleared. loadComplete is only set
                // inside the loop, so an empty reply leaves it false.
                for (ClubCourseInfo info : infos) {
                    courses.add(info);
                    curriculumAdapter.notifyDataSetChanged();
                    loadComplete = true;
                }
                // An empty course list shows the spacer and the "no more data" text; with one or
                // more courses the spacer hides and More points to the course list.
                if (courses.size() != 0) {
                    viewSpace.setVisibility(View.GONE);
                    tvMore.setText(getString(R.string.click_to_check_more_curriculum));

                } else {
                    viewSpace.setVisibility(View.VISIBLE);
                    tvMore.setText(getString(R.string.has_no_more_data));

                }
            }
            break;
            case 172: {
                //预约
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }
                // The server's text is always shown as a toast. Whatever the text, the course list
                // is reloaded afterwards so each row's booking status is fetched again.
                String featherresult = (String) res.getMsg();
                showToast(featherresult);
                if (featherresult.equals("预约取消成功")) {

                } else if (featherresult.equals("预约成功")) {

                }
                requestCurriculums();
            }
            break;
            case 175: {
                //活动
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<ClubPartyInfo> infos = (List<ClubPartyInfo>) res.getMsg();
                // Appends to parties, which requestParties cleared. The spacer and More text then
                // follow the final size, the same way as for courses.
                for (ClubPartyInfo info : infos) {
                    parties.add(info);
                    activityAdapter.notifyDataSetChanged();
                    loadComplete = true;
                }
                if (parties.size() != 0) {
                    viewSpace.setVisibility(View.GONE);
                    tvMore.setText(getString(R.string.click_to_check_more_party));
                } else {
                    viewSpace.setVisibility(View.VISIBLE);
                    tvMore.setText(getString(R.string.has_no_more_data));
                }
            }
            break;
            case 405: {
                //点赞
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The count is bumped locally instead of being refetched, for example 4 becomes 5
                // at pendingLikePosition. Only that row is rebound.
                dynamics.get(pendingLikePosition).setClickLikeNum(dynamics.get(pendingLikePosition).getClickLikeNum() + 1);
                dynamicAdapter.notifyItemChanged(pendingLikePosition);

                loadComplete = true;
            }
            break;
            case 403: {
                //动态
                @SuppressWarnings("unchecked")
                List<DynamicInfo> infos = (List<DynamicInfo>) ((BaseResponse) message.obj)
                        .getMsg();
                // A null or empty reply adds nothing, and since requestDynamics cleared the list
                // beforehand, the spacer and "no more data" text then show.
                if (null != infos && infos.size() > 0) {
                    dynamics.addAll(infos);
                    dynamicAdapter.notifyDataSetChanged();
                }
                if (dynamics.size() == 0) {
                    viewSpace.setVisibility(View.VISIBLE);
                    tvMore.setText(getString(R.string.has_no_more_data));
                } else {
                    viewSpace.setVisibility(View.GONE);
                    tvMore.setText(getString(R.string.click_to_check_more_dynamic));

                }
                loadComplete = true;
            }
            break;
            case 189:
            {
                //排行
                BaseResponse res = (BaseResponse) message.obj;
                if (res == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<ClubRankingInfo> userinfos = (List<ClubRankingInfo>) res.getUserMsg();
                @SuppressWarnings("unchecked")
                List<ClubRankingInfo> infos = (List<ClubRankingInfo>) res.getMsg();
                // Each own entry is added to the header only when the user has joined; otherwise
                // the header layout is hidden. An empty user list leaves the header visibility as
                // it was.
                for (ClubRankingInfo info : userinfos) {
                    //判断是否已加入俱乐部
                    if (isJoin) {
                        rankingAdapter.mineRankingLayout.setVisibility(LinearLayout.VISIBLE);
                        headRankings.add(info);
                        rankingAdapter.setHeadData(headRankings);
                    } else {
                        rankingAdapter.mineRankingLayout.setVisibility(LinearLayout.GONE);
                    }
                }
                for (ClubRankingInfo info : infos) {
                    rankings.add(info);
                }
                rankingAdapter.notifyDataSetChanged();
                loadComplete = true;
                // The spacer and the More text follow the club ranking size only, not the user's
                // own rows.
                if (rankings.size() != 0) {
                    viewSpace.setVisibility(View.GONE);
                    tvMore.setText(getString(R.string.click_to_check_more_ranking));
                } else {
                    viewSpace.setVisibility(View.VISIBLE);
                    tvMore.setText(getString(R.string.has_no_more_data));
                }
                break;
            }
        }
    }

    @Override
    public void onErrorMessage(Message message) {
        int what = message.what;
        //成员、加入俱乐部请求失败时也标记加载结束
        if (what == 166 || what == 186) {
            loadComplete = true;
        }
    }


    /**
     * @methodName：showOnlyRecycler
     * @describe：只显示指定的列表
     * @list：要显示的RecyclerView
     */
    private void showOnlyRecycler(RecyclerView list) {
        // Hides all four lists, then shows the given one. The argument must be one of these four
        // for exactly one list to end up visible.
        rankingRecycler.setVisibility(RecyclerView.GONE);
        dynamicRecycler.setVisibility(RecyclerView.GONE);
        curriculumRecycler.setVisibility(RecyclerView.GONE);
        activityRecycler.setVisibility(RecyclerView.GONE);
        list.setVisibility(RecyclerView.VISIBLE);
    }

    /**
     * @methodName：selectTab
     * @describe：切换tab
     * @tab：每一项的tab
     * @indicator：View指示颜色
     */
    private void selectTab(TextView tab, View indicator) {
        // Every tab is reset to the grey text with its indicator hidden, and then the chosen tab
        // gets the orange text and its indicator, so exactly one tab is highlighted.
        tvClubRanking.setTextColor(Color.parseColor("#4C4C4C"));
        tvClubDynamic.setTextColor(Color.parseColor("#4C4C4C"));
        tvClubCurriculum.setTextColor(Color.parseColor("#4C4C4C"));
        tvClubActivity.setTextColor(Color.parseColor("#4C4C4C"));
        indicatorRanking.setVisibility(View.GONE);
        indicatorDynamic.setVisibility(View.GONE);
        indicatorCurriculum.setVisibility(View.GONE);
        indicatorActivity.setVisibility(View.GONE);
        tab.setTextColor(Color.parseColor("#F39221"));
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * @methodName：onClick
     * @describe：点击事件
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            //排行
            case R.id.rl_ranking:
                // Each tab click stores currentTab before requesting, so a reply and a later
                // refreshTitle see the new tab. The ranking tab leaves the More text to reply 189,
                // while the other tabs set it immediately and their reply may replace it.
                currentTab = 1;
                requestRankings();
                showOnlyRecycler(rankingRecycler);
                selectTab(tvClubRanking, indicatorRanking);
                break;
            //动态
            case R.id.rl_dynamic:
                currentTab = 2;
                tvMore.setText(getString(R.string.click_to_check_more_dynamic));
                requestDynamics();
                showOnlyRecycler(dynamicRecycler);
                selectTab(tvClubDynamic, indicatorDynamic);
                break;
            //课程
            case R.id.rl_curriculum:
                currentTab = 3;
                tvMore.setText(getString(R.string.click_to_check_more_curriculum));
                requestCurriculums();
                showOnlyRecycler(curriculumRecycler);
                selectTab(tvClubCurriculum, indicatorCurriculum);
                break;
            //活动
            case R.id.rl_activity:
                currentTab = 4;
                tvMore.setText(getString(R.string.click_to_check_more_party));
                requestParties();
                showOnlyRecycler(activityRecycler);
                selectTab(tvClubActivity, indicatorActivity);
                break;
            //更多按钮
            case R.id.tv_more:

                // Marked as navigation so that coming back from the More page reloads only this
                // tab.
                returnState = 2;
                openCurrentTab();
                break;
            //申请俱乐部的点击事件
            case R.id.tv_apply_club:
                // The join request sends the club id, the user id, "11" and three empty slots.
                // Reply 186 then switches the page to the joined state.
                List<Object> params = new ArrayList<Object>();
                params.add(currentClubId());
                params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                params.add("11");
                params.add("");
                params.add("");
                params.add("");
                requestDefault(186, params);
                break;
            //俱乐部成员
            case R.id.ll_allmember:
                // Non-members get a toast and stay on the page.
                if(!isJoin){
                    showToast(getResources().getString(R.string.please_join_club));
                    break;
                }
                String userId = ((BaseApplication) activity.getApplication()).getCurrentUserId();
                returnState = 2;
                // Nothing opens until the members have loaded, but returnState has already been
                // set to 2.
                if (members == null || members.size() <= 0) {
                    return;
                }
                //如果登录账户是第一个成员且其角色为0，即显示管理员界面
                if (userId.equals(members.get(0).getUserId()) && members.get(0).getClubRole() == 0) {
                    bundle = new Bundle();
                    bundle.putParcelable("clubinfo", club);
                    activity.startFragmentWithArgs(ClubManagerFragment.class, bundle);
                } else {
                    bundle = new Bundle();
                    bundle.putParcelable("clubinfo", club);
                    activity.startFragmentWithArgs(ClubPartlFragment.class, bundle);
                }
                break;
            case R.id.ll_album:
                //跳转到相册
                returnState = 2;
                // Album and QR clicks do nothing while club is still null, for example before
                // reply 163 arrives.
                if(club!=null) {
                    bundle = new Bundle();
                    bundle.putParcelable("clubinfo", club);
                    bundle.putInt("role",role);
                    activity.startFragmentWithArgs(AboutClubFragment.class, bundle);
                }
                                break;
            case R.id.ll_qrcode:
                returnState = 2;
                if(club!=null){
                    bundle = new Bundle();
                    bundle.putParcelable("clubinfo", club);
                    activity.startFragmentWithArgs(ClubQRCodeFragment.class, bundle);
                }

                break;
        }
    }

    /**
     * Prefers the loaded club and falls back to the "clubId" argument. If neither exists the
     * result is null, which then goes into requests and bundles as is.
     */
    private String currentClubId() {
        return club != null ? club.getClubId() : getArgs().getString("clubId");
    }

    /**
     * @methodName：openCurrentTab
     * @describe：根据当前的Tab打开相应的更多界面
     */
    private void openCurrentTab() {
        Bundle bundle = new Bundle();
        // The More pages get the club id and the join state.
        bundle.putString("clubId", currentClubId());
        bundle.putBoolean("isjoin", isJoin);
        // currentTab picks the More page. A value outside 1 to 4 opens nothing even though the
        // bundle is built.
        switch (currentTab) {
            //排行
            case 1:
                activity.startFragmentWithArgs(ClubRankingFragment.class, bundle);
                break;
            //动态
            case 2:
                activity.startFragmentWithArgs(ClubDynamicFragment.class, bundle);
                break;
            //课程
            case 3:

                activity.startFragmentWithArgs(ClubCurriclumFragment.class, bundle);
                break;
            //活动
            case 4:
                activity.startFragmentWithArgs(ClubActivityFragment.class, bundle);
                break;

        }
    }
}
