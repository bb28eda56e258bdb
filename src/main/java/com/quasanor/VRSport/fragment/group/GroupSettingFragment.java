package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

/**
 * 群设置: the group manager's entries, opened from the group home with the groupInfo argument.
 * Leader and deputy get the album, the join applications and the member roles; the leader also
 * hands the group over and applies for certification.
 */
public class GroupSettingFragment extends BaseFragment implements View.OnClickListener {

    private GroupInfo groupInfo;

    private TextView albumText;
    private TextView applyNumText;
    private TextView authenticStateText;
    private View giveLeaderLayout;
    private View authenticLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_setting;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFF0F0F0;
    }

    @Override
    public String getTitle() {
        return getString(R.string.group_setting);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        albumText = findView(R.id.tv_album);
        applyNumText = findView(R.id.tv_apply_num);
        authenticStateText = findView(R.id.tv_authentic_state);
        giveLeaderLayout = findView(R.id.rl_give_leader);
        authenticLayout = findView(R.id.rl_authentic);

        findView(R.id.rl_album).setOnClickListener(this);
        findView(R.id.rl_apply).setOnClickListener(this);
        findView(R.id.rl_role).setOnClickListener(this);
        giveLeaderLayout.setOnClickListener(this);
        authenticLayout.setOnClickListener(this);
    }

    /**
     * The pages opened from here change the same groupInfo (album images, review count), so it is
     * shown again each time this page comes back.
     */
    @Override
    public void refreshTitle() {
        GroupInfo info = getArgs().getParcelable("groupInfo");
        if (info == null) {
            return;
        }
        groupInfo = info;
        albumText.setText(getString(R.string.group_album_with_piece_number, groupInfo.getGroupImageList().size()));

        // A review count other than "0" is shown as a number to the right.
        String reviewNum = groupInfo.getReviewNum();
        if (reviewNum == null || reviewNum.equals("0")) {
            applyNumText.setVisibility(View.GONE);
        } else {
            applyNumText.setVisibility(View.VISIBLE);
            applyNumText.setText(reviewNum);
        }

        boolean isLeader = groupInfo.getIdentityType() == GroupInfo.IDENTITY_TYPE_LEADER;
        giveLeaderLayout.setVisibility(isLeader ? View.VISIBLE : View.GONE);
        authenticLayout.setVisibility(isLeader ? View.VISIBLE : View.GONE);
        authenticStateText.setText(groupInfo.isCompany() ? getString(R.string.group_has_authentic) : "");
    }

    @Override
    public void onClick(View v) {
        if (groupInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", groupInfo);
        switch (v.getId()) {
            case R.id.rl_album:
                bundle.putString("from", "groupSetting");
                activity.startFragmentWithArgs(GroupAlbumFragment.class, bundle);
                break;
            case R.id.rl_apply:
                activity.startFragmentWithArgs(GroupApplyListFragment.class, bundle);
                break;
            case R.id.rl_role:
                bundle.putBoolean("isSetting", true);
                bundle.putBoolean("isGiveLeader", false);
                activity.startFragmentWithArgs(GroupMemberFragment.class, bundle);
                break;
            case R.id.rl_give_leader:
                bundle.putBoolean("isSetting", false);
                bundle.putBoolean("isGiveLeader", true);
                activity.startFragmentWithArgs(GroupMemberFragment.class, bundle);
                break;
            case R.id.rl_authentic:
                // A certified group has nothing left to apply for.
                if (!groupInfo.isCompany()) {
                    activity.startFragmentWithArgs(GroupApplyAuthenticFragment.class, bundle);
                }
                break;
        }
    }
}
