/*
 * Shows a group's introduction from the GroupInfo passed in the arguments under "groupInfo".
 * initViews wires an empty list to the adapter, and refreshTitle later fills that list with the
 * group's image list and gives the adapter the whole GroupInfo.
 */
package com.quasanor.VRSport.fragment.group;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.group.GroupIntroduceAdapter;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;

public class GroupIntroduceFragment extends BaseFragment {

    /**
     * The adapter is built on this list, and refreshTitle refills it in place.
     */
    private ArrayList<String> introduceList = new ArrayList<>(); // 介绍列表.

    private GroupIntroduceAdapter adapter;

    @Override
    protected void initViews() {

        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        adapter = new GroupIntroduceAdapter(activity, introduceList);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_introduce);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF0F0F0;
    }

    @Override
    public void refreshTitle() {

        // Each call clears the list before adding, so repeated refreshTitle calls do not duplicate
        // entries. With no GroupInfo under that key, the list stays as it was.
        GroupInfo groupInfo = (GroupInfo) getArgs().getParcelable("groupInfo");
        if (groupInfo != null) {
            introduceList.clear();
            introduceList.addAll(groupInfo.getGroupImageList());
            adapter.setGroupInfo(groupInfo);
            adapter.notifyDataSetChanged();
        }
    }
}
