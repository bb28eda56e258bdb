/*
 * Shows a group's parties as cards with name, time, location, joined count, logo, up to three
 * category labels and a state badge. Outside edit mode all cards share one plain type. In edit
 * mode getItemViewType picks a type per card, which decides whether a section title (under way or
 * history) and the revise and delete bar appear. That choice depends on initiatorUserId, set by
 * the caller, and on firstFinishedPosition, which getItemViewType itself writes and
 * resetFirstFinished clears. Taps on the card, revise and delete go to three optional listeners
 * with the holder's adapter position.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 圈子派对适配器
 */

public class GroupPartyAdapter extends RecyclerView.Adapter {

    /**
     * Each type fixes, once in the PartyViewHolder constructor, whether the card shows a section
     * title and the revise bar. RecyclerView only reuses a holder for views of the same type, so
     * those choices never carry over between types.
     */
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_MINE = 1;  // 如果卡片是自己发布的活动,则显示修改和删除按钮
    /**
     * First card when it is unfinished and started by someone else: shows the under-way title
     * only.
     */
    private final int TYPE_UNDER_WAY = 2;
    /**
     * First card when it is unfinished and started by initiatorUserId: under-way title plus revise
     * bar.
     */
    private final int TYPE_UNDER_WAY_MINE = 3;
    /**
     * The one finished card that claims the history title.
     */
    private final int TYPE_HISTORY = 4;
    // position of the first finished party, which shows the history title
    private int firstFinishedPosition = -1;

    private OnItemClickListener itemClickListener;
    private OnItemClickListener reviseClickListener;
    private OnItemClickListener deleteClickListener;

    /**
     * Held by reference; positions passed to the listeners index into this same list.
     */
    private List<GroupParty> parties;
    private BaseActivity activity;
    /**
     * Compared with each unfinished party's initiator id in edit mode to decide whether the card
     * gets the revise bar.
     */
    private String initiatorUserId;
    /**
     * False by default, so every card is the plain type until setEditMode(true) and a refresh.
     */
    private boolean editMode;

    public GroupPartyAdapter(BaseActivity activity, List<GroupParty> parties) {
        this.parties = parties;
        this.activity = activity;
    }

    /**
     * Maps a label's text to its drawable. Text outside the six cases leaves resource at 0, so the
     * image keeps whatever it showed before.
     */
    private void setLabelImage(String labelText, ImageView labelImage) {
        int resource = 0;
        switch (labelText) {
            case "户外活动":
                resource = R.drawable.group_party_label_outdoor;
                break;
            case "休闲娱乐":
                resource = R.drawable.group_party_label_entertain;
                break;
            case "体育运动":
                resource = R.drawable.group_party_label_sport;
                break;
            case "学习提升":
                resource = R.drawable.group_party_label_study;
                break;
            case "爱心公益":
                resource = R.drawable.group_party_label_commonweal;
                break;
            case "其他活动":
                resource = R.drawable.group_party_label_other;
                break;
        }
        if (resource != 0) labelImage.setImageResource(resource);
    }

    @Override
    public int getItemCount() {
        return parties.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Outside edit mode no card gets a title or revise bar, and firstFinishedPosition is left
        // untouched.
        if (!editMode) return TYPE_DEFAULT;
        GroupParty party = parties.get(position);
        // The first card heads its section: history if the list starts with a finished party,
        // otherwise under way.
        if (position == 0) {
            if (party.hasFinish()) {
                // Recording 0 here stops any later finished card from also claiming the history
                // title.
                firstFinishedPosition = 0;
                return TYPE_HISTORY;
            }
            else {
                if (party.getInitiatorUserId().equals(initiatorUserId)) return TYPE_UNDER_WAY_MINE;
                else return TYPE_UNDER_WAY;
            }
        } else {
            if (party.hasFinish()) {
                // A finished first card claims the history title; otherwise whichever finished
                // position is asked about first after a reset claims it and keeps it. Every other
                // finished card gets the plain type.
                // Finished cards never get the revise bar.
                if (firstFinishedPosition == -1) {
                    firstFinishedPosition = position;
                    return TYPE_HISTORY;
                } else {
                    return firstFinishedPosition == position ? TYPE_HISTORY : TYPE_DEFAULT;
                }
            } else {
                // Unfinished cards after the first show only the revise bar, and only when the
                // user started them.
                if (party.getInitiatorUserId().equals(initiatorUserId))
                    return TYPE_MINE;
                else return TYPE_DEFAULT;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPartyViewHolder(parent, viewType);
    }

    public PartyViewHolder createPartyViewHolder(ViewGroup parent, int viewType) {
        // All types inflate the same layout; the type only changes what the constructor makes
        // visible.
        return new PartyViewHolder(viewType, LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_group_party, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPartyViewHolder((PartyViewHolder) holder, position);
    }

    /**
     * Sets the per-party text, logo, labels and badge on each bind. The title and revise bar come
     * from the view type, not from here.
     */
    public void bindPartyViewHolder(PartyViewHolder holder, int position) {
        GroupParty party = parties.get(position);

        holder.nameText.setText(party.getPartyName());
        holder.timeText.setText(party.getStartAndEndTime());
        holder.locationText.setText(party.getPartyLocation());
        // Joined count followed by the localized unit string.
        holder.peopleNumText.setText(
                String.valueOf(party.getHasJoinNum() + activity.getString(R.string.person)));
        activity.loadImage("http://www.app.example/vrbicycle" + party.getPartyLogo(), holder.logoImage);

        // Both switches fall through on purpose. With 1 label, slots 2 and 3 are cleared; with 2,
        // slot 3 is cleared; with 0, all three. Then every filled slot is set, counting down to
        // slot 1. With more than 3 labels nothing is set or cleared.
        List<String> labels = party.getLabelList();
        switch (labels.size()) {
            case 0:
                holder.labelImage1.setImageDrawable(null);
            case 1:
                holder.labelImage2.setImageDrawable(null);
            case 2:
                holder.labelImage3.setImageDrawable(null);
        }
        switch (labels.size()) {
            case 3:
                setLabelImage(labels.get(2), holder.labelImage3);
            case 2:
                setLabelImage(labels.get(1), holder.labelImage2);
            case 1:
                setLabelImage(labels.get(0), holder.labelImage1);
        }

        // Finished parties get the gray ended badge. Unfinished ones get the orange badge, which
        // reads not enrolled when joinType is 0 and enrolled for any other value. The colors are
        // opaque ARGB values.
        if (party.hasFinish()) {
            holder.stateText.setTextColor(0xff999999);
            holder.stateText.setText(activity.getString(R.string.has_end));
            holder.stateText.setBackgroundResource(R.drawable.shape_stroke_corners_gray);
        } else {
            holder.stateText.setTextColor(0xfff39221);
            holder.stateText.setBackgroundResource(R.drawable.shape_stroke_corners_orange);
            holder.stateText.setText(party.getJoinType() == 0 ?
                    activity.getString(R.string.no_enroll) : activity.getString(R.string.has_enroll));
        }
    }

    /**
     * Read by getItemViewType, so it must be set before the cards are typed in edit mode.
     */
    public void setInitiatorUserId(String initiatorUserId) {
        this.initiatorUserId = initiatorUserId;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Call before a full refresh once the list or edit mode changes, or the old position keeps the
     * history title. If the first finished card moves from 4 to 2, position 2 gets the plain type
     * while position 4, if still finished, keeps the title.
     */
    public void resetFirstFinished() {
        firstFinishedPosition = -1;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setReviseClickListener(OnItemClickListener reviseClickListener) {
        this.reviseClickListener = reviseClickListener;
    }

    public void setDeleteClickListener(OnItemClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    class PartyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView logoImage;
        private ImageView labelImage1;
        private ImageView labelImage2;
        private ImageView labelImage3;
        private TextView nameText;
        private TextView stateText;
        private TextView timeText;
        private TextView locationText;
        private TextView peopleNumText;

        /**
         * This constructor only turns the title and revise bar on; for other types they keep the
         * visibility the layout gives them.
         */
        private PartyViewHolder(int type, View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.img_party_logo);
            labelImage1 = (ImageView) itemView.findViewById(R.id.img_party_label1);
            labelImage2 = (ImageView) itemView.findViewById(R.id.img_party_label2);
            labelImage3 = (ImageView) itemView.findViewById(R.id.img_party_label3);
            nameText = (TextView) itemView.findViewById(R.id.tv_party_name);
            stateText = (TextView) itemView.findViewById(R.id.tv_party_state);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            peopleNumText = (TextView) itemView.findViewById(R.id.tv_people_num);

            ConstraintLayout titleLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_title);
            ConstraintLayout reviseLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_revise);
            TextView titleText = (TextView) itemView.findViewById(R.id.tv_title);
            switch (type) {
                case TYPE_UNDER_WAY:
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setText(activity.getString(R.string.under_way_party));
                    break;
                case TYPE_MINE:
                    reviseLayout.setVisibility(View.VISIBLE);
                    break;
                case TYPE_UNDER_WAY_MINE:
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setText(activity.getString(R.string.under_way_party));
                    reviseLayout.setVisibility(View.VISIBLE);
                    break;
                case TYPE_HISTORY:
                    titleLayout.setVisibility(View.VISIBLE);
                    titleText.setText(activity.getString(R.string.history_party));
                    break;
            }

            TextView reviseText = (TextView) itemView.findViewById(R.id.tv_revise);
            TextView deleteText = (TextView) itemView.findViewById(R.id.tv_delete);

            // Card, revise and delete all route to this holder's onClick, which tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            reviseText.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Delete and revise go to their own listeners, and any other view (the card itself)
            // goes to the item listener. A missing listener makes the tap do nothing. The position
            // is read at click time, so it reflects moves since binding.
            switch (v.getId()) {
                case R.id.tv_delete:
                    if (deleteClickListener == null) return;
                    else deleteClickListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.tv_revise:
                    if (reviseClickListener == null) return;
                    else reviseClickListener.onItemClick(v, getAdapterPosition());
                    break;
                default:
                    if (itemClickListener == null) return;
                    else itemClickListener.onItemClick(v, getAdapterPosition());
                    break;
            }
        }
    }
}
