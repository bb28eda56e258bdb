/*
 * Shows club members as rows with a name, an avatar and three action buttons: member, coach and
 * tourist. Which buttons appear depends on edit mode and a role value. setEditMode only stores the
 * mode and role, so rows change only when they are next bound and the caller has to refresh the
 * adapter afterward. Each button and the row itself pass the view and current adapter position to
 * its own listener, set through the four setters.
 */
package com.quasanor.VRSport.adapter.club;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 俱乐部管理 员工
 */

public class ClubManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public, so it can also be changed without setting role; role then keeps its last value, or 0
     * if setEditMode was never called.
     */
    public boolean editMode = false;
    private BaseActivity activity;
    private List<ClubMember> members;
    /**
     * Four separate listeners: one for the row and one per action button, each called with the
     * current adapter position.
     */
    private OnItemClickListener itemClickListener, memberListener,
                                coachListener, touristListener;
    /**
     * Only the values 1, 10 and 11 select a button set during edit-mode binding.
     */
    private int role;
    private int screenWidth;

    public ClubManagerAdapter(BaseActivity activity, List<ClubMember> members) {
        this.activity = activity;
        this.members = members;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return members != null ? members.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wholder, final int position) {
        ManagerViewHolder holder = (ManagerViewHolder) wholder;
        final ClubMember member = members.get(position);
        // A null entry binds nothing, so the row keeps whatever its recycled view last showed.
        if(member != null){
            holder.nameText.setText(member.getUserName());
            activity.loadImage("http://www.vrclub.example/vrbicycle" + member.getUserLogo(), holder.headImage);

            if(editMode){
                // which buttons show depends on the role passed to setEditMode
                if(role == 1){
                    // Each handled role shows two buttons and hides the third: 1 hides coach, 10
                    // hides member and 11 hides tourist. Any other role value leaves all three as
                    // the recycled view had them.
                    holder.memberButton.setVisibility(View.VISIBLE);
                    holder.touristButton.setVisibility(View.VISIBLE);
                    holder.coachButton.setVisibility(View.GONE);

                }else if(role == 10){
                    holder.memberButton.setVisibility(View.GONE);
                    holder.touristButton.setVisibility(View.VISIBLE);
                    holder.coachButton.setVisibility(View.VISIBLE);
                }else if(role == 11){
                    holder.memberButton.setVisibility(View.VISIBLE);
                    holder.touristButton.setVisibility(View.GONE);
                    holder.coachButton.setVisibility(View.VISIBLE);
                }

            }else {
                // Outside edit mode all three action buttons are hidden.
                holder.memberButton.setVisibility(View.GONE);
                holder.coachButton.setVisibility(View.GONE);
                holder.touristButton.setVisibility(View.GONE);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Stores both values without notifying RecyclerView, so visible rows keep their old buttons
     * until they are rebound.
     */
    public void setEditMode(boolean mode, int role){
        this.editMode = mode;
        this.role = role;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewtype) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_club_set_part, group, false);
        return new ManagerViewHolder(view);
    }

    public void setMemberListener(OnItemClickListener listener) {
        this.memberListener = listener;
    }
    public void setCoachListener(OnItemClickListener listener) {
        this.coachListener = listener;
    }
    public void setTouristListener(OnItemClickListener listener) {
        this.touristListener = listener;
    }

    private class ManagerViewHolder extends RecyclerView.ViewHolder{

        private ImageView headImage;
        private TextView nameText;
        private ImageView memberButton;
        private ImageView coachButton;
        private ImageView touristButton;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.iv_club_headportrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_club_part_name);
            memberButton = (ImageView) itemView.findViewById(R.id.iv_club_setmeber);
            coachButton = (ImageView) itemView.findViewById(R.id.iv_club_setcoach);
            touristButton = (ImageView) itemView.findViewById(R.id.iv_club_settourist);

            // Attached once per holder; each handler reads getAdapterPosition at tap time, so it
            // follows recycling.
            memberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberListener.onItemClick(v, getAdapterPosition());
                }
            });
            coachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coachListener.onItemClick(v, getAdapterPosition());
                }
            });
            touristButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touristListener.onItemClick(v, getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
