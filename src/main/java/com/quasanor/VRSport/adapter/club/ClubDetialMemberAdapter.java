/*
 * Shows the full club member list, one row per ClubMember. Each row has a head image, a name and a
 * role label, and the row's background colour depends on the member's club role. Rows come from a
 * list kept by reference. Taps go to the listener set through setItemClickListener, with the
 * adapter position read at click time.
 */
package com.quasanor.VRSport.adapter.club;

import android.content.Context;
import android.graphics.Color;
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
 * 俱乐部查看全部成员
 */

public class ClubDetialMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept by reference. getItemCount calls size on it directly, while onBindViewHolder also
     * checks for null or empty.
     */
    private List<ClubMember> memberList;
    private OnItemClickListener itemClickListener;

    private BaseActivity activity;
    private int screenWidth;

    public ClubDetialMemberAdapter(BaseActivity activity, List<ClubMember> memberList) {
        this.activity = activity;
        this.memberList = memberList;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_club_head_part, parent, false);
        RecyclerView.ViewHolder viewHolder = new DetialMemberViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are not recycled, so a background colour or role text set for one member never
        // shows in another member's row, even when that member's role code matches no branch.
        holder.setIsRecyclable(false);
        DetialMemberViewHolder viewHolder = (DetialMemberViewHolder) holder;
        // With an empty list getItemCount returns 0 and this method is not called, so the size
        // check only matters if the list shrinks without the adapter being notified.
        if (memberList != null && memberList.size() > 0) {
            ClubMember clubMember = memberList.get(position);
            if (clubMember != null) {
                // The logo and name are set only when present; a null value leaves the image or
                // text as inflated.
                if (clubMember.getUserLogo() != null) {
                   activity. loadImage("http://www.sportserver.example/vrbicycle" + clubMember.getUserLogo(), viewHolder.headImage);
                }
                if (clubMember.getUserName() != null) {
                    viewHolder.nameText.setText(clubMember.getUserName());
                }
                // Role 0 sets the administrator label, and 1, 10 and 11 set coach, VIP and member
                // labels. Each role has its own background colour. The 0 check is a separate if,
                // but the codes exclude each other, so at most one branch runs, and other codes
                // change nothing.
                if (clubMember.getClubRole() == 0) {
                    viewHolder.roleText.setText(activity.getString(R.string.administrators));
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#53c7c5"));
                }
                if (clubMember.getClubRole() == 1) {
                    viewHolder.roleText.setText(activity.getString(R.string.coach));
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#bfa8f0"));
                } else if (clubMember.getClubRole() == 10) {
                    viewHolder.roleText.setText(activity.getString(R.string.vip));
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffbc23"));
                } else if (clubMember.getClubRole() == 11) {
                    viewHolder.roleText.setText(activity.getString(R.string.member));
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#d6d6d6"));
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }


    private class DetialMemberViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field holds the same row view as ViewHolder's public itemView, and binding sets the
         * role background colour on it.
         */
        private View itemView;
        private TextView roleText;
        private ImageView headImage;
        private TextView nameText;

        private DetialMemberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            roleText = (TextView) itemView.findViewById(R.id.tv_club_category_part);
            headImage = (ImageView) itemView.findViewById(R.id.iv_club_headportrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_club_part_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler is attached once per holder, and the position is looked up
                    // at tap time rather than at bind time.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }


}
