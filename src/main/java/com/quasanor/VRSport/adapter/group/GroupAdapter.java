/*
 * Fills a RecyclerView with one item_group row per GroupInfo in the list given to the constructor;
 * the adapter keeps that list by reference and never edits it. Each GroupViewHolder looks up its
 * child views once, when it is created. onBindViewHolder goes through bindHolder, which writes the
 * name, distance, location and member count, sets the progress bar, asks the activity to load the
 * logo, and sets the company tag and role label. A tap on a row goes to the listener set through
 * setItemClickListener, along with the row's adapter position.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

    /**
     * Read each time a row is tapped, so a listener set after rows exist still takes effect; while
     * it is null, taps are ignored.
     */
    private OnItemClickListener itemClickListener;
    private BaseActivity activity;
    private List<GroupInfo> groups;

    class GroupViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoView;
        private ImageView joinTagView;
        private ImageView companyTagView;

        private TextView groupNameView;
        private TextView roleView;
        private TextView distanceView;
        private TextView locationView;
        private TextView progressTextView;
        private ProgressBar progressBar;

        public GroupViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.img_logo);
            joinTagView = itemView.findViewById(R.id.img_tag_join);
            companyTagView = itemView.findViewById(R.id.img_tag_company);

            groupNameView = itemView.findViewById(R.id.tv_group_name);
            roleView = itemView.findViewById(R.id.tv_role);
            distanceView = itemView.findViewById(R.id.tv_distance);
            locationView = itemView.findViewById(R.id.tv_location);
            progressTextView = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.progress_bar);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // getAdapterPosition gives the row's current place in the data, or
                        // RecyclerView.NO_POSITION (-1) if the item was removed before layout
                        // caught up, so listeners can receive -1.
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public GroupAdapter(BaseActivity activity, List<GroupInfo> groups){
        this.activity = activity;
        this.groups = groups;
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType){
        // Inflates with attach set to false because RecyclerView adds the row itself; the parent
        // is passed only so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        GroupViewHolder holder = new GroupViewHolder(view);
        return holder;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(GroupViewHolder holder, int position){
        GroupInfo groupInfo = groups.get(position);
        holder.groupNameView.setText(groupInfo.getGroupName());
        // Appends "km" to the distance as given, e.g. a distance of 3.5 shows "3.5km".
        holder.distanceView.setText(String.valueOf(groupInfo.getDistance() + "km"));
        holder.locationView.setText(groupInfo.getGroupLocation());
        holder.progressTextView.setText(String.valueOf(groupInfo.getGroupMemberNum() + "/" + groupInfo.getMemberLimit()));
        // Max is set before progress because ProgressBar clamps progress to its current max. With
        // 8 members and a limit of 20, the text reads "8/20" and the bar is filled 8 out of 20.
        holder.progressBar.setMax(groupInfo.getMemberLimit());
        holder.progressBar.setProgress(Integer.valueOf(groupInfo.getGroupMemberNum()));

        // The logo path is joined straight onto the fixed prefix with no separator added, so the
        // stored path must supply its own.
        String logoUrl = "http://www.imagehost.example/vrbicycle" + groupInfo.getGroupLogo();
        activity.loadImage(logoUrl, holder.logoView);

        // Both branches set visibility because a recycled holder keeps whatever an earlier row
        // left. INVISIBLE hides the tag but keeps its space in the row.
        if(groupInfo.isCompany()){
            holder.companyTagView.setVisibility(View.VISIBLE);
        }else {
            holder.companyTagView.setVisibility(View.INVISIBLE);
        }

        // Any other identity type shows both views and picks a label: 0 leader, 1 deputy, 10
        // member, 11 elite.
        if(groupInfo.getIdentityType() == -1){  // 未加入群, 隐藏角色标签
            holder.roleView.setVisibility(View.INVISIBLE);
            holder.joinTagView.setVisibility(View.INVISIBLE);
        }else{
            holder.roleView.setVisibility(View.VISIBLE);
            holder.joinTagView.setVisibility(View.VISIBLE);
            switch(groupInfo.getIdentityType()){
                case 0:
                    holder.roleView.setText(activity.getString(R.string.leader_of_group));
                    break;
                case 1:
                    holder.roleView.setText(activity.getString(R.string.deputy_of_group));
                    break;
                case 10:
                    holder.roleView.setText(activity.getString(R.string.member_of_group));
                    break;
                case 11:
                    holder.roleView.setText(activity.getString(R.string.elite_of_group));
                    break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
