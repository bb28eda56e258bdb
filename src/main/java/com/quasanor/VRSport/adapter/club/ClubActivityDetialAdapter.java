/*
 * Shows one club activity's detail page in a RecyclerView. Position 0 is a header built from the
 * ClubPartyInfo given to setParty, and each later position shows one participant from the users
 * list. getItemViewType maps positions to types, onCreateViewHolder inflates the header or member
 * layout for that type, and onBindViewHolder fills the holder, reading users at position minus
 * one. Tapping the header's introduction area opens ClubActivityItroduceFragment with the current
 * party, and member taps go to the OnItemClickListener. If setParty has not been called when the
 * header binds, the header keeps its inflated content.
 */
package com.quasanor.VRSport.adapter.club;

import android.os.Bundle;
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
import com.quasanor.VRSport.fragment.club.ClubActivityItroduceFragment;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class ClubActivityDetialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private OnItemClickListener itemClickListener;
    /**
     * Supplied separately from the constructor. It stays null until setParty is called, and while
     * it is null the header binds nothing.
     */
    private ClubPartyInfo party;

    /**
     * Held by reference, and getItemCount reads its size on every call.
     */
    private List<UserInfo> users;
    private int screenWidth;

    public ClubActivityDetialAdapter(BaseActivity activity,List<UserInfo> users) {
        this.activity = activity;
        this.users = users;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setParty(ClubPartyInfo party) {
        this.party = party;
    }

    @Override
    public int getItemCount() {
        // One more than the member count to make room for the header, so an empty users list still
        // gives one row.
        return users.size() + 1;
    }

    // position 0 is the activity header, the rest are members
    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 is a member row and type 0 is the header. Any other type returns null, but
        // getItemViewType only produces 0 and 1.
        if(viewType == 1){
            View view = inflater.inflate(R.layout.item_activity_detial_part, parent,false);
            return new MemberViewHolder(view);
        }else if(viewType == 0){
            View view = inflater.inflate(R.layout.item_activity_head, parent,false);
            return new ActivityDetailViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wViewHolder, int position) {
        // Switches on the position's view type, so the cast in each case matches the holder
        // onCreateViewHolder created for that type.
        switch (getItemViewType(position)){
            case 0:{
                ActivityDetailViewHolder activityViewHolder = (ActivityDetailViewHolder)wViewHolder;
                    if(party != null){
                        // Loads the logo only when a path is present; otherwise the image view
                        // keeps its current content.
                        if (!TextUtils.isEmpty(party.getActivityLogo())) {
                            activity.loadImage("http://www.sport-host.example/vrbicycle" + party.getActivityLogo(),activityViewHolder.activityLogoImage);
                        }
                        activityViewHolder.activityNameText.setText(party.getActivityName());

                        // A comma-separated category label, mapped to up to three icons in the
                        // same way as in the list adapter.
                        String tag = party.getActivityLabel();
                        if (!TextUtils.isEmpty(tag)) {
                            setTagIcons(activityViewHolder, tag);
                        }

                        // The start and end lines each show a localized label, a colon, and the
                        // full date-time that DateUtil2 formats from the millisecond value.
                        activityViewHolder.startTimeText.setText(activity.getString(R.string.start_time)+ ":"+DateUtil2.formatDateTime(party.getActivityStartDate().getTimeMillis()));
                        activityViewHolder.endTimeText.setText(activity.getString(R.string.end_time)+ ":"+DateUtil2.formatDateTime(party.getActivityEndDate().getTimeMillis()));
                        activityViewHolder.locationText.setText(activity.getString(R.string.party_address)+ ":"+party.getActivityLocation());
                        // Leaves the introduction text as it is when the summary is null or empty.
                        if(!TextUtils.isEmpty(party.getActivitySummary())){
                            activityViewHolder.introduceText.setText(party.getActivitySummary());
                        }

                        // The joined count is tested as text and shown in parentheses after the
                        // label, so "5" becomes label(5).
                        if(!TextUtils.isEmpty(party.getHasJoinNum())){
                            activityViewHolder.numberText.setText(activity.getString(R.string.people_number)+"("+ party.getHasJoinNum()+")");
                        }
                        activityViewHolder.initiatorNameText.setText(party.getAuthorName());
                        activityViewHolder.initiatorAgeText.setText(party.getAuthorAge());
                        activity.loadImage("http://www.sport-host.example/vrbicycle" + party.getAuthorLogo(),activityViewHolder.initiatorHeadImage);
                        // Author sex "1" chooses the male icon and background, and any other
                        // value, including empty, chooses female. equals is called on the returned
                        // value, so that value must not be null.
                        if(party.getAuthorSex().equals("1")){
                            activityViewHolder.initiatorSexIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_male));
                            activityViewHolder.sexLayout.setBackground(activity.getResources().getDrawable(R.drawable.shape_personal_male_bg));
                        }else{
                            activityViewHolder.initiatorSexIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_female));
                            activityViewHolder.sexLayout.setBackground(activity.getResources().getDrawable(R.drawable.shape_personal_female_bg));
                        }
                    }

            }break;
            case 1:{
                MemberViewHolder memberViewHolder = (MemberViewHolder)wViewHolder;
                    // Subtracts one because position 0 is the header, so position 1 reads
                    // users.get(0).
                    UserInfo user = users.get(position - 1);
                    if (user != null) {
                        memberViewHolder.memberNameText.setText(user.getUserName());
                        // Uses the same sex rule as the header: "1" means male, and anything else
                        // means female.
                        if(user.getUserSex().equals("1")){
                            memberViewHolder.memberSexIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_male));
                            memberViewHolder.memberSexLayout.setBackground(activity.getResources().getDrawable(R.drawable.shape_personal_male_bg));
                        }else{
                            memberViewHolder.memberSexIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_female));
                            memberViewHolder.memberSexLayout.setBackground(activity.getResources().getDrawable(R.drawable.shape_personal_female_bg));
                        }
                        // The member's avatar path is relative and gets the server prefix.
                        activity.loadImage("http://www.sport-host.example/vrbicycle" + user.getUserLogo(), memberViewHolder.memberHeadImage);
                        memberViewHolder.memberAgeText.setText(user.getUserAge());
                    }
            }break;
        }
    }

    /**
     * Holds the views of one participant row.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {

        private TextView memberNameText;
        private TextView memberAgeText;
        private ImageView memberSexIcon;
        private LinearLayout memberSexLayout;
        private ImageView memberHeadImage;

        private MemberViewHolder(View view) {
            super(view);
            memberNameText = (TextView) view.findViewById(R.id.tv_club_join_name);
            memberAgeText = (TextView) view.findViewById(R.id.tv_age);
            memberSexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            memberSexLayout = (LinearLayout) view.findViewById(R.id.ll_sex);
            memberHeadImage = (ImageView)view.findViewById(R.id.iv_acyivity_part_headview);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position it passes counts the header row, so a listener must subtract
                    // one to index users. The first member arrives as 1.
                    itemClickListener.onItemClick(v,getAdapterPosition());
                }
            });
        }
    }

    /**
     * Holds the views of the single header row, including the initiator's details.
     */
    private class ActivityDetailViewHolder extends RecyclerView.ViewHolder{

        private ImageView activityLogoImage ;
        private ImageView tagImage1 ;
        private ImageView tagImage2 ;
        private ImageView tagImage3 ;
        private TextView activityNameText ;
        private TextView startTimeText ;
        private TextView endTimeText ;
        private LinearLayout introduceLayout;
        private TextView locationText ;
        private TextView numberText ;
        private ImageView initiatorHeadImage;
        private TextView initiatorNameText;
        private TextView initiatorAgeText;
        private ImageView initiatorSexIcon;
        private LinearLayout sexLayout;
        private TextView introduceText;

        public ActivityDetailViewHolder(View itemView) {
            super(itemView);
            // Sets up the introduction area first. Its click reads the party field at click time,
            // so it sends whatever setParty stored most recently.
            introduceLayout = (LinearLayout) itemView.findViewById(R.id.ll_club_activity_introduce);
            introduceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Put in the Bundle under the key "clubPartyInfo" as a Parcelable, which
                    // ClubPartyInfo must therefore implement.
                    bundle.putParcelable("clubPartyInfo",party);
                    activity.startFragmentWithArgs(ClubActivityItroduceFragment.class,bundle);
                }
            });
            sexLayout = (LinearLayout) itemView.findViewById(R.id.ll_sex);
            activityLogoImage = (ImageView)itemView.findViewById(R.id.iv_club_avtivity_logo);
            activityNameText = (TextView)itemView.findViewById(R.id.tv_club_activity_name);
            tagImage1 = (ImageView)itemView.findViewById(R.id.iv_club_tag1);
            tagImage2 = (ImageView)itemView.findViewById(R.id.iv_club_tag2);
            tagImage3 = (ImageView)itemView.findViewById(R.id.iv_club_tag3);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_activity_start_time);
            endTimeText = (TextView) itemView.findViewById(R.id.tv_activity_end_time);
            locationText = (TextView) itemView.findViewById(R.id.tv_activity_location);
            initiatorHeadImage = (ImageView)itemView.findViewById(R.id.iv_acyivity_initiator_headview);
            initiatorNameText = (TextView) itemView.findViewById(R.id.tv_club_initiator_name);
            // The age and sex ids match those in the member layout, but each is looked up only
            // within this header's own item view.
            initiatorAgeText = (TextView) itemView.findViewById(R.id.tv_age);
            initiatorSexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            introduceText = (TextView) itemView.findViewById(R.id.tv_club_activity_introduce);
            numberText = (TextView) itemView.findViewById(R.id.tv_club_activity_number);
        }
    }

    /**
     * Splits on commas and fills up to three tag views in order. Trailing empty pieces are
     * dropped, and four or more pieces set no icon.
     */
    private void setTagIcons(ActivityDetailViewHolder holder , String tag) {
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
     * Sets a drawable only when the whole tag equals one of the six fixed category strings;
     * anything else leaves the image untouched.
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
