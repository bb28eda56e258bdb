/*
 * Searches clubs by name, optionally near the device's position, and shows the results in a paged
 * list. The keyboard search action, the search button and a fresh location fix each clear the
 * list, reset pageIndex and send request 163 for page 1 with ten items per page. Scrolling near
 * the end of the list sends the next page. Replies arrive in onMessageReceived, which appends
 * clubs, increments pageIndex and re-arms canLoadMore; onErrorMessage re-arms it too. Coordinates
 * are kept as strings in the default preferences, and when none are stored the button path first
 * asks for a location fix, so that search runs from onLocationChanged instead.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.MoreClubAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own LocationListener so that one network or GPS fix can start a search. Only
 * onLocationChanged does any work; the status and provider callbacks are empty.
 */
public class SearchClubFragment extends BaseFragment implements LocationListener,
        View.OnClickListener{

    private EditText nameEdit;
    private TextView searchButton;
    private ImageView backButton;

    private MoreClubAdapter clubAdapter;

    private LinearLayoutManager layoutManager;
    /**
     * Counts the pages received since the last reset. The next page asked for is pageIndex + 1, so
     * after the first reply (pageIndex 1) scrolling requests page "2".
     */
    private int pageIndex;
    private List<ClubInfo> clubs = new ArrayList<>();
    /**
     * Gate for the scroll listener. It is cleared when a search or page request is sent. It is set
     * again when a reply brings at least one club or when the request fails, so scrolling keeps at
     * most one page request outstanding.
     */
    private boolean canLoadMore;
    private boolean refreshing;
    private LocationManager locationManager;
    private SharedPreferences prefs;

    /**
     * An empty string means no stored position, and searchClubs tests for that to decide whether
     * to look up a location first. Both values are sent unchanged as the last two request
     * parameters.
     */
    private String longitude = "";
    private String latitude = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_club_search;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB value: alpha ff, then the same light grey in each colour channel.
        return 0xfffafafa;
    }

    @Override
    public String getTitle() {
        return getString(R.string.club);
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);

        nameEdit = (EditText) findView(R.id.ed_club_name);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard through the window token of whichever view currently
                    // has focus.
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Unlike the button path, this sends the user id in the second slot. The list
                    // and the page counter are reset before the new search.
                    clubs.clear();
                    clubAdapter.notifyDataSetChanged();
                    pageIndex = 0;
                    canLoadMore = false;
                    // Request 163 takes seven values in this order: an empty first slot, the user
                    // id or "", the typed name, the page number, the page size "10", longitude,
                    // latitude.
                    List<Object> params = new ArrayList<>();
                    params.add("");
                    params.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                    params.add(nameEdit.getText().toString());
                    params.add("1");
                    params.add("10");
                    params.add(longitude);
                    params.add(latitude);
                    requestDefault(163,params);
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

        clubAdapter = new MoreClubAdapter(activity, clubs);
        // Opens the detail screen for the tapped club, passing its ClubInfo as a parcelable under
        // "clubinfo" with "isjoin" set to false.
        clubAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle=new Bundle();
                bundle.putParcelable("clubinfo",clubs.get(position));
                bundle.putBoolean("isjoin",false);
                Log.d("clubinfo",clubs.get(position).getClubId());
                activity.startFragmentWithArgs(CommunityClubDetialFragment1.class,bundle);

            }
        });
        recyclerView.setAdapter(clubAdapter);
        // Loads the next page once scrolling stops near the end of the list.
        recyclerView.addOnScrollListener(new ClubScrollListener());

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        prefs = getDefaultPrefs();
        // Restores the last saved position, or "" when none was ever saved, which makes the search
        // button look up a location first.
        longitude = prefs.getString("longitude", "");
        latitude = prefs.getString("latitude", "");

    }

    @Override
    public void refreshTitle() {
        // A title refresh starts the screen over with an empty search box.
        nameEdit.getText().clear();
    }

    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        // Hiding the keyboard also empties the results and redraws the list.
        clubs.clear();
        clubAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                activity.goBack();
                break;
            case R.id.tv_club_search:
                searchClubs();
                break;
        }
    }

    private void searchClubs(){
        // Without a stored position, ask for a location fix first; the search runs in onLocationChanged
        if(longitude.equals("")||latitude.equals("")){
            // The network provider is tried before GPS. Network needs coarse location permission
            // and asks for it with request code 200; GPS needs fine location permission and uses
            // code 100. onRequestPermissionsResult uses that code to pick the provider.
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if(ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.ACCESS_COARSE_LOCATION) ){
                        // The permission is requested only when the system reports that no
                        // rationale is needed. The answer comes back in
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION},200);

                    }
                }else {
                    // Asks for updates at most every 1000 ms or 1 m of movement. The first fix
                    // reaches onLocationChanged, which unregisters the listener and runs the
                    // search.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);

                }
            }else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION}, 100);

                    }
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);

                }
            }else {
                // Neither provider is enabled, so the search goes out at once with whatever
                // coordinates are stored, which may be empty.
                clubs.clear();
                clubAdapter.notifyDataSetChanged();
                pageIndex = 0;
                refreshing = true;
                canLoadMore = false;
                List<Object> params = new ArrayList<>();
                params.add("");
                params.add("");
                params.add(nameEdit.getText().toString());
                params.add("1");
                params.add("10");
                params.add(longitude);
                params.add(latitude);
                requestDefault(163,params);
            }
        }else {
            // A position is already stored, so the search runs directly, after resetting the list
            // and the page counter.
            clubs.clear();
            clubAdapter.notifyDataSetChanged();
            pageIndex = 0;
            canLoadMore = false;
            List<Object> params = new ArrayList<>();
            params.add("");
            params.add("");
            params.add(nameEdit.getText().toString());
            params.add("1");
            params.add("10");
            params.add(longitude);
            params.add(latitude);

            requestDefault(163,params);
        }

    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what){
            case 163:
                // A failed search or page request re-arms paging, so the next idle scroll near the
                // end retries it.
                canLoadMore = true;
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what){
            case 163:
                BaseResponse response = (BaseResponse) msg.obj;
                // A null response is ignored, which leaves both pageIndex and canLoadMore
                // unchanged.
                if(response != null){
                    List<ClubInfo> resultClubs = (List<ClubInfo>) response.getMsg();
                    // canLoadMore becomes true only inside the loop, so an empty page leaves it
                    // false and stops further scroll loading. pageIndex still increases for that
                    // empty page.
                    for (ClubInfo club:resultClubs){
                        clubs.add(club);
                        clubAdapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                    pageIndex++;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Code 100 comes from the GPS branch; any other code, including 200, starts network
        // updates. requestLocationUpdates throws SecurityException without the permission, and
        // that exception is caught here.
        if (requestCode == 100){
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        }else {
            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                }catch (SecurityException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Unregisters first, so one fix leads to exactly one search.
            locationManager.removeUpdates(this);
        }catch (SecurityException e){
            e.printStackTrace();
        }

        // Kept in the fields for paging and saved to preferences, so later button searches skip
        // the location lookup.
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.apply();

        // Starts a fresh page-1 search with the user id in the second slot, like the keyboard
        // path.
        clubs.clear();
        clubAdapter.notifyDataSetChanged();
        pageIndex = 0;
        List<Object> params = new ArrayList<>();
        params.add("");
        params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
        params.add(nameEdit.getText().toString());
        params.add("1");
        params.add("10");
        params.add(longitude);
        params.add(latitude);
        requestDefault(163,params);
        canLoadMore = false;
    }

    @Override
    public void onDestroyView() {
        try {
            // Stops location updates before the views go away, because onLocationChanged reads
            // nameEdit and refreshes the adapter.
            locationManager.removeUpdates(this);
        }catch (SecurityException e){
            e.printStackTrace();
        }
        super.onDestroyView();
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

    private class ClubScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the most recent non-zero scroll. A page is loaded only after scrolling
         * toward the end.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView,newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // With 10 items loaded, totalItemCount is 10 and the request fires once the last
                // visible position is 6 or more. canLoadMore is cleared first, so later idle
                // events wait for the reply. As in the button path, the second slot is empty.
                if (scrollingDown && lastVisibleItem >= totalItemCount - 4 && canLoadMore) {
                    canLoadMore = false;
                    List<Object> params = new ArrayList<>();
                    params.add("");
                    params.add("");
                    params.add(nameEdit.getText().toString());
                    params.add(String.valueOf(pageIndex + 1));
                    params.add("10");
                    params.add(longitude);
                    params.add(latitude);
                    requestDefault(163,params);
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
