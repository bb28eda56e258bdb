/*
 * Lists a group's notices, each with its content, reply count, creation time and a delete area
 * shown only in edit mode. Taps on the card and on the delete area go to two optional listeners
 * with the holder's adapter position at tap time. Edit mode is read when a row is bound, so after
 * setEditMode the rows have to be rebound for the delete area to appear or hide.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.group.GroupPlacard;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 圈子告示适配器
 */

public class GroupPlacardAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    private OnItemClickListener deleteClickListener;
    private List<GroupPlacard> placards;
    private BaseActivity activity;
    /**
     * False by default, so the delete area starts hidden.
     */
    private boolean editMode;

    public GroupPlacardAdapter(BaseActivity activity, List<GroupPlacard> placards) {
        this.placards = placards;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return placards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlacardViewHolder(parent, viewType);
    }

    public PlacardViewHolder createPlacardViewHolder(ViewGroup parent, int viewType) {
        return new PlacardViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_group_placard, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlacardViewHolder((PlacardViewHolder) holder, position);
    }

    /**
     * Fills the content, delete visibility, reply count and time on each bind, so a reused holder
     * shows nothing from its previous notice.
     */
    public void bindPlacardViewHolder(PlacardViewHolder holder, int position) {
        GroupPlacard placard = placards.get(position);

        holder.contentText.setText(placard.getPlacardContent());
        // INVISIBLE, unlike GONE, keeps the area's space, so the card's layout is the same in both
        // modes.
        holder.deleteLayout.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        // A format resource that takes the comment count as its argument.
        holder.replyText.setText(activity.getString(R.string.reply_count_with_number, placard.getCommentNum()));
        // Creation time in milliseconds, shown as four-digit year, month and day with dashes, then
        // 24-hour time.
        holder.timeText.setText(DateUtil.formatDate(
                placard.getCreateDate().getTimeMillis(), "yyyy-MM-dd HH:mm"));
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeleteClickListener(OnItemClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    class PlacardViewHolder extends RecyclerView.ViewHolder {

        private TextView timeText;
        private TextView contentText;
        private TextView replyText;
        private RelativeLayout deleteLayout;

        private PlacardViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            replyText = (TextView) itemView.findViewById(R.id.tv_reply);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.ly_delete);

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position at tap time; with no listener set, the tap does nothing.
                    if (deleteClickListener != null) deleteClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card taps go to the item listener the same way.
                    if (itemClickListener != null) itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
