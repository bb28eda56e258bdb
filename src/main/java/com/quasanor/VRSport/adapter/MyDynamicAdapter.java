/*
 * Feeds a profile screen. Row 0 is a header with the user's picture, nickname, sex, age and
 * signature, and each later row is one post from dynamicList, so list index = adapter position − 1
 * throughout. getItemViewType gives 0 for the header and 1 for posts, and onCreateViewHolder
 * inflates the matching layout. Row and image sizes are computed from the screen width when
 * holders are created. Taps on a post open the image viewer or the detail screen through the
 * activity, or report the post index to itemClickListener.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class MyDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<DynamicInfo> dynamicList;
    private OnItemClickListener itemClickListener;
    private View.OnClickListener shareListener;
    private UserInfo userInfo;
    private int screenWidth;

    public MyDynamicAdapter(BaseActivity activity, List<DynamicInfo> dynamicList) {
        this.dynamicList = dynamicList;
        this.activity = activity;
        // Read once; every size calculation in the view holders uses this pixel width.
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header.
        return dynamicList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The header holder has nothing to show until the user info is set
        if (i == 0 && userInfo == null) {
            return;
        }
        if (i == 0 && userInfo != null) {
            // The cast holds because getItemViewType gives position 0 its own view type, for which
            // onCreateViewHolder builds a HeadViewHolder.
            HeadViewHolder viewHolder = (HeadViewHolder) holder;
            activity.loadImage(userInfo.getUserLogo(), viewHolder.headView);

            // Text fields are set only when the value is non-empty, so an empty value leaves
            // whatever text the layout or an earlier bind put there.
            if (!TextUtils.isEmpty(userInfo.getUserNickName())) {
                viewHolder.nicknameView.setText(userInfo.getUserNickName());
            }

            // Only the string "1" selects the male icon and background; null or any other value
            // gets the female styling.
            if (userInfo.getUserSex() != null && userInfo.getUserSex().equals("1")) {
                viewHolder.sexView.setImageResource(R.drawable.personal_gender_male);
                viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_male_bg);
            } else {
                viewHolder.sexView.setImageResource(R.drawable.personal_gender_female);
                viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.shape_personal_female_bg);
            }

            if (!TextUtils.isEmpty(userInfo.getUserAge())) {
                viewHolder.ageView.setText(userInfo.getUserAge());
            }

            if (!TextUtils.isEmpty(userInfo.getUserSignature())) {
                viewHolder.signatureView.setText(userInfo.getUserSignature());
            }
        } else {
            DynamicViewHolder viewHolder = (DynamicViewHolder) holder;
            DynamicInfo info = dynamicList.get(i - 1);

            // "M/d" gives month and day without leading zeros, e.g. 3/5; "HH:mm" gives 24-hour
            // time, e.g. 14:07.
            viewHolder.dateView.setText(DateUtil.formatDate(info.getCreateDate().getTimeMillis(), "M/d"));
            viewHolder.timeView.setText(DateUtil.formatDate(info.getCreateDate().getTimeMillis(), "HH:mm"));
            viewHolder.contentView.setText(info.getDynamicContent());
            viewHolder.commentView.setText(String.valueOf(info.getCommentNum()));
            viewHolder.likeView.setText(String.valueOf(info.getClickLikeNum()));

            // Hide the image slots beyond the image count (fall-through intended)
            switch (info.getImgCount()) {
                // Holders are recycled, so slots shown for an earlier post must be reset. Example:
                // a count of 1 enters at case 1 and hides slots two and three; a count of 3 or
                // more matches no case and hides nothing.
                case 0:
                    viewHolder.imageOneView.setVisibility(View.INVISIBLE);
                case 1:
                    viewHolder.imageTwoView.setVisibility(View.INVISIBLE);
                case 2:
                    viewHolder.imageThreeView.setVisibility(View.INVISIBLE);
            }

            // Show and load the used image slots, from the last one down (fall-through intended)
            List<String> imgUrlList = info.getImgUrlList();
            // Example: a count of 2 enters at case 2 and shows and loads slots two and one. Any
            // count other than 0, 1 or 2 enters at default and fills all three slots, so only the
            // first three URLs are ever shown. Each case relies on imgUrlList holding at least
            // that many entries.
            switch (info.getImgCount()) {
                case 0:
                    break;
                default:
                    viewHolder.imageThreeView.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.image-server.example/vrbicycle" + imgUrlList.get(2), viewHolder.imageThreeView);
                case 2:
                    viewHolder.imageTwoView.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.image-server.example/vrbicycle" + imgUrlList.get(1), viewHolder.imageTwoView);
                case 1:
                    viewHolder.imageOneView.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.image-server.example/vrbicycle" + imgUrlList.get(0), viewHolder.imageOneView);
            }
        }
    }

    /**
     * Read only when a post holder is created: holders made before this call get no share
     * listener, so set it before the list is shown.
     */
    public void setShareListener(View.OnClickListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The listener is looked up at click time, so it can be set before or after rows exist.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only stores the info; row 0 is redrawn with it only when the caller notifies the adapter.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (i == 0) {
            View headView = inflater.inflate(R.layout.item_my_dynamic_head, viewGroup, false);
            return new HeadViewHolder(headView);
        }
        View dynamicView = inflater.inflate(R.layout.item_my_dynamic_default, viewGroup, false);
        return new DynamicViewHolder(dynamicView);
    }

    private class DynamicViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView timeView;
        private TextView contentView;
        private TextView commentView;
        private TextView likeView;
        private ImageView imageOneView;
        private ImageView imageTwoView;
        private ImageView imageThreeView;
        private ImageView calendarView;
        private LinearLayout likeLayout;
        private LinearLayout shareLayout;
        private RelativeLayout contentLayout;

        private DynamicViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            commentView = itemView.findViewById(R.id.tv_comment);
            likeView = itemView.findViewById(R.id.tv_like);
            imageOneView = itemView.findViewById(R.id.img_one);
            imageTwoView = itemView.findViewById(R.id.img_two);
            imageThreeView = itemView.findViewById(R.id.img_three);
            calendarView = itemView.findViewById(R.id.img_calendar);
            likeLayout = itemView.findViewById(R.id.ly_like);
            shareLayout = itemView.findViewById(R.id.ly_share);
            contentLayout = itemView.findViewById(R.id.ly_content);

            ViewGroup.LayoutParams headParams = itemView.getLayoutParams();
            // Example: on a 1080-pixel-wide screen the post row is 1080 × 238 / 526 ≈ 488 pixels
            // tall, keeping a 526:238 width-to-height proportion.
            headParams.height = (int) (screenWidth * 1.0F * 238 / 526);
            itemView.setLayoutParams(headParams);

            // On 1080 pixels each thumbnail is 248 pixels wide and 248 × 92 / 120 ≈ 190 tall; all
            // three slots share this size.
            int imageWidth = (int) (screenWidth * 0.23F);
            int imageHeight = (int) (imageWidth * 1.0F * 92 / 120);
            ViewGroup.LayoutParams imageParams = imageOneView.getLayoutParams();
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
            imageOneView.setLayoutParams(imageParams);
            imageParams = imageTwoView.getLayoutParams();
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
            imageTwoView.setLayoutParams(imageParams);
            imageParams = imageThreeView.getLayoutParams();
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
            imageThreeView.setLayoutParams(imageParams);

            // A square icon, 82 pixels a side on a 1080-pixel screen.
            int calendarWidth = (int) (screenWidth * 0.076F);
            ViewGroup.LayoutParams calendarParams = calendarView.getLayoutParams();
            calendarParams.width = calendarWidth;
            calendarParams.height = calendarWidth;
            calendarView.setLayoutParams(calendarParams);

            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Passes the post index, one less than the adapter position, not the
                        // position itself.
                        itemClickListener.onItemClick(view, getAdapterPosition() - 1);
                    }
                }
            });
            if (shareListener != null) {
                shareLayout.setOnClickListener(shareListener);
            }

            // The slot number is 1-based, and the isShown check keeps a hidden slot, e.g. one past
            // a post's image count, from opening the viewer.
            imageOneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.isShown()) {
                        openImageViewer(dynamicList.get(getAdapterPosition() - 1), 1);
                    }
                }
            });
            imageTwoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.isShown()) {
                        openImageViewer(dynamicList.get(getAdapterPosition() - 1), 2);
                    }
                }
            });
            imageThreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.isShown()) {
                        openImageViewer(dynamicList.get(getAdapterPosition() - 1), 3);
                    }
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The argument keys are the names under which DynamicDetailFragment receives
                    // the post. The cast needs DynamicInfo to be Parcelable, otherwise the tap
                    // throws ClassCastException.
                    Bundle args = new Bundle();
                    args.putBoolean("hasDynamicInfo", true);
                    args.putParcelable("dynamic", (Parcelable) dynamicList.get(getAdapterPosition() - 1));
                    activity.startFragmentWithArgs(DynamicDetailFragment.class, args);
                }
            });
        }

        /**
         * index is 1-based: 1, 2 or 3 for the tapped slot. The viewer counts pages from 0 and
         * puts the host before the relative paths.
         */
        private void openImageViewer(DynamicInfo dynamicInfo, int index) {
            Bundle args = new Bundle();
            // Example: tapping slot 2 opens the viewer at page 1.
            args.putInt("index", index - 1);
            args.putBoolean("isAbsolute", false);
            // The post's whole URL list is passed, not only the tapped image's URL.
            args.putStringArrayList("urlList", dynamicInfo.getImgUrlList());
            activity.startFragmentWithArgs(CheckImgFragment.class, args);
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        private ImageView headView;
        private ImageView sexView;
        private TextView nicknameView;
        private TextView ageView;
        private TextView signatureView;
        private LinearLayout sexAgeLayout;
        private RelativeLayout parentLayout;

        private HeadViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.img_head);
            sexView = itemView.findViewById(R.id.img_sex);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            ageView = itemView.findViewById(R.id.tv_age);
            signatureView = itemView.findViewById(R.id.tv_signature);
            sexAgeLayout = itemView.findViewById(R.id.ly_sex_and_age);
            parentLayout = itemView.findViewById(R.id.ly_parent);

            ViewGroup.LayoutParams headParams = parentLayout.getLayoutParams();
            // Example: on a 1080-pixel screen the header is 1080 × 346 / 720 = 519 pixels tall.
            headParams.height = (int) (screenWidth * 1.0F * 346 / 720);
            parentLayout.setLayoutParams(headParams);
        }
    }
}
