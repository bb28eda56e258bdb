/*
 * Shows a paged list of clubs near the user, fetched through request 164 with the user's
 * coordinates. Coordinates come from default preferences or, when none are stored, from a one-shot
 * location update that saves them back. When no provider is enabled, or a permission rationale
 * would be shown, the list loads with the coordinates already held, which may be empty. Each 164
 * response is appended to the shared list in onMessageReceived and advances page. Pull-to-refresh
 * restarts at page 1, and the scroll listener asks for page+1 near the end, with canLoadMore
 * keeping only one page request pending.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.MoreClubAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MoreClubFragment  extends BaseFragment implements LocationListener,View.OnClickListener{


    private LinearLayoutManager layoutManager;
    /**
     * Pages received since the last reset; the next scroll request asks for page+1, so after the
     * first response (page 1) it asks for page 2.
     */
    private int page;
    /**
     * Held as text; an empty string means no location is known, which refreshTitle checks before
     * locating.
     */
    private String longitude;
    /**
     * True only after a response added at least one club or a request failed; cleared before each
     * request so scrolling cannot send a duplicate.
     */
    private boolean canLoadMore;
    /**
     * Set by loadFirstPage; tells both response handlers to stop the swipe spinner.
     */
    private boolean refreshing;
    private String latitude;
    private LocationManager locationManager;//获取定位服务
    private SharedPreferences preferences;
    private MoreClubAdapter adapter;
    /**
     * Clubs shown by the adapter and read by position on item click; responses append to it and
     * loadFirstPage empties it.
     */
    private List<ClubInfo> clubs=new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_article;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public String getTitle() {
        return getString(R.string.club);
    }

    @Override
    protected void initViews() {
        this.setLeftIcon(R.drawable.title_back,(View.OnClickListener) null);
        this.setRightAction(getString(R.string.search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment(SearchClubFragment.class);
            }
        });
        RecyclerView recyclerView=(RecyclerView) findView(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new MoreClubAdapter(activity,clubs);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle=new Bundle();
                // The detail screen receives the clicked club with isjoin false and isnew 1.
                bundle.putParcelable("clubinfo",clubs.get(position));
                bundle.putBoolean("isjoin",false);
                bundle.putInt("isnew", 1);
                Log.d("clubinfo",clubs.get(position).getClubId());
                activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());
        locationManager=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        preferences=getDefaultPrefs();
        // Coordinates saved by an earlier onLocationChanged; empty strings when none were saved.
        longitude=preferences.getString("longitude","");
        latitude=preferences.getString("latitude","");
        swipeRefreshLayout=(SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The stored coordinates are used again, without locating.
                loadFirstPage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

        }
    }

    /**
     * Empties the list and resets page before the request, so the response begins a fresh list.
     * Request 164 takes its arguments in this order: longitude, latitude, 1-based page number, page
     * size "10", "1", then the user id.
     */
    private void loadFirstPage() {
        page=0;
        refreshing=true;
        // Blocks scroll loading until this request answers, since the cleared list would otherwise
        // sit near its end.
        canLoadMore=false;
        clubs.clear();
        adapter.notifyDataSetChanged();
        List<Object> list=new ArrayList<>();
        list.add(longitude);
        list.add(latitude);
        list.add("1");
        list.add("10");
        list.add("1");
        list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
        requestDefault(164,list);
    }

    // Loads the first page; without a stored location, a location update is requested first
    @Override
    public void refreshTitle() {
        // Stored coordinates skip locating; otherwise the network provider is tried before GPS
        // when both are enabled.
        if(!longitude.equals("")&&!latitude.equals("")){
            loadFirstPage();
        }else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            if(android.support.v4.content.ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                // Asks for updates at most every 1000 ms or 1 m; onLocationChanged removes them on
                // the first fix, so one fix leads to one load.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1,this);
            }else {
                // When a rationale should be shown, the list loads without a fresh location;
                // otherwise the system dialog opens and onRequestPermissionsResult continues under
                // code 200.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.ACCESS_COARSE_LOCATION)){
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},200);
                }else{
                    loadFirstPage();
                }
            }
        }else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            if(android.support.v4.content.ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,this);
            }else {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Code 100 marks the GPS branch so onRequestPermissionsResult restarts the
                    // matching provider.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }else{
                    loadFirstPage();
                }
            }
        }else{
            loadFirstPage();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try{
            //停止定位服务
            locationManager.removeUpdates(this);
        }catch(SecurityException e){
            e.printStackTrace();
        }
        longitude=String.valueOf(location.getLongitude());
        latitude=String.valueOf(location.getLatitude());
        // Saved so a later refreshTitle finds coordinates and loads directly without locating.
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("longitude",String.valueOf(location.getLongitude()));
        editor.putString("latitude",String.valueOf(location.getLatitude()));
        editor.apply();
        // Same arguments as loadFirstPage, but the list, page and refreshing are not reset here.
        List<Object> list=new ArrayList<>(4);
        list.add(longitude);
        list.add(latitude);
        list.add("1");
        list.add("10");
        list.add("1");
        list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
        requestDefault(164,list);
        canLoadMore=false;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onDestroy() {
        // Stops updates if the fragment goes away before a fix arrives; a SecurityException is
        // only printed so super.onDestroy still runs.
        if(locationManager!=null){
            try{
                locationManager.removeUpdates(this);
            }catch(SecurityException e){
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }


    @Override
    public void onErrorMessage(Message message) {
        switch (message.what){
            case 164:
                // page is unchanged on failure, so re-enabling loading lets the next scroll near
                // the end retry the same page.
                canLoadMore = true;
                if (refreshing) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        switch (message.what){
            case 164:
                BaseResponse tempClubInfo= (BaseResponse) message.obj;
                if (tempClubInfo != null) {
                    // The msg of a 164 response holds the list of clubs for the requested page.
                    List<ClubInfo> clubInfos= (List<ClubInfo>) tempClubInfo.getMsg();
                    for (ClubInfo g : clubInfos) {
                        clubs.add(g);
                        adapter.notifyDataSetChanged();
                        // Set only when the page held at least one club, so an empty page stops
                        // further scroll loading until a refresh or error.
                        canLoadMore = true;
                    }
                    // Counts the page even when it was empty.
                    page++;
                }

                if (refreshing) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes from the GPS branch; any other code, 200 included, restarts the network
        // provider. A denied or empty result returns without loading anything.
        if(requestCode==100){
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }else{
                try{
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,this);
                }catch(SecurityException e){
                    e.printStackTrace();
                }
            }
        }else{
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }else{
                try{
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1,this);
                }catch(SecurityException e){
                    e.printStackTrace();
                }
            }
        }
    }

    // Requests the next page when the list comes to rest near its end after scrolling down
    private class ScrollListener extends RecyclerView.OnScrollListener {

        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0: scroll state idle
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Holds the last visible position; with 10 items, count - 4 is 6, so coming to
                // rest with position 6 to 9 visible last triggers a load.
                int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // Requiring a downward last scroll keeps an upward scroll that ends near the
                // bottom from loading.
                if (scrollingDown && firstVisibleItemPosition >= count - 4) {
                    if (canLoadMore) {
                        canLoadMore = false;
                        List<Object> list=new ArrayList<>(4);
                        list.add(longitude);
                        list.add(latitude);
                        list.add(String.valueOf(page+1));
                        list.add("10");
                        list.add("1");
                        list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                        requestDefault(164,list);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 leaves the last direction as it was.
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }
        }
    }
}
