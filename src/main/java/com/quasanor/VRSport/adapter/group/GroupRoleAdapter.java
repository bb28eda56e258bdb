/*
 * Lists group members with avatar, nickname and role label, and reports taps on a whole row or on
 * a per-row change-role icon through two separate OnItemClickListener callbacks.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindMember, and the
 * showChangeRole flag is read at bind time to show or hide the icon. Both listeners must be set
 * before the user can tap, because the click handlers call them directly.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.group.GroupMember;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class GroupRoleAdapter extends RecyclerView.Adapter {

    private List<GroupMember> members;
    private BaseActivity activity;
    private OnItemClickListener itemListener;
    private OnItemClickListener changeRoleListener;
    private boolean showChangeRole;

    public GroupRoleAdapter(BaseActivity activity, List<GroupMember> members) {
        this.activity = activity;
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public RoleHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_role, parent, false);
        RoleHolder holder = new RoleHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((RoleHolder) holder, position);
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void bindMember(RoleHolder holder, int position) {
        GroupMember member = members.get(position);

        holder.nicknameView.setText(member.getUserNickname());

        // Identity codes 0, 1, 10 and 11 map to fixed role labels; with no default case, any other
        // code leaves the text the recycled row showed before.
        switch (member.getIdentityType()) {
            case 0:
                holder.roleView.setText("团长");
                break;
            case 1:
                holder.roleView.setText("副团长");
                break;
            case 10:
                holder.roleView.setText("团员");
                break;
            case 11:
                holder.roleView.setText("精英");
                break;
        }

        activity.loadImage("http://www.app-server.example/vrbicycle" + member.getUserLogo(), holder.headView);

        // The flag is read on every bind, so a change made through setShowChangeRole only reaches
        // visible rows after the adapter is notified.
        if (showChangeRole) {
            holder.changeRoleView.setVisibility(View.VISIBLE);
        } else {
            holder.changeRoleView.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, capturing this row's position; it reports the
        // position at bind time, not the current adapter position.
        holder.changeRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRoleListener.onItemClick(holder.changeRoleView, position);
            }
        });
    }


    public void setShowChangeRole(boolean showChangeRole) {
        this.showChangeRole = showChangeRole;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class RoleHolder extends RecyclerView.ViewHolder {

        private ImageView headView;
        private TextView nicknameView;
        private TextView roleView;
        private ImageView changeRoleView;

        private RoleHolder(View itemView) {
            super(itemView);
            changeRoleView = itemView.findViewById(R.id.img_change_role);
            headView = itemView.findViewById(R.id.img_headview);
            roleView = itemView.findViewById(R.id.tv_group_role);
            nicknameView = itemView.findViewById(R.id.tv_nickname);

            // Row taps are wired once per holder and use getAdapterPosition, which reflects moves
            // since binding and can be RecyclerView.NO_POSITION while the row is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public void setChangeRoleListener(OnItemClickListener changeRoleListener) {
        this.changeRoleListener = changeRoleListener;
    }
}
