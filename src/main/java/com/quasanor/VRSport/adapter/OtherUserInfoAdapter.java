/*
 * Fills a RecyclerView with up to three rows for a user profile: a header with the user's picture,
 * details and totals, an optional row showing one dynamic post with up to eight photos, and an
 * optional row showing up to four clubs. The caller supplies data through the setters.
 * getItemCount and getItemViewType work out which rows exist from whether dynamicInfo and clubList
 * are present, and onBindViewHolder works out each row's type again to decide what to fill. Each
 * of the three ViewHolder classes sizes its views from the screen width read in the constructor
 * and attaches its click handlers once, when the holder is created. Images load through the owning
 * BaseActivity, and taps open detail, image-viewer or club fragments through it.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.SportRecord2;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class OtherUserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source for the header row; when null, the header shows dash placeholders. The setters here
     * only store their value and never call a notify method, so the caller must refresh the
     * adapter after changing data.
     */
    private SportRecord2 userInfo;
    /**
     * The single post for the dynamic row. When null, getItemCount leaves that row out, and the
     * click handlers read this field at tap time, not bind time.
     */
    private DynamicInfo dynamicInfo;
    /**
     * Clubs for the club row. Null and empty are treated the same and leave the row out; only the
     * first four entries are ever shown.
     */
    private List<ClubInfo> clubList;
    /**
     * The three listeners are read only inside ViewHolder constructors, so a listener set after a
     * holder exists does not reach that holder.
     */
    private View.OnClickListener moreClickListener;
    private View.OnClickListener likeClickListener;
    private View.OnClickListener itemClickListener;
    /**
     * Width in pixels, read once in the constructor; every ViewHolder scales its view sizes from
     * it, so it must be set before any holder is built.
     */
    private int screenWidth;
    private final int typeHead = 0;
    private final int typeDynamic = 1;

    /**
     * Used for image loading and for opening fragments from click handlers; also the source of
     * screenWidth.
     */
    private BaseActivity activity;

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setUserInfo(SportRecord2 userInfo) {
        this.userInfo = userInfo;
    }

    public void setDynamicInfo(DynamicInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }

    public void setClubList(List<ClubInfo> clubList) {
        this.clubList = clubList;
    }

    /**
     * screenWidth is assigned here because the ViewHolder constructors read it, and holders are
     * only created after the adapter exists.
     */
    public OtherUserInfoAdapter(BaseActivity activity) {
        this.activity = activity;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The head row always counts. The dynamic row adds one when dynamicInfo is non-null, and the
     * club row adds one when clubList has any entries. For example, a null post with two clubs
     * gives 2, and a post with a null club list also gives 2.
     */
    @Override
    public int getItemCount() {
        if (dynamicInfo == null) {
            return (clubList == null || clubList.size() == 0) ? 1 : 2;
        } else {
            return (clubList == null || clubList.size() == 0) ? 2 : 3;
        }
    }

    /**
     * Returns 0 for the head, 1 for the dynamic row and 2 for the club row. The head is always at
     * position 0, so this method is only asked about other positions when at least two rows exist.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            // With three rows, both optional rows are present, so the dynamic row sits at position
            // 1 and the club row at position 2.
            if (getItemCount() > 2) {
                return position == 1 ? 1 : 2;
            } else {
                // With exactly two rows, position 1 is whichever optional row exists. A null
                // dynamicInfo means the second row must be the club row.
                return dynamicInfo == null ? 2 : 1;
            }
        }
    }

    /**
     * viewType comes from getItemViewType, so only the values 0, 1 and 2 arrive here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new HeadViewHolder(layoutInflater.inflate(R.layout.item_military_exploits_head, parent, false));
            case 1:
                return new DynamicViewHolder(layoutInflater.inflate(R.layout.item_other_user_dynamic, parent, false));
            // Handles type 2, the club row.
            default:
                return new ClubViewHolder(layoutInflater.inflate(R.layout.item_other_user_club, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position instead of being read from the holder.
        // The cast in each case therefore relies on getItemViewType returning the same value it
        // returned when the holder was created.
        switch (getItemViewType(position)) {
            case 0:
                // Without user data, only the four totals are reset to placeholders. The other
                // header views are not written in this branch.
                if(userInfo==null){
                    ((HeadViewHolder)holder).totalKmText.setText("--");
                    ((HeadViewHolder)holder).totalStepText.setText("--");
                    ((HeadViewHolder)holder).totalRidingText.setText("--");
                    ((HeadViewHolder)holder).beatUserText.setText("--%");
                }else{
                    int id =  userInfo.getId();
                    // Picks the crown from getId in bands of five, with each lower bound excluded.
                    // For example, 18 is above 15 and gives diamonds, 6 gives silver, and 5 or
                    // below gives bronze.
                    if(id > 20) {
                        ((HeadViewHolder) holder).crownImage.setImageResource(R.drawable.personal_crown_master);
                    }else if(id > 15){
                        ((HeadViewHolder) holder).crownImage.setImageResource(R.drawable.personal_crown_diamonds);
                    }else if(id > 10){
                        ((HeadViewHolder) holder).crownImage.setImageResource(R.drawable.personal_crown_gold);
                    }else if(id >5){
                        ((HeadViewHolder) holder).crownImage.setImageResource(R.drawable.personal_crown_silver);
                    }else{
                        ((HeadViewHolder) holder).crownImage.setImageResource(R.drawable.personal_crown_bronze);
                    }
                    // The value from getEndTime is used as the head image path and is loaded only
                    // when non-empty. Below this point, text fields fall back to defaults when
                    // empty: the name and the value from getDuration to empty text, the age to
                    // "25", the level to a fixed label and the value from getBeatPercent to "0%".
                    // The three totals from getRemark, getLongitude and getAltitude are set with
                    // no fallback.
                    if(!TextUtils.isEmpty(userInfo.getEndTime()))
                        activity.loadImage(userInfo.getEndTime(),((HeadViewHolder) holder).headImage);
                    ((HeadViewHolder) holder).nicknameText.setText(TextUtils.isEmpty(userInfo.getName())?"":userInfo.getName());
                    // "1" or an empty value is shown as male, anything else as female
                    if(!TextUtils.isEmpty(userInfo.getType())){
                        // Gender decides both the symbol drawable and the background of the layout
                        // that holds gender and age.
                        if(userInfo.getType().equals("1")){
                            ((HeadViewHolder) holder).sexImage.setImageResource(R.drawable.personal_gender_male);
                            ((HeadViewHolder) holder).sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
                        }else{
                            ((HeadViewHolder) holder).sexImage.setImageResource(R.drawable.personal_gender_female);
                            ((HeadViewHolder) holder).sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_female_bg);
                        }
                    }else{
                        ((HeadViewHolder) holder).sexImage.setImageResource(R.drawable.personal_gender_male);
                        ((HeadViewHolder) holder).sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
                    }
                    ((HeadViewHolder) holder).ageText.setText(TextUtils.isEmpty(userInfo.getDate())?String.valueOf(25):userInfo.getDate());
                    ((HeadViewHolder) holder).levelText.setText(TextUtils.isEmpty(userInfo.getStartTime())?"青铜一级":userInfo.getStartTime());
                    ((HeadViewHolder) holder).signatureText.setText(TextUtils.isEmpty(userInfo.getDuration())?"":userInfo.getDuration());
                    ((HeadViewHolder) holder).totalKmText.setText( userInfo.getRemark());
                    ((HeadViewHolder) holder).totalStepText.setText(userInfo.getLongitude());
                    ((HeadViewHolder) holder).totalRidingText.setText(userInfo.getAltitude());
                    ((HeadViewHolder) holder).beatUserText.setText(TextUtils.isEmpty(userInfo.getBeatPercent())?"0%":userInfo.getBeatPercent());
                }

                break;
            // Requires dynamicInfo to be non-null and getCreateDate to be non-null. This holds
            // because getItemViewType only returns 1 when dynamicInfo exists. The creation time is
            // formatted as a full date and time to the second.
            case 1:
                ((DynamicViewHolder) holder).nicknameText.setText(dynamicInfo.getNickName());
                ((DynamicViewHolder) holder).distanceText.setText(dynamicInfo.getDistance());
                ((DynamicViewHolder) holder).timeText.setText(DateUtil.formatDate(dynamicInfo.getCreateDate().getTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                ((DynamicViewHolder) holder).contentText.setText(dynamicInfo.getDynamicContent());
                ((DynamicViewHolder) holder).commentText.setText(String.valueOf(dynamicInfo.getCommentNum()));
                ((DynamicViewHolder) holder).likeText.setText(String.valueOf(dynamicInfo.getClickLikeNum()));
                // The head path and every photo path below are relative, so the same image host
                // prefix is put in front of each before loading.
                activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getHeadPath(),((DynamicViewHolder) holder).headImage);
                // falls through: shows and loads the first imgCount images
                switch (dynamicInfo.getImgCount()) {
                    // Cases run in falling order down to case 1. For example, an imgCount of 3
                    // enters at case 3 and loads list entries 2, 1 and 0 into slots 3, 2 and 1.
                    // The list must hold at least imgCount entries, or get throws
                    // IndexOutOfBoundsException.
                    case 8:
                        ((DynamicViewHolder) holder).photoImage8.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(7),((DynamicViewHolder) holder).photoImage8);
                    case 7:
                        ((DynamicViewHolder) holder).photoImage7.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(6),((DynamicViewHolder) holder).photoImage7);
                    case 6:
                        ((DynamicViewHolder) holder).photoImage6.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(5),((DynamicViewHolder) holder).photoImage6);
                    case 5:
                        ((DynamicViewHolder) holder).photoImage5.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(4),((DynamicViewHolder) holder).photoImage5);
                    case 4:
                        ((DynamicViewHolder) holder).photoImage4.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(3),((DynamicViewHolder) holder).photoImage4);
                    case 3:
                        ((DynamicViewHolder) holder).photoImage3.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(2),((DynamicViewHolder) holder).photoImage3);
                    case 2:
                        ((DynamicViewHolder) holder).photoImage2.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(1),((DynamicViewHolder) holder).photoImage2);
                    case 1:
                        ((DynamicViewHolder) holder).photoImage1.setVisibility(View.VISIBLE);
                        activity.loadImage("http://www.image-host.example/files"+dynamicInfo.getImgUrlList().get(0),((DynamicViewHolder) holder).photoImage1);
                        break;
                }
                   // falls through: hides the images past imgCount
                   switch (dynamicInfo.getImgCount()) {
                    // This switch pairs with the one above: entering at imgCount hides every slot
                    // above it. For example, 3 hides slots 4 to 8, 0 hides all eight, and 8
                    // matches no case, leaving all eight shown. Counts outside 0 to 8 match
                    // neither switch, so the slots keep the visibility they had before.
                    case 0:
                        ((DynamicViewHolder) holder).photoImage1.setVisibility(View.GONE);
                    case 1:
                        ((DynamicViewHolder) holder).photoImage2.setVisibility(View.GONE);
                    case 2:
                        ((DynamicViewHolder) holder).photoImage3.setVisibility(View.GONE);
                    case 3:
                        ((DynamicViewHolder) holder).photoImage4.setVisibility(View.GONE);
                    case 4:
                        ((DynamicViewHolder) holder).photoImage5.setVisibility(View.GONE);
                    case 5:
                        ((DynamicViewHolder) holder).photoImage6.setVisibility(View.GONE);
                    case 6:
                        ((DynamicViewHolder) holder).photoImage7.setVisibility(View.GONE);
                    case 7:
                        ((DynamicViewHolder) holder).photoImage8.setVisibility(View.GONE);
                        break;
                }
                // The spacer shows only when slot 5 or a later slot is in use. For example, 4
                // images hide it and 5 images show it.
                if(dynamicInfo.getImgCount()<5){
                    ((DynamicViewHolder) holder).lineSpace.setVisibility(View.GONE);
                }else{
                    ((DynamicViewHolder) holder).lineSpace.setVisibility(View.VISIBLE);
                }
                break;
            // Club row. clubList is non-empty here because getItemCount only adds this row for a
            // non-empty list, so size 0 never reaches the switches below.
            default:
                // Four or more clubs fill all four slots from the first four entries, and any
                // further entries are not shown. All four slots are set visible again because an
                // earlier bind of this holder may have hidden some.
                if (clubList.size() > 3) {
                    ((ClubViewHolder) holder).clubImage1.setVisibility(View.VISIBLE);
                    ((ClubViewHolder) holder).clubImage2.setVisibility(View.VISIBLE);
                    ((ClubViewHolder) holder).clubImage3.setVisibility(View.VISIBLE);
                    ((ClubViewHolder) holder).clubImage4.setVisibility(View.VISIBLE);

                    ((ClubViewHolder) holder).clubName1.setVisibility(View.VISIBLE);
                    ((ClubViewHolder) holder).clubName2.setVisibility(View.VISIBLE);
                    ((ClubViewHolder) holder).clubName3.setVisibility(View.VISIBLE);
                    ((ClubViewHolder) holder).clubName4.setVisibility(View.VISIBLE);

                    ((ClubViewHolder) holder).clubName1.setText(clubList.get(0).getClubName());
                    ((ClubViewHolder) holder).clubName2.setText(clubList.get(1).getClubName());
                    ((ClubViewHolder) holder).clubName3.setText(clubList.get(2).getClubName());
                    ((ClubViewHolder) holder).clubName4.setText(clubList.get(3).getClubName());

                    // Logos are relative paths and get the same image host prefix as the dynamic
                    // images.
                    activity.loadImage("http://www.image-host.example/files"+clubList.get(0).getClubLogo(),((ClubViewHolder) holder).clubImage1);
                    activity.loadImage("http://www.image-host.example/files"+clubList.get(1).getClubLogo(),((ClubViewHolder) holder).clubImage2);
                    activity.loadImage("http://www.image-host.example/files"+clubList.get(2).getClubLogo(),((ClubViewHolder) holder).clubImage3);
                    activity.loadImage("http://www.image-host.example/files"+clubList.get(3).getClubLogo(),((ClubViewHolder) holder).clubImage4);
                } else {
                    // falls through: shows the first clubList.size() clubs
                    switch (clubList.size()) {
                        // For one to three clubs, entry starts at the list size and falls through
                        // to case 1. For example, a size of 2 fills slots 2 and 1 from entries 1
                        // and 0.
                        case 3:
                            ((ClubViewHolder) holder).clubImage3.setVisibility(View.VISIBLE);
                            ((ClubViewHolder) holder).clubName3.setVisibility(View.VISIBLE);
                            ((ClubViewHolder) holder).clubName3.setText(clubList.get(2).getClubName());
                            activity.loadImage("http://www.image-host.example/files"+clubList.get(2).getClubLogo(),((ClubViewHolder) holder).clubImage3);
                        case 2:
                            ((ClubViewHolder) holder).clubImage2.setVisibility(View.VISIBLE);
                            ((ClubViewHolder) holder).clubName2.setVisibility(View.VISIBLE);
                            ((ClubViewHolder) holder).clubName2.setText(clubList.get(1).getClubName());
                            activity.loadImage("http://www.image-host.example/files"+clubList.get(1).getClubLogo(),((ClubViewHolder) holder).clubImage2);
                        case 1:
                            ((ClubViewHolder) holder).clubImage1.setVisibility(View.VISIBLE);
                            ((ClubViewHolder) holder).clubName1.setVisibility(View.VISIBLE);
                            ((ClubViewHolder) holder).clubName1.setText(clubList.get(0).getClubName());
                            activity.loadImage("http://www.image-host.example/files"+clubList.get(0).getClubLogo(),((ClubViewHolder) holder).clubImage1);
                            break;
                    }
                    // falls through: hides the unused club slots
                    switch (clubList.size()) {
                        // Entry at the list size hides every slot above it. For example, a size of
                        // 2 hides slots 3 and 4, and a size of 3 hides only slot 4.
                        case 1:
                            ((ClubViewHolder) holder).clubImage2.setVisibility(View.GONE);
                            ((ClubViewHolder) holder).clubName2.setVisibility(View.GONE);
                        case 2:
                            ((ClubViewHolder) holder).clubImage3.setVisibility(View.GONE);
                            ((ClubViewHolder) holder).clubName3.setVisibility(View.GONE);
                        case 3:
                            ((ClubViewHolder) holder).clubImage4.setVisibility(View.GONE);
                            ((ClubViewHolder) holder).clubName4.setVisibility(View.GONE);
                            break;
                    }

                }
                break;
        }
    }

    /**
     * Applied only to DynamicViewHolder instances created after this call, as the like area's
     * click listener.
     */
    public void setLikeClickListener(View.OnClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    /**
     * Header row views. The inner class reads the adapter's screenWidth, so its sizes follow the
     * width read when the adapter was built.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        private ImageView crownImage;
        private ImageView headImage;
        private ImageView sexImage;
        private ImageView shareImage;
        private TextView nicknameText;
        private TextView ageText;
        private TextView levelText;
        private TextView signatureText;
        private LinearLayout sexAgeLayout;
        private TextView totalKmText;
        private TextView beatUserText;
        private TextView totalStepText;
        private TextView totalRidingText;
        private RelativeLayout headTopLayout;
        private LinearLayout headBottomLayout;

        private HeadViewHolder(View itemView) {
            super(itemView);
            crownImage = (ImageView) itemView.findViewById(R.id.img_crown);
            headImage = (ImageView) itemView.findViewById(R.id.img_head);
            sexImage = (ImageView) itemView.findViewById(R.id.img_sex);
            shareImage = (ImageView) itemView.findViewById(R.id.img_share);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            levelText = (TextView) itemView.findViewById(R.id.tv_level);
            signatureText = (TextView) itemView.findViewById(R.id.tv_signature);
            totalKmText = (TextView) itemView.findViewById(R.id.tv_total_km);
            beatUserText = (TextView) itemView.findViewById(R.id.tv_beat_user);
            totalStepText = (TextView) itemView.findViewById(R.id.tv_total_step);
            totalRidingText = (TextView) itemView.findViewById(R.id.tv_total_riding);
            headTopLayout = (RelativeLayout) itemView.findViewById(R.id.ly_head_top);
            headBottomLayout = (LinearLayout) itemView.findViewById(R.id.ly_head_bottom);
            sexAgeLayout = (LinearLayout)itemView.findViewById(R.id.ly_sex_and_age);

            // Heights are scaled from a 720-pixel-wide reference, multiplying before the integer
            // division to keep precision. For example, a width of 1080 gives a top height of 264 *
            // 1080 / 720 = 396.
            ViewGroup.LayoutParams layoutParams = headTopLayout.getLayoutParams();
            layoutParams.height = 264 * screenWidth / 720;
            headTopLayout.setLayoutParams(layoutParams);

            layoutParams = headBottomLayout.getLayoutParams();
            // Same scaling for the bottom area. For example, a width of 1080 gives 172 * 1080 /
            // 720 = 258.
            layoutParams.height = 172 * screenWidth / 720;
            headBottomLayout.setLayoutParams(layoutParams);

            // The head image is a square one fifth of the screen width. For example, 1080 gives
            // 216 after truncation.
            int headSize = (int) (screenWidth * 0.2);
            layoutParams = headImage.getLayoutParams();
            layoutParams.width = headSize;
            layoutParams.height = headSize;
            headImage.setLayoutParams(layoutParams);

            // The share image in the shared header layout is hidden in this row.
            shareImage.setVisibility(View.GONE);
        }
    }

    /**
     * Dynamic row views. Sizes are set and listeners attached once here, so later binds only
     * change content and visibility.
     */
    private class DynamicViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private ImageView moreImage;
        private ImageView photoImage1;
        private ImageView photoImage2;
        private ImageView photoImage3;
        private ImageView photoImage4;
        private ImageView photoImage5;
        private ImageView photoImage6;
        private ImageView photoImage7;
        private ImageView photoImage8;
        private TextView nicknameText;
        private TextView distanceText;
        private TextView timeText;
        private TextView contentText;
        private TextView commentText;
        private TextView likeText;
        private LinearLayout likeLayout;
        private Space lineSpace;

        private DynamicViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.img_head);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
            distanceText = itemView.findViewById(R.id.tv_distance);
            timeText = itemView.findViewById(R.id.tv_time);
            contentText = itemView.findViewById(R.id.tv_content);
            commentText = itemView.findViewById(R.id.tv_comment);
            likeText = itemView.findViewById(R.id.tv_like);
            likeLayout = itemView.findViewById(R.id.ly_like);
            lineSpace = itemView.findViewById(R.id.ly_line);
            moreImage = itemView.findViewById(R.id.img_more);
            photoImage1 = itemView.findViewById(R.id.img1);
            photoImage2 = itemView.findViewById(R.id.img2);
            photoImage3 = itemView.findViewById(R.id.img3);
            photoImage4 = itemView.findViewById(R.id.img4);
            photoImage5 = itemView.findViewById(R.id.img5);
            photoImage6 = itemView.findViewById(R.id.img6);
            photoImage7 = itemView.findViewById(R.id.img7);
            photoImage8 = itemView.findViewById(R.id.img8);

            // The avatar is a square 12% of the width, found by integer division. For example, 12
            // * 1080 / 100 = 129, with the fraction dropped.
            int headSize = 12 * screenWidth / 100;
            ViewGroup.LayoutParams layoutParams = headImage.getLayoutParams();
            layoutParams.height = headSize;
            layoutParams.width = headSize;
            headImage.setLayoutParams(layoutParams);

            // The spacer height is 1.2% of the width, truncated. For example, 1080 gives 12.96,
            // which becomes 12.
            int lineSpaceHeight = (int) (12 * screenWidth / 1000.0f);
            layoutParams = lineSpace.getLayoutParams();
            layoutParams.height = lineSpaceHeight;
            lineSpace.setLayoutParams(layoutParams);

            // Every photo slot is 22.6% of the width with a 4:3 ratio. For example, 1080 gives a
            // width of 244080 / 1000 = 244 and a height of 244 * 3 / 4 = 183.
            int imageWidth = 226 * screenWidth / 1000;
            int imageHeight = imageWidth * 3 / 4;
            layoutParams = photoImage1.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage1.setLayoutParams(layoutParams);
            layoutParams = photoImage2.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage2.setLayoutParams(layoutParams);
            layoutParams = photoImage3.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage3.setLayoutParams(layoutParams);
            layoutParams = photoImage4.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage4.setLayoutParams(layoutParams);

            layoutParams = photoImage5.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage5.setLayoutParams(layoutParams);
            layoutParams = photoImage6.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage6.setLayoutParams(layoutParams);
            layoutParams = photoImage7.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage7.setLayoutParams(layoutParams);
            layoutParams = photoImage8.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            photoImage8.setLayoutParams(layoutParams);

            // The null checks keep any listener already on the view when nothing was set. Because
            // this runs at holder creation, setMoreClickListener and setLikeClickListener must be
            // called before the list builds this row.
            if (moreClickListener != null) {
                moreImage.setOnClickListener(moreClickListener);
            }

            if (likeClickListener != null) {
                likeLayout.setOnClickListener(likeClickListener);
            }

            // A tap anywhere on the row opens the post detail. dynamicInfo is read when the tap
            // happens, so it passes whatever post the adapter holds at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hasDynamicInfo", true);
                    bundle.putParcelable("dynamic", dynamicInfo);
                    activity.startFragmentWithArgs(DynamicDetailFragment.class, bundle);
                }
            });
            // Each slot passes its 1-based number, which showImage turns into the viewer's
            // starting page.
            photoImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(1);
                }
            });
            photoImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(2);
                }
            });
            photoImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(3);
                }
            });
            photoImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(4);
                }
            });
            photoImage5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(5);
                }
            });
            photoImage6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(6);
                }
            });
            photoImage7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(7);
                }
            });
            photoImage8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(8);
                }
            });
        }

        /**
         * Opens the image viewer at the 1-based slot number, whose pages count from 0, with the
         * relative paths from getImgUrlList; the viewer puts its host before them.
         */
        private void showImage(final int index) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index - 1);
            bundle.putBoolean("isAbsolute", false);
            bundle.putStringArrayList("urlList", dynamicInfo.getImgUrlList());
            activity.startFragmentWithArgs(CheckImgFragment.class, bundle);
        }
    }

    /**
     * Applied only to ClubViewHolder instances created after this call, as the whole club row's
     * click listener.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Club row views with four fixed slots, each made of an image, a name and a surrounding layout
     * that opens the club's detail page.
     */
    private class ClubViewHolder extends RecyclerView.ViewHolder {

        private ImageView clubImage1;
        private ImageView clubImage2;
        private ImageView clubImage3;
        private ImageView clubImage4;
        private TextView clubName1;
        private TextView clubName2;
        private TextView clubName3;
        private TextView clubName4;

        private LinearLayout clubLayout1;
        private LinearLayout clubLayout2;
        private LinearLayout clubLayout3;
        private LinearLayout clubLayout4;

        private ClubViewHolder(View itemView) {
            super(itemView);
            clubImage1 = itemView.findViewById(R.id.img_club1);
            clubImage2 = itemView.findViewById(R.id.img_club2);
            clubImage3 = itemView.findViewById(R.id.img_club3);
            clubImage4 = itemView.findViewById(R.id.img_club4);
            clubName1 = itemView.findViewById(R.id.tv_club_name1);
            clubName2 = itemView.findViewById(R.id.tv_club_name2);
            clubName3 = itemView.findViewById(R.id.tv_club_name3);
            clubName4 = itemView.findViewById(R.id.tv_club_name4);
            clubLayout1 = itemView.findViewById(R.id.ly_club1);
            clubLayout2 = itemView.findViewById(R.id.ly_club2);
            clubLayout3 = itemView.findViewById(R.id.ly_club3);
            clubLayout4 = itemView.findViewById(R.id.ly_club4);

            // The row-wide listener is attached only if set before this holder was created; the
            // per-slot layouts below take their own listeners.
            if (itemClickListener != null) {
                itemView.setOnClickListener(itemClickListener);
            }

            // Each slot reads clubList when tapped and passes entry n - 1 for slot n, so opening
            // slot n needs at least n entries in the current list.
            clubLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("clubinfo", clubList.get(0));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
                }
            });
            clubLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("clubinfo", clubList.get(1));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
                }
            });
            clubLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("clubinfo", clubList.get(2));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
                }
            });
            clubLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("clubinfo", clubList.get(3));
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
                }
            });

            // Logos are squares 16% of the screen width, truncated. For example, 1080 gives 172.8,
            // which becomes 172.
            int clubSize = (int) (screenWidth * 16 / 100.0f);
            ViewGroup.LayoutParams layoutParams = clubImage1.getLayoutParams();
            layoutParams.width = clubSize;
            layoutParams.height = clubSize;
            clubImage1.setLayoutParams(layoutParams);
            // The same LayoutParams instance taken from the first image is set on all four images,
            // so all four share one width and height.
            clubImage2.setLayoutParams(layoutParams);
            clubImage3.setLayoutParams(layoutParams);
            clubImage4.setLayoutParams(layoutParams);
        }
    }
}
