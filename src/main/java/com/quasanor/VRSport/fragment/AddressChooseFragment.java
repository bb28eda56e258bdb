/*
 * Lists nearby points of interest for choosing an address, and returns the result to the previous
 * fragment via popFragment. The bundle carries "from" = "addressChoose" and an "address" that is
 * the picked name, "" when backing out, or the no_show_address string from the empty-item click.
 * refreshTitle fills the list from the "addressList" argument. Swipe-to-refresh runs a fresh
 * location lookup that replaces the list and stores longitude and latitude in the default
 * preferences.
 */
package com.quasanor.VRSport.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.Poi;
import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.TempAddressChooseAdapter;
import com.quasanor.VRSport.util.LocationUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 */

public class AddressChooseFragment extends BaseFragment {
    private TempAddressChooseAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place and then the adapter is
     * notified.
     */
    private List<Poi> addresses = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private SharedPreferences preferences;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_list;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button returns an empty address, just like the hardware back key
                // in onKeyDown.
                Bundle bundle = new Bundle();
                bundle.putString("from", "addressChoose");
                bundle.putString("address", "");
                activity.popFragment(bundle);
            }
        });
        preferences = getDefaultPrefs();
        adapter = new TempAddressChooseAdapter(addresses);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "addressChoose");
                // Adapter positions are one ahead of the list, so position 1 maps to
                // addresses.get(0).
                bundle.putString("address", addresses.get(position - 1).getName());
                activity.popFragment(bundle);
            }
        });
        adapter.setOnEmptyClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "addressChoose");
                bundle.putString("address", getString(R.string.no_show_address));
                activity.popFragment(bundle);
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout = findView(R.id.ly_swipe);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner stops and the current list is kept.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    showToast(getString(R.string.please_connect_network));
                    refreshLayout.setRefreshing(false);
                    return;
                }
                refreshLayout.setRefreshing(true);
                // The list is emptied before the lookup, so it stays empty if location fails.
                addresses.clear();
                adapter.notifyDataSetChanged();
                LocationUtil locationUtil = new LocationUtil(activity);
                locationUtil.startLocation(new LocationUtil.LocationCallback() {
                    @Override
                    public void onLocationFailed() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onLocationReceived(LocationUtil.LocationInfo location) {
                        // Coordinates are saved even when no POIs come back; AddDynamicFragment
                        // reads these keys in initViews.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("longitude", location.getLongitude());
                        editor.putString("latitude", location.getLatitude());
                        editor.apply();
                        if (location.getPoiList() != null && location.getPoiList().size() > 0) {
                            addresses.addAll(location.getPoiList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and returns an empty address; other keys are passed on by
        // returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "addressChoose");
            bundle.putString("address", "");
            activity.popFragment(bundle);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.address_choose);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // The arguments replace the list; a missing or empty "addressList" leaves it empty.
        addresses.clear();
        adapter.notifyDataSetChanged();
        ArrayList<Poi> temp = getArgs().getParcelableArrayList("addressList");
        if (temp != null && temp.size() > 0) {
            addresses.addAll(temp);
            adapter.notifyDataSetChanged();
        }
    }
}
