/*
 * Lets the user pick a place for a group, either from spots near the device position or from a
 * keyword search in a city, and returns the chosen name and coordinates to the previous fragment.
 * initViews starts a location client; LocationReceiver turns the first fix into locationPois,
 * stops the client, sets the search city and saves the position to prefs. Keyword searches go
 * through a shared PoiSearch and PoiCitySearchOption, and PoiResultListener appends each page of
 * results to poiList, which backs the adapter. The showLocationPois, searching, pageIndex and
 * totalPages flags decide which source fills the list, when the spinner stops and when scrolling
 * loads another page.
 */
package com.quasanor.VRSport.fragment.group;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.AddressChooseAdapter;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupAddressChooseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Text of the last submitted search; searchPoi reuses it for later pages, so editing the box
     * does not change paging until a new search starts.
     */
    private String keyword;
    private String city;
    private EditText searchEdit;
    private RelativeLayout clearButton;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private AddressChooseAdapter addressAdapter;

    /**
     * Stays null until a fix brings an address or a nearby place list.
     */
    private List<PoiInfo> locationPois;
    /**
     * Set by either a fix or a diagnostic message; the pull-to-refresh handler and text clearing
     * check it before offering location results.
     */
    private boolean locationReceived;
    /**
     * True while the list should show location results; a search or typed text clears it.
     */
    private boolean showLocationPois;

    /**
     * Page to request next; PoiResultListener only advances it when a page returned results, and
     * totalPages comes from the last result.
     */
    private int pageIndex;
    private int totalPages;
    /**
     * True from searchPoi until a result arrives; it blocks scroll paging and keeps the spinner on
     * when a fix comes in mid-search.
     */
    private boolean searching;

    /**
     * The adapter's own backing list, so every change below is followed by reset and
     * notifyDataSetChanged.
     */
    private List<PoiInfo> poiList = new ArrayList<>();

    private LocationClient locationClient;

    private PoiSearch poiSearch;
    private PoiCitySearchOption poiSearchOption;

    private SharedPreferences prefs;


    /**
     * Reuses the shared option, so a city set later by LocationReceiver applies to every following
     * search; callers reset pageIndex and poiList before a new search.
     */
    private void searchPoi() {
        searching = true;
        poiSearchOption.pageNum(pageIndex);
        poiSearchOption.keyword(keyword);
        poiSearch.searchInCity(poiSearchOption);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("from", "address");
                activity.popFragment(args);
            }
        });

        setRightAction(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list cannot confirm; otherwise the adapter's selected row is returned.
                if (poiList.size() == 0) {
                    showToast(getString(R.string.please_choose_one_location));
                    return;
                }
                PoiInfo poi = poiList.get(addressAdapter.getSelectedPosition());
                Bundle args = new Bundle();
                args.putString("from", "address");
                args.putString("groupLocation", poi.name);
                // Coordinates go back as strings; every location-derived entry carries the
                // device's own coordinates.
                args.putString("longitude", String.valueOf(poi.location.longitude));
                args.putString("latitude", String.valueOf(poi.location.latitude));
                activity.popFragment(args);
            }
        });
        getTitleView().getRightTextView().setTextColor(getColor(R.color.theme_color));

        searchEdit = (EditText) findView(R.id.et_location_name);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new EditorActionListener());

        clearButton = (RelativeLayout) findView(R.id.rl_delete);
        clearButton.setOnClickListener(this);
        ((ImageView) findView(R.id.img_search)).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        addressAdapter = new AddressChooseAdapter(poiList);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(addressAdapter);
        recyclerView.addOnScrollListener(new RecyclerScrollListener());

        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        // The spinner stays on from start until a fix, a diagnostic message or a search result
        // turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                activity.hideKeyboard();
                // With an empty box and a known fix, the location list is restored; with no fix
                // yet, showLocationPois makes the coming fix fill the list and the spinner keeps
                // running. With text, the search restarts from page 0.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    if (locationReceived) {
                        refreshLayout.setRefreshing(false);
                        // If the fix produced no places, the list is left unchanged.
                        if (locationPois != null) {
                            poiList.clear();
                            poiList.addAll(locationPois);
                            addressAdapter.reset();
                            addressAdapter.notifyDataSetChanged();
                        }
                    } else showLocationPois = true;
                } else {
                    showLocationPois = false;
                    pageIndex = 0;
                    poiList.clear();
                    addressAdapter.reset();
                    addressAdapter.notifyDataSetChanged();
                    keyword = searchEdit.getText().toString();
                    searchPoi();
                }
            }
        });

        prefs = getDefaultPrefs();
        // Empty on first use. The receiver later updates the field, the search option and the
        // saved prefs.
        city = prefs.getString("city", "");
        // Lets the first fix fill the list.
        showLocationPois = true;

        //开始定位
        LocationClientOption option = new LocationClientOption();
        // Address and the nearby place list are requested because LocationReceiver reads
        // getAddrStr and getPoiList.
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient = new LocationClient(activity);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new LocationReceiver());
        locationClient.start();

        //城市内位置搜索
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new PoiResultListener());
        poiSearchOption = new PoiCitySearchOption();
        poiSearchOption.city(city);
        // Twenty results per page; the scroll listener asks for the next page within four rows of
        // the end.
        poiSearchOption.pageCapacity(20);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle args = new Bundle();
            args.putString("from", "address");
            activity.popFragment(args);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.location);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_address_pick;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    public void refreshTitle() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search:
                // The search button and the keyboard search action run the same steps.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    showToast(getString(R.string.please_input_location_name_to_search));
                    return;
                }
                activity.hideKeyboard();
                showLocationPois = false;
                pageIndex = 0;
                poiList.clear();
                addressAdapter.reset();
                addressAdapter.notifyDataSetChanged();
                keyword = searchEdit.getText().toString();
                refreshLayout.setRefreshing(true);
                searchPoi();
                break;
            case R.id.rl_delete:
                // Clearing the text fires afterTextChanged, which restores the location list and
                // resets paging.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search is released here, and the location client is stopped in case no fix arrived.
        locationClient.stop();
        poiSearch.destroy();
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing hides the spinner and stops a later fix from filling the list, but keeps the
            // current rows; emptying the box brings back location places when known and resets
            // both page counters to 0.
            if (s.length() > 0) {
                showLocationPois = false;
                refreshLayout.setRefreshing(false);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                poiList.clear();
                if (locationReceived && locationPois != null) {
                    poiList.addAll(locationPois);
                }
                addressAdapter.reset();
                addressAdapter.notifyDataSetChanged();
                pageIndex = 0;
                totalPages = 0;
            }
        }
    }

    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            locationReceived = true;
            // Only stops the spinner when no search is running, so a search's spinner lasts until
            // its own result.
            if (!searching) refreshLayout.setRefreshing(false);
            // Stopping after the first fix makes location a single shot per screen.
            locationClient.stop();
            city = bdLocation.getCity();
            // An empty city leaves the previous search city in place.
            if (!TextUtils.isEmpty(city)) poiSearchOption.city(city);
            LatLng location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // The street address becomes the first entry, followed by each nearby place, all with
            // the fix's coordinates.
            if (!TextUtils.isEmpty(bdLocation.getAddrStr())) {
                PoiInfo poi = new PoiInfo();
                poi.name = bdLocation.getAddrStr();
                poi.location = location;
                locationPois = new ArrayList<>();
                locationPois.add(poi);
            }
            // This local list shadows the field, which is why the field is reached through
            // GroupAddressChooseFragment.this below.
            List<Poi> poiList = bdLocation.getPoiList();
            if (poiList != null) {
                if (locationPois == null)
                    locationPois = new ArrayList<>(poiList.size());
                for (Poi locationPoi : poiList) {
                    PoiInfo poi = new PoiInfo();
                    poi.name = locationPoi.getName();
                    poi.location = location;
                    locationPois.add(poi);
                }
            }
            // Only fills the visible list while no search or typing has taken over.
            if (showLocationPois && locationPois != null) {
                GroupAddressChooseFragment.this.poiList.clear();
                GroupAddressChooseFragment.this.poiList.addAll(locationPois);
                addressAdapter.reset();
                addressAdapter.notifyDataSetChanged();
            }
            // Saves the fix so the next visit can start searching in the saved city.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("longitude", String.valueOf(bdLocation.getLongitude()));
            editor.putString("latitude", String.valueOf(bdLocation.getLatitude()));
            editor.putString("province", bdLocation.getProvince());
            editor.putString("city", bdLocation.getCity());
            editor.putString("district", bdLocation.getDistrict());
            editor.apply();
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            // Counts as received so pull-to-refresh stops waiting, even though locationPois stays
            // null.
            locationReceived = true;
            if (!searching) refreshLayout.setRefreshing(false);
        }
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Direction of the last non-zero scroll; only downward scrolling may load more.
         */
        boolean scrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Compares the last visible position with the item count; for example, with 20
                // items a last visible position of 16 loads more (16 < 16 is false), but 15
                // returns.
                int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                int lastVisibleItem = layoutManager.getItemCount();
                if (!scrollingDown) return;
                if (searching) return;
                if (firstVisibleItem < (lastVisibleItem - 4)) return;
                // For example, when page 0 reports totalPages 3, pageIndex becomes 1 and pages 1
                // and 2 load; at 3 loading stops. The location list keeps both at 0, so it never
                // pages.
                if (pageIndex >= totalPages) return;
                searchPoi();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                scrollingDown = true;
            } else if (dy < 0) {
                scrollingDown = false;
            }
        }
    }

    private class PoiResultListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Stored even for an empty result; 0 also triggers the "no location" toast below.
            totalPages = poiResult.getTotalPageNum();
            List<PoiInfo> allPoi = poiResult.getAllPoi();
            if (allPoi != null && allPoi.size() > 0) {
                poiList.addAll(allPoi);
                addressAdapter.reset();
                addressAdapter.notifyDataSetChanged();
                // An empty page leaves pageIndex unchanged.
                pageIndex++;
            }
            searching = false;
            refreshLayout.setRefreshing(false);
            if (totalPages == 0) {
                showToast(getString(R.string.no_location_with_this_name));
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    }

    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    showToast(getString(R.string.please_input_location_name_to_search));
                    return true;
                }
                activity.hideKeyboard();
                showLocationPois = false;
                pageIndex = 0;
                poiList.clear();
                addressAdapter.reset();
                addressAdapter.notifyDataSetChanged();
                keyword = searchEdit.getText().toString();
                refreshLayout.setRefreshing(true);
                searchPoi();
                // Returning true marks the search action as handled; other actions fall through.
                return true;
            }
            return false;
        }
    }
}
