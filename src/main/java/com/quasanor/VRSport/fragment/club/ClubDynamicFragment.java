/*
 * Shows a club's feed of dynamics in a paged RecyclerView, with pull-to-refresh, load-more on
 * scroll, a long-press like, and a menu that opens the user's own dynamics or the release screen.
 * refreshTitle reads the club id and joined flag from the arguments, then either loads page 1 at
 * once or first gets a location fix, whose coordinates are saved to preferences and sent with
 * every list request. List requests use code 403 and likes use code 405. Their replies arrive
 * through onMessageReceived or onErrorMessage, which update the shared dynamicList, pageNumber and
 * canLoadMore. The scroll listener reads those same fields, so load-more waits until the previous
 * list reply or error has arrived.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubDynamicAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.AddDynamicFragment;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.fragment.MyDynamicFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部动态fragment
 */

public class ClubDynamicFragment extends BaseFragment implements View.OnClickListener, LocationListener {
    private LinearLayoutManager layoutManager;
    private ClubDynamicAdapter adapter;
    private ImageView addMenuIcon;
    private ImageView releaseDynamicIcon, myDynamicIcon;
    /**
     * Set by pull-to-refresh so that a failed list request also stops the swipe spinner.
     */
    private boolean refreshing;
    /**
     * Backing list shared with the adapter; it is cleared and appended in place, so the adapter
     * must be notified after each change.
     */
    private List<DynamicInfo> dynamicList = new ArrayList<>();
    private BaseApplication application;
    /**
     * Count of non-empty list pages received since the last loadFirstPage; load-more asks for
     * pageNumber + 1.
     */
    private int pageNumber;
    /**
     * Gate for load-more: false while a list request is in flight, and set true again by both the
     * 403 reply and the 403 error.
     */
    private boolean canLoadMore;
    private LocationManager locationManager;
    private SharedPreferences preferences;
    /**
     * Coordinates kept as strings and empty until read from preferences or a location fix; they
     * are sent as they are in every list request.
     */
    private String longitude;
    private String latitude;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Dialog progressDialog;
    private String initialPage = "1";//当前页数
    private int likedPosition;//点赞的position
    private int clickedPosition;//点击某条动态时position
    /**
     * Whether the user belongs to the club, taken from the "isjoin" argument; only members can
     * open the add menu.
     */
    public boolean joined;
    public String clubId = "";//俱乐部id

    /**
     * Builds a fresh dialog on each call and stores it in progressDialog, which the like reply or
     * error later dismisses; a second call before then replaces the reference.
     */
    private void showProgressDialog(String content) {
        View progressDialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView textView = (TextView) progressDialogView.findViewById(R.id.tv_content);
        textView.setText(content);
        //初始化dialog
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(progressDialogView);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Pushes the centered, wrap-content attributes back to the dialog window before it is
        // shown.
        progressDialog.onWindowAttributesChanged(params);
        // Taps outside the dialog cannot close it, so it stays up until a 405 reply or error
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Hides all three menu icons, then shows only the ones passed in; passing just addMenuIcon
     * collapses the menu.
     */
    private void setMenuIconsVisible(ImageView... menuIcons) {
        addMenuIcon.setVisibility(View.GONE);
        myDynamicIcon.setVisibility(View.GONE);
        releaseDynamicIcon.setVisibility(View.GONE);

        for (ImageView menuIcon : menuIcons) {
            menuIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_dynamic;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB colour used for the page background.
        return 0xfffafafa;
    }

    @Override
    public String getTitle() {
        return getString(R.string.club_dynamic);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        application = (BaseApplication) getApp();
        addMenuIcon = (ImageView) findView(R.id.iv_add_menu);
        addMenuIcon.setVisibility(View.VISIBLE);
        addMenuIcon.setOnClickListener(this);
        myDynamicIcon = (ImageView) findView(R.id.iv_club_mydynamic);
        myDynamicIcon.setOnClickListener(this);
        releaseDynamicIcon = (ImageView) findView(R.id.iv_club_releasedynamic);
        releaseDynamicIcon.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClubDynamicAdapter(activity, dynamicList);
        // A long press sends a like for that item; likedPosition records the row so the 405 reply
        // knows whose count to raise.
        adapter.setItemLongClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showProgressDialog(getString(R.string.clicking_like));
                // Like parameters are the user id followed by the dynamic id; the position is
                // passed to the request as well.
                List<Object> params = new ArrayList<>(2);
                params.add(application.getCurrentUserId());
                params.add(dynamicList.get(position).getDynamicId());
                requestWithDelay(405, position, params);
                likedPosition = position;
            }
        });
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickedPosition = position;
                Bundle bundle = new Bundle();
                bundle.putBoolean("hasDynamicInfo", true);
                // The detail screen receives the whole DynamicInfo as a Parcelable, flagged by
                // hasDynamicInfo.
                bundle.putParcelable("dynamic", dynamicList.get(position));
                activity.startFragmentWithArgs(DynamicDetailFragment.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);
        // The scroll listener drives load-more from the shared pageNumber and canLoadMore.
        recyclerView.addOnScrollListener(new DynamicScrollListener());
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        preferences = getDefaultPrefs();
        // Coordinates saved by an earlier fix; empty strings make refreshTitle try to locate
        // first.
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Lets the 403 reply in onErrorMessage stop the swipe spinner.
                refreshing = true;
                loadFirstPage();
            }
        });
    }

    /**
     * Empties the list, so the screen is blank until page 1 arrives, and loads page 1. Resetting
     * pageNumber to 0 makes the next load-more ask for page 2. Every 403 request sends these seven
     * entries in this order: user id, longitude, latitude, page, page size "10", an empty string,
     * club id.
     */
    private void loadFirstPage() {
        dynamicList.clear();
        adapter.notifyDataSetChanged();
        pageNumber = 0;
        canLoadMore = false;
        List<Object> params = new ArrayList<>(7);
        params.add(application.getCurrentUserId());
        params.add(longitude);
        params.add(latitude);
        params.add("1");
        params.add("10");
        params.add("");
        params.add(clubId);
        requestDefault(403, params);
    }

    //读取俱乐部参数并加载第一页动态，没有保存的经纬度时先定位
    @Override
    public void refreshTitle() {
        // Bundle.getString yields null when the key is absent, which replaces the empty default.
        clubId = getArgs().getString("clubId");
        joined = getArgs().getBoolean("isjoin");
        if (longitude.equals("") || latitude.equals("")) {//第一次进入抓取经纬度
            // The network provider is tried first; GPS is considered only when network location is
            // disabled, and with neither enabled the page loads without coordinates.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {//网络方式定位是否可以
                Log.i("CommunityNear", "The network provider is enable");
                if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // Updates at most every 1000 ms and 1 m; onLocationChanged stops listening
                    // after the first fix and loads page 1 itself.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, ClubDynamicFragment.this);
                } else {
                    // When a rationale should be shown, no permission request is made and the list
                    // loads with empty coordinates.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
                        Log.i("CommunityNear", "This need some explain");
                        loadFirstPage();
                    } else {
                        // Code 200 reaches the network branch of onRequestPermissionsResult, which
                        // handles every code other than 100.
                        requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 200);
                    }
                }
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.i("CommunityNear", "The GPS has open");
                //GPS是否可以
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, ClubDynamicFragment.this);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Log.i("CommunityNear", "This need some explain");
                        loadFirstPage();
                    } else {
                        // Code 100 makes onRequestPermissionsResult start GPS updates.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    }
                }
            } else {
                loadFirstPage();
            }
        } else {
            loadFirstPage();
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 403:
                // Reopens load-more so scrolling again retries; pageNumber is unchanged, so the
                // same page is requested.
                canLoadMore = true;
                if (refreshing) swipeRefreshLayout.setRefreshing(false);
                break;
            case 405:
                // Only closes the like dialog; the like count is left as it was.
                progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 403:
                // msg.obj is cast to BaseResponse and its payload to a list of DynamicInfo without
                // a check.
                List<DynamicInfo> list = (List<DynamicInfo>) ((BaseResponse) msg.obj).getMsg();
                // Only a non-empty page advances pageNumber. For example, after loadFirstPage it
                // is 0, a 10-item page 1 makes it 1, and the next load-more requests "2". An empty
                // page leaves it as it is, so the same page is asked for again.
                if (list != null && list.size() > 0) {
                    pageNumber += 1;
                    dynamicList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                canLoadMore = true;
                // Stops the spinner for any successful list reply, whether a refresh or a
                // load-more started it.
                swipeRefreshLayout.setRefreshing(false);
                break;
            case 405:
                progressDialog.dismiss();
                // Raises the like count locally by one instead of reloading the item, then redraws
                // only that row.
                dynamicList.get(likedPosition).setClickLikeNum(dynamicList.get(likedPosition).getClickLikeNum() + 1);
                adapter.notifyItemChanged(likedPosition);
                break;
        }
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_menu:
                // Non-members get a toast and the menu stays as it is.
                if (!joined) {
                    showToast(getString(R.string.please_join_club));
                    return;
                }
                ImageView[] menuIcons;
                // Toggles the menu: when the sub-icons are hidden all three are shown, otherwise
                // only the add icon remains.
                if (myDynamicIcon.getVisibility() == View.GONE) {
                    menuIcons = new ImageView[]{addMenuIcon, myDynamicIcon, releaseDynamicIcon};
                } else {
                    menuIcons = new ImageView[]{addMenuIcon};
                }
                setMenuIconsVisible(menuIcons);
                break;
            case R.id.iv_club_mydynamic:
                //跳转到我的动态
                UserInfo user = new UserInfo();
                // MyDynamicFragment receives a UserInfo built from profile values cached in
                // preferences, each defaulting to an empty string.
                user.setUserNickName(preferences.getString("nickname", ""));
                user.setUserSex(preferences.getString("sex", ""));
                user.setUserAge(preferences.getString("age", ""));
                // The stored head path is appended to a fixed server prefix to form the logo URL.
                user.setUserLogo("http://app.example/vrbicycle" + preferences.getString("headUrl", ""));
                user.setUserSignature(preferences.getString("signature", ""));
                Bundle mydynamicbundle = new Bundle();
                mydynamicbundle.putParcelable("userInfo", user);
                mydynamicbundle.putString("userId", ((BaseApplication) activity.getApplication()).getCurrentUserId());
                activity.startFragmentWithArgs(MyDynamicFragment.class, mydynamicbundle);
                break;
            case R.id.iv_club_releasedynamic:
                Bundle bundle = new Bundle();
                // The release screen is told it comes from a club and which club the new dynamic
                // belongs to.
                bundle.putString("from", "addClub");
                bundle.putString("clubId", clubId);
                activity.startFragmentWithArgs(AddDynamicFragment.class, bundle);
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Removing the listener first means only a single fix is used; the catch keeps a
            // SecurityException from stopping the rest of the method.
            locationManager.removeUpdates(ClubDynamicFragment.this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        Log.i("CommunityNear", "经度：" + location.getLongitude() + " 纬度：" + location.getLatitude());
        //保存经纬度信息
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.apply();
        // Sends the same seven page-1 parameters as loadFirstPage, but leaves dynamicList and
        // pageNumber as they are.
        canLoadMore = false;
        List<Object> params = new ArrayList<>(7);
        params.add(application.getCurrentUserId());
        params.add(longitude);
        params.add(latitude);
        params.add("1");
        params.add("10");
        params.add("");
        params.add(clubId);
        requestDefault(403, params);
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

    @Override
    public void onDestroy() {
        // locationManager is null if initViews never ran; removing updates stops the manager from
        // calling back into a destroyed fragment.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(ClubDynamicFragment.this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 came from the GPS branch; any other code, such as 200, starts network updates.
        // A refused grant requests nothing here.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, ClubDynamicFragment.this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, ClubDynamicFragment.this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tracks scroll direction in onScrolled and, once scrolling stops, requests the next page if
     * the user was moving toward the end and is near it.
     */
    private class DynamicScrollListener extends RecyclerView.OnScrollListener {
        /**
         * True after the last non-zero scroll had dy > 0, that is, content moved toward later
         * items.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Despite their names, first holds the last visible position and last holds the
                // total item count.
                int first = layoutManager.findLastVisibleItemPosition();
                int last = layoutManager.getItemCount();
                //加载更多
                if (scrollingDown && first >= last - 4 && canLoadMore) {
                    // Cleared before sending, so further idle events cannot send a duplicate until
                    // the reply or error sets it again.
                    canLoadMore = false;
                    List<Object> params = new ArrayList<>(7);
                    params.add(application.getCurrentUserId());
                    params.add(longitude);
                    params.add(latitude);
                    params.add(String.valueOf(pageNumber + 1));
                    params.add("10");
                    params.add("");
                    params.add(clubId);
                    requestDefault(403, params);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrollingDown = true;//上划
            } else if (dy < 0) {
                scrollingDown = false;//下滑
            } else {
                // A dy of 0 keeps the previous direction.
                return;
            }
        }
    }
}
