/*
 * Lists the users who liked an item, taken from the "clickLikeList" parcelable list in the
 * fragment arguments. getTitle and refreshTitle both read that list into the field. The title
 * shows the count, and tapping a row opens that user's profile in OtherUserInfoFragment.
 */
package com.quasanor.VRSport.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.ClickLikeDetailAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.dynamic.ClickLikeInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;

public class ClickLikeDetailFragment extends BaseFragment {

    private ClickLikeDetailAdapter adapter;
    private ArrayList<ClickLikeInfo> clickLikeList;

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Gets whatever clickLikeList holds at this point; getTitle is the one place that fills it
        // before refreshTitle runs.
        adapter = new ClickLikeDetailAdapter(activity, clickLikeList);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                // Reads the field when the row is tapped and passes the user's id as "targetId".
                bundle.putString("targetId", clickLikeList.get(position).getUserId());
                activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        clickLikeList = getArgs().getParcelableArrayList("clickLikeList");
        // Example: three likes give "3" followed by the unit string; a missing list gives "0".
        return (clickLikeList == null ? "0" : clickLikeList.size()) + getString(R.string.click_lick_company);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void refreshTitle() {
        super.refreshTitle();
        clickLikeList = getArgs().getParcelableArrayList("clickLikeList");
        // Refreshes the adapter only when the argument list exists.
        if (clickLikeList != null) adapter.notifyDataSetChanged();
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }
}
