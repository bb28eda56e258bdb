/*
 * Shows the screen that confirms a group was created. refreshTitle reads the group from the
 * "groupInfo" argument and shows its name and its logo, loaded from a fixed media-server prefix
 * plus the logo path. The share icon and the invite button both open GroupQRCodeFragment, and the
 * go-to-group button opens GroupDetailFragment, each passed the same GroupInfo. The back key
 * starts GroupFragment instead of going back through the creation steps.
 */
package com.quasanor.VRSport.fragment.group;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseFragment;

public class GroupCreateFinishFragment extends BaseFragment implements View.OnClickListener{

    private TextView groupNameView;
    private ImageView groupLogoView;
    private GroupInfo groupInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_create_finish;
    }

    @Override
    protected void initViews() {
        setRightIcon(R.drawable.group_shared, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args=new Bundle();
                args.putParcelable("groupInfo", groupInfo);
                activity.startFragmentWithArgs(GroupQRCodeFragment.class, args);
            }
        });
        groupNameView=(TextView)findView(R.id.tv_group_name);
        groupLogoView=(ImageView)findView(R.id.img_group_logo);
        ImageView inviteFriendView=(ImageView)findView(R.id.img_invite_friend);
        ImageView goToGroupView=(ImageView)findView(R.id.img_go_to_group);

        inviteFriendView.setOnClickListener(this);
        goToGroupView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.create_success);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void refreshTitle() {
        groupInfo=(GroupInfo)getArgs().getParcelable("groupInfo");
        // With no argument the name and logo views keep whatever they showed before.
        if(groupInfo!=null){
            groupNameView.setText(groupInfo.getGroupName());
            activity.loadImage("http://www.media-server.example/app"+groupInfo.getGroupLogo(), groupLogoView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Consumes the back key and goes to GroupFragment, so the user never returns to the
            // creation form from here.
            activity.startFragment(GroupFragment.class);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Unknown ids fall through the switch and nothing is started.
        Bundle args=null;
        switch (id){
            case R.id.img_invite_friend:
                args=new Bundle();
                args.putParcelable("groupInfo", groupInfo);
                activity.startFragmentWithArgs(GroupQRCodeFragment.class, args);
                break;
            case R.id.img_go_to_group:
                args=new Bundle();
                args.putParcelable("groupInfo", groupInfo);
                activity.startFragmentWithArgs(GroupDetailFragment.class, args);
                break;
        }
    }
}
