/*
 * Shows a list of scenes passed in through the fragment arguments and opens an introduction screen
 * for the one tapped. initViews builds the adapter over the sceneList field and wires up the
 * RecyclerView. refreshTitle later refills that same list from the "sceneList" argument, so
 * initViews must run before refreshTitle. The title comes from the "typeName" argument.
 */
package com.quasanor.VRSport.fragment.scene;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.SortAdapter;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 分类详情界面
 */
public class SortInfoFragment extends BaseFragment {

    private SortAdapter adapter;

    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never replaced.
     */
    private List<SceneInfo> sceneList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back,null);
        adapter = new SortAdapter(activity,sceneList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A scene with an empty or null file location counts as not ready, so it gets a
                // toast instead of navigation.
                if(TextUtils.isEmpty(sceneList.get(position).getFileLocation())){
                    showToast(getString(R.string.scene_develop));
                }else{
                    Bundle bundle = new Bundle();
                    // The tapped scene goes under the key "sceneInfo" in the bundle handed to
                    // startFragmentWithArgs.
                    bundle.putParcelable("sceneInfo", sceneList.get(position));
                    activity.startFragmentWithArgs(RouteIntroduceFragment.class, bundle);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(15, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public String getTitle() {
        // Falls back to an empty title when the argument is absent.
        return getArgs().getString("typeName", "");
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // Clearing and notifying first means a null argument leaves an empty list rather than
        // stale rows. Because each call rebuilds from the arguments, repeated calls do not
        // duplicate items.
        sceneList.clear();
        adapter.notifyDataSetChanged();
        ArrayList<SceneInfo> list = getArgs().getParcelableArrayList("sceneList");
        if(list == null){
            Log.w("SortInfoFragment","The scene list is null!");
        }else{
            sceneList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
