/*
 * Lists club activities in a RecyclerView, one row per ClubPartyInfo. Each row shows the name,
 * enrolment status, up to three category icons, joined count, time range, location and logo.
 * onBindViewHolder fills a row from the party at its position. The label string is split, and each
 * piece is mapped to an icon through setTagIcons and setActivityTypeIcon. Row clicks are passed,
 * with the adapter position, to the OnItemClickListener set through setItemClickListener, and that
 * listener must be set before any row is clicked.
 */
package com.quasanor.VRSport.adapter.club;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class ClubActicityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private OnItemClickListener itemClickListener;

    /**
     * Held by reference, and getItemCount reads its size directly.
     */
    private List<ClubPartyInfo> parties;
    private int screenWidth;

    public ClubActicityAdapter(BaseActivity activity,List<ClubPartyInfo> parties) {
        this.activity = activity;
        this.parties = parties;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return parties.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type, 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_activity, parent,false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wViewHolder, int position) {
        // Marks this holder as not recyclable, so RecyclerView does not put it in its pool for
        // reuse at other positions.
        wViewHolder.setIsRecyclable(false);

        ActivityViewHolder activityViewHolder = (ActivityViewHolder)wViewHolder;

        // Skips binding when the list is null or empty, and also skips a null entry at this
        // position.
        if(parties != null && parties.size() > 0){
            ClubPartyInfo party = parties.get(position);
            if(party != null){
                activityViewHolder.activityNameText.setText(party.getActivityName());
                // Statuses 0, 1 and 2 each choose a label, a text color and a background. Statuses
                // 0 and 1 share the color and background and differ only in text, while 2 has its
                // own color and background. Any other value leaves the enrolment view unchanged.
                if (party.getUserStatus() == 0) {
                    activityViewHolder.enrollText.setText(activity.getString(R.string.no_sign_up));
                    activityViewHolder.enrollText.setTextColor(Color.parseColor("#F39221"));
                    activityViewHolder.enrollText.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_activity));
                }
                if (party.getUserStatus() == 1) {
                    activityViewHolder.enrollText.setText(activity.getString(R.string.has_sign_up));
                    activityViewHolder.enrollText.setTextColor(Color.parseColor("#F39221"));
                    activityViewHolder.enrollText.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_activity));
                }
                if (party.getUserStatus() == 2) {
                    activityViewHolder.enrollText.setText(activity.getString(R.string.has_stop));
                    activityViewHolder.enrollText.setTextColor(Color.parseColor("#999999"));
                    activityViewHolder.enrollText.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_activity1));
                }

                // The label is a comma-separated list of category names. A null or empty label
                // sets no icons.
                String tag = party.getActivityLabel();
                if (!TextUtils.isEmpty(tag)) {
                    setTagIcons(activityViewHolder, tag);
                }

                // Shows the joined count followed by a localized unit string.
                activityViewHolder.numberText.setText(party.getHasJoinNum()+ activity.getString(R.string.person));
                // Start and end are millisecond values. Each is formatted as month, day and time
                // by DateUtil2, and the two are joined with " - ".
                activityViewHolder.timeText.setText(DateUtil2.formatMonthDayTime(party.getActivityStartDate().getTimeMillis())+ " - " + DateUtil2.formatMonthDayTime(party.getActivityEndDate().getTimeMillis()));
                activityViewHolder.locationText.setText(party.getActivityLocation());
                // The activity logo path is relative and gets the server prefix.
                activity.loadImage("http://www.sport-host.example/vrbicycle" + party.getActivityLogo(),activityViewHolder.activityImage);
            }
        }
    }

    /**
     * Holds the views of one activity row. The three tag image views are filled in order by
     * setTagIcons.
     */
    private class ActivityViewHolder extends RecyclerView.ViewHolder{

        private ImageView activityImage ;
        private ImageView tagImage1 ;
        private ImageView tagImage2 ;
        private ImageView tagImage3 ;
        private TextView activityNameText ;
        private TextView enrollText ;
        private LinearLayout introduceLayout ;
        private TextView timeText ;
        private TextView locationText ;
        private TextView numberText ;

        private ActivityViewHolder(View itemView) {
            super(itemView);
            activityImage = (ImageView)itemView.findViewById(R.id.iv_club_item);
            tagImage1 = (ImageView)itemView.findViewById(R.id.iv_club_tag1);
            tagImage2 = (ImageView)itemView.findViewById(R.id.iv_club_tag2);
            tagImage3 = (ImageView)itemView.findViewById(R.id.iv_club_tag3);
            activityNameText = (TextView)itemView.findViewById(R.id.tv_activity_name);
            enrollText = (TextView)itemView.findViewById(R.id.tv_club_activity_enroll);
            introduceLayout = (LinearLayout) itemView.findViewById(R.id.ll_club_activity_introduce);
            timeText = (TextView) itemView.findViewById(R.id.tv_club_activitytime);
            locationText = (TextView) itemView.findViewById(R.id.tv_club_activity_location);
            numberText = (TextView) itemView.findViewById(R.id.tv_club_activity_number);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getAdapterPosition at click time instead of the bound position, so it
                    // stays correct after inserts or moves.
                    itemClickListener.onItemClick(v,getAdapterPosition());
                }
            });
        }
    }

    /**
     * Splits the label on commas and gives the pieces, in order, to the first one, two or three
     * tag views. For example, "A,B" fills tagImage1 and tagImage2. Because String.split drops
     * trailing empty pieces, "A," counts as one tag. Four or more pieces match no case and set no
     * icon.
     */
    private void setTagIcons(ActivityViewHolder holder , String tag) {
        String[] tags = tag.split(",");
        switch (tags.length) {
            case 1:
                setActivityTypeIcon(holder.tagImage1, tags[0]);
                break;
            case 2:
                setActivityTypeIcon(holder.tagImage1, tags[0]);
                setActivityTypeIcon(holder.tagImage2, tags[1]);
                break;
            case 3:
                setActivityTypeIcon(holder.tagImage1, tags[0]);
                setActivityTypeIcon(holder.tagImage2, tags[1]);
                setActivityTypeIcon(holder.tagImage3, tags[2]);
                break;
        }
    }

    /**
     * Compares the whole tag with six fixed category strings and sets the matching drawable. A tag
     * with surrounding spaces, or any other text, matches none of them and leaves the image
     * unchanged.
     */
    private void setActivityTypeIcon(ImageView imageView, String tag) {
        if (tag.equals("休闲娱乐")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xiuxianyule));
        } else if (tag.equals("体育运动")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tiyuyundong));
        } else if (tag.equals("户外活动")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.huwaihudong));
        } else if (tag.equals("爱心公益")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.aixingonyi));
        } else if (tag.equals("学习提升")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xuexitisheng));
        } else if (tag.equals("其他活动")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.qitahuodong));
        }
    }
}
