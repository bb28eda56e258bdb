/*
 * Binds a list of club parties to rows of one layout. Each row shows review status, enrollment
 * state, up to three tag icons, join count, time range, location and logo. The list is expected to
 * be grouped by review status code, because a row shows the status header only when its code
 * differs from the previous row's. The change button, the cancel button and the row itself each
 * report taps through their own listener, passing the tapped view and the holder's adapter
 * position.
 */
package com.quasanor.VRSport.adapter.club;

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

public class MineAcvitityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<ClubPartyInfo> clubParties;
    private int screenWidth;
    /**
     * The click handlers in ActivityHolder call these directly, so each one must be set through
     * its setter before its view can be tapped.
     */
    private OnItemClickListener onItemClickListener,onCancelClickListener,onChangeClickListener;

    public MineAcvitityAdapter(BaseActivity a, List<ClubPartyInfo> c) {
        this.activity = a;
        this.clubParties = c;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return clubParties != null ? clubParties.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A holder marked non-recyclable is not reused for another position, so visibility changes
        // made here, such as hiding the change/cancel layout, do not carry over to other rows.
        viewHolder.setIsRecyclable(false);

        // getItemCount already returns 0 for a null list, so this return only guards against a
        // direct call.
        if(clubParties == null || clubParties.size() == 0){
            return;
        }
        ActivityHolder holder = (ActivityHolder) viewHolder;
        ClubPartyInfo clubParty = clubParties.get(position);
        if(clubParty != null){
            // Review code "0" shows both buttons, "1" hides only the change button, "2" shows
            // both, and "3" hides the whole button layout. Any other code leaves the status text
            // and buttons as inflated.
            if(clubParty.getIsReview().equals("0")){
               holder.reviewStatus.setText(activity.getString(R.string.examine_and_verify_party));
               holder.changeButton.setVisibility(View.VISIBLE);
               holder.cancelButton.setVisibility(View.VISIBLE);

            }else if(clubParty.getIsReview().equals("1")){
               holder.reviewStatus.setText(activity.getString(R.string.underway_party));
               holder.changeButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            }else if(clubParty.getIsReview().equals("2")){
                holder.reviewStatus.setText(activity.getString(R.string.reject_party));
                holder.changeButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            }else if(clubParty.getIsReview().equals("3")){
                holder.reviewStatus.setText(activity.getString(R.string.history_party));
                holder.changeCancelLayout.setVisibility(View.GONE);
            }

            // Show the review group header only for the first item of each review status
            if (position == 0 || !clubParties.get(position).getIsReview().equals(clubParties.get(position - 1).getIsReview())) {
                // With codes 0,0,1 at positions 0 to 2, headers appear at positions 0 and 2 only.
                // The position == 0 test is evaluated first, so position - 1 is never read as -1.
                holder.reviewLayout.setVisibility(View.VISIBLE);
            }else {
                holder.reviewLayout.setVisibility(View.GONE);
            }

            holder.activityName.setText(clubParty.getActivityName());

            //0:未报名  1：已经报名 2:活动停止
            if(clubParty.getUserStatus() == 0){
                // userStatus values 0, 1 and 2 each pick one text. Any other value leaves
                // enrollStatus as inflated.
                holder.enrollStatus.setText(activity.getString(R.string.no_sign_up));
            }
            if(clubParty.getUserStatus() == 1){
                holder.enrollStatus.setText(activity.getString(R.string.has_sign_up));
            }
            if(clubParty.getUserStatus() == 2){
                holder.enrollStatus.setText(activity.getString(R.string.has_stop));
            }
            // Labels arrive as one comma-separated string. TextUtils.isEmpty is true for both null
            // and "", so either case skips setTags and leaves every tag image as inflated.
            String activityLabel = clubParty.getActivityLabel();
            if(!TextUtils.isEmpty(activityLabel)){
                setTags(holder,activityLabel);
            }

            holder.joinNumber.setText(clubParty.getHasJoinNum());
            // Both ends of the range are formatted by DateUtil2.formatMonthDayTime from their
            // millisecond values and then joined with a hyphen.
            String startActivityData = DateUtil2.formatMonthDayTime(clubParty.getActivityStartDate().getTimeMillis());
            String endActivityData = DateUtil2.formatMonthDayTime(clubParty.getActivityEndDate().getTimeMillis());
            holder.activityTime.setText(startActivityData + "-" + endActivityData);
            // Province and city are joined with no separator between them.
            holder.activityLocation.setText(clubParty.getActivityProvince() + clubParty.getActivityCity());
            // The logo path is appended to a fixed base URL and loaded into clubImage by the
            // activity's loadImage.
            activity.loadImage("http://www.sportapp.example/vrbicycle" + clubParty.getActivityLogo(),holder.clubImage);

        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       // Every row uses this single layout, since getItemViewType returns 0 for each position.
       View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_myactivity,
               parent, false);
        return new ActivityHolder(view);
    }
    /**
     * Looks up the row's views once per holder and wires the three click handlers. The handlers
     * read the adapter's listener fields at tap time, so a listener set after the holder was
     * created still takes effect.
     */
    private class ActivityHolder extends RecyclerView.ViewHolder {
        private ImageView clubImage, tagImage1, tagImage2, tagImage3;
        private TextView activityName, enrollStatus, activityTime, activityLocation, joinNumber, reviewStatus, changeButton, cancelButton;
        private LinearLayout reviewLayout, changeCancelLayout;


        public ActivityHolder(View iconView) {
            super(iconView);
            clubImage = (ImageView) iconView.findViewById(R.id.iv_club_item);
            tagImage1 = (ImageView) iconView.findViewById(R.id.iv_club_tag1);
            tagImage2 = (ImageView) iconView.findViewById(R.id.iv_club_tag2);
            tagImage3 = (ImageView) iconView.findViewById(R.id.iv_club_tag3);
            activityName = (TextView) iconView.findViewById(R.id.tv_activity_name);
            enrollStatus = (TextView) iconView.findViewById(R.id.tv_club_activity_enroll);
            activityTime = (TextView) iconView.findViewById(R.id.tv_club_activitytime);
            activityLocation = (TextView) iconView.findViewById(R.id.tv_club_activity_location);
            joinNumber = (TextView) iconView.findViewById(R.id.tv_club_activity_number);
            reviewStatus = (TextView) iconView.findViewById(R.id.tv_club_isReview);
            reviewLayout = (LinearLayout) iconView.findViewById(R.id.ll_activty_isReview);
            changeCancelLayout = (LinearLayout) iconView.findViewById(R.id.ll_activty_cancle_change);
            changeButton = (TextView) iconView.findViewById(R.id.tv_activty_change);
            cancelButton = (TextView) iconView.findViewById(R.id.tv_activty_cancle);

            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the reported index reflects any
                    // insertions or removals made since the row was bound.
                    onChangeClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
    /**
     * Splits on commas and fills tagImage1 to tagImage3 in order. For example, "a,b" sets only
     * tagImage1 and tagImage2. Four or more parts match no case, so no tag image is set at all.
     */
    private void setTags(ActivityHolder holder,String activityLabels){
       String[]arrlabels = activityLabels.split(",");
        switch (arrlabels.length){
            case 1:
                setTagImage(holder.tagImage1,arrlabels[0]);
                break;
            case 2:
                setTagImage(holder.tagImage1,arrlabels[0]);
                setTagImage(holder.tagImage2,arrlabels[1]);
                break;
            case 3:
                setTagImage(holder.tagImage1,arrlabels[0]);
                setTagImage(holder.tagImage2,arrlabels[1]);
                setTagImage(holder.tagImage3,arrlabels[2]);
                break;
        }
    }
    /**
     * Each of six fixed label strings is matched exactly to its drawable. Any other string,
     * including one with a space left over from the split (for example the second part of "x, y"),
     * leaves the image unchanged.
     */
    private void setTagImage(ImageView imageView,String tagString){
        if(tagString.equals("休闲娱乐")){
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xiuxianyule));
        }else if(tagString.equals("体育运动")){
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tiyuyundong));
        }else if(tagString.equals("户外活动")){
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.huwaihudong));
        }else if(tagString.equals("爱心公益")){
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.aixingonyi));
        }else if(tagString.equals("学习提升")){
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xuexitisheng));
        }else if(tagString.equals("其他活动")){
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.qitahuodong));
        }
    }

    /**
     * Receives taps on the change button, with that button and the row's adapter position.
     */
    public void setOnChangeClickListener(OnItemClickListener onChangeClickListener) {
        this.onChangeClickListener = onChangeClickListener;
    }

    public void setOnCancelClickListener(OnItemClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }
}
