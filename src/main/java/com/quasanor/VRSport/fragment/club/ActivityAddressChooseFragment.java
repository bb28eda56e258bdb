/*
 * Provides a search screen that turns typed text into Baidu place suggestions and returns the
 * tapped one to the previous fragment. initViews starts a LocationClient whose listener records
 * the current city. It then wires the input so that each non-empty text change requests
 * suggestions scoped to that city. Results arrive in onGetSuggestionResult, which rebuilds the
 * addressList shown by TempAddressChooseAdapter1, and tapping a row pops the fragment with the
 * choice under "address". onDestroy releases both search objects and stops location updates.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.TempAddressChooseAdapter1;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityAddressChooseFragment extends BaseFragment implements OnGetPoiSearchResultListener,OnGetSuggestionResultListener{
    private EditText searchInput;
    private  RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TempAddressChooseAdapter1 addressAdapter;
    private ImageView backButton;


    /**
     * The suggestion callback refills this list, and the item click reads the chosen entry from it
     * by position.
     */
    private List<String> addressList=new ArrayList<String>();
    private PoiSearch poiSearch=null;
    private SuggestionSearch suggestionSearch;
    public LocationClient locationClient =null;
    public CityLocationListener locationListener=new CityLocationListener();
    /**
     * Set by CityLocationListener on each location fix and used to scope suggestion queries;
     * queries sent before the first fix carry the initial value.
     */
    private String city="";

    /**
     * Asks for an address description, GPS and full address info, with caching disabled. This
     * needs locationClient to exist already, so it runs after its creation and before start in
     * initViews.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        option.setOpenGps(true);//可选，设置是否使用gps
        option.setAddrType("all");//可选，设置返回定位结果包含地址信息
        option.setPriority(2);
        option.setPriority(1);
        option.disableCache(true);//可选，禁止启用缓存定位
        locationClient.setLocOption(option);
    }

    @Override
    protected void initViews() {
        // The client is created, given its listener and options, and then started, in that order,
        // so the first fix already reaches CityLocationListener.
        locationClient=new LocationClient(activity);
        locationClient.registerLocationListener(locationListener);
        initLocation();
        locationClient.start();
        setTitleBarHidden(true);
        backButton= (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        searchInput = (EditText) findView(R.id.ed_location_name);
        // Both searches report back to this fragment through the listener interfaces it
        // implements.
        poiSearch=PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch=SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text sends no query, so clearing the field leaves the previous suggestions
                // listed until hideKeyboard empties them.
                if(s.length()<=0){
                    return;
                }
                // Each change queries with the whole current text; results come back
                // asynchronously in onGetSuggestionResult.
                suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city(city));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView= (RecyclerView) findView(R.id.recyclerView);
        layoutManager=new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        addressAdapter=new TempAddressChooseAdapter1(addressList);
        addressAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle=new Bundle();
                // The tapped row's text goes into the bundle under "address", and popFragment
                // receives it.
                bundle.putString("address",addressList.get(position));
                activity.popFragment(bundle);
            }
        });
        recyclerView.setAdapter(addressAdapter);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to activity.goBack; other keys return false so they are
        // not treated as handled.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            activity.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        // The Baidu map SDK needs initializing with the application context before its search
        // classes are used, and this call does it whenever the layout id is requested.
        SDKInitializer.initialize(activity.getApplicationContext());
        return R.layout.fragment_search_location;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // Clearing the text fires onTextChanged with length 0, which returns without a query.
        searchInput.getText().clear();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A null result or a null suggestion list leaves the current rows untouched; otherwise the
        // list is rebuilt from scratch.
        if(suggestionResult!=null&&suggestionResult.getAllSuggestions()!=null) {
            addressList.clear();
            for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                // Suggestions without a key are skipped rather than shown as blank rows.
                if (info.key != null) {
                    addressList.add(info.key);
                }
            }
            // Order is reversed before display, so suggestions A, B, C appear as C, B, A.
            Collections.reverse(addressList);
            addressAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void hideKeyboard() {
        super.hideKeyboard();
        searchInput.getText().clear();
        // Input, list and adapter are reset together, so the view matches the emptied list.
        addressList.clear();
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Releases both searches and stops location updates before the framework teardown runs.
        poiSearch.destroy();
        suggestionSearch.destroy();
        locationClient.stop();
        super.onDestroy();
    }
    /**
     * Each fix overwrites city, so the most recently reported city scopes the next suggestion
     * query.
     */
    public class CityLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Log.d("ActivityAddressChooseFragment",String.valueOf(bdLocation.getCity()));
            city=bdLocation.getCity();
        }

    }
}
