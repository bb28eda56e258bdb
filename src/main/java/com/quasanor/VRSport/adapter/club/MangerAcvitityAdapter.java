/*
 * Binds club activities for the management center. Rows with the same review state form sections,
 * and each section's heading shows only above the first row of a run of equal getIsReview()
 * values. Unreviewed rows show pass and reject buttons, and reviewed rows hide them. A
 * comma-separated label string becomes up to three tag icons. The change button opens
 * ChangeActivityFragment itself, while pass, reject and whole-row taps go to listeners with the
 * adapter position.
 */
package com.quasanor.VRSport.adapter.club;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.fragment.club.ChangeActivityFragment;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 管理中心的活动适配器
 */

public class MangerAcvitityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    /**
     * Indexed directly by position. A null list gives zero rows, and an empty list is skipped in
     * onBindViewHolder.
     */
    private List<ClubPartyInfo> activityList;
    /**
     * Screen width is read once at construction.
     */
    private int screenWidth;

    private OnItemClickListener itemClickListener;
    /**
     * Called with the clicked button and adapter position when an unreviewed row's pass button is
     * tapped.
     */
    private OnItemClickListener passClickListener;
    /**
     * Called with the clicked button and adapter position when an unreviewed row's reject button
     * is tapped.
     */
    private OnItemClickListener rejectClickListener;

    public MangerAcvitityAdapter(BaseActivity activity, List<ClubPartyInfo> activityList) {
        this.activity = activity;
        this.activityList = activityList;
        //获取屏幕宽度
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    //根据活动的标签显示图标
    private void setTagIcon(ImageView imageView, String iconName) {
        // Each of six fixed label strings maps to its own drawable. Any other label leaves the
        // ImageView unchanged.
        if (iconName.equals("休闲娱乐")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xiuxianyule));

        } else if (iconName.equals("体育运动")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tiyuyundong));

        } else if (iconName.equals("户外活动")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.huwaihudong));

        } else if (iconName.equals("爱心公益")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.aixingonyi));

        } else if (iconName.equals("学习提升")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xuexitisheng));

        } else if (iconName.equals("其他活动")) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.qitahuodong));
        }
    }

    private void bindTags(ActivityViewHolder viewHolder, String tags) {
        String[] array;

        // String.split drops trailing empty strings, so "a,b," gives 2 entries and fills two
        // icons. More than three entries match no case and no icon is set.
        array = tags.split(",");
        switch (array.length) {
            case 1:
                setTagIcon(viewHolder.tag1Icon, array[0]);
                break;
            case 2:
                setTagIcon(viewHolder.tag1Icon, array[0]);
                setTagIcon(viewHolder.tag2Icon, array[1]);
                break;
            case 3:
                setTagIcon(viewHolder.tag1Icon, array[0]);
                setTagIcon(viewHolder.tag2Icon, array[1]);
                setTagIcon(viewHolder.tag3Icon, array[2]);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows nothing.
        return activityList != null ? activityList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Tag icons, enroll text and the review text are set only for matched values. Keeping
        // holders out of recycling stops another row's values from showing.
        holder.setIsRecyclable(false);
        if (activityList == null || activityList.size() == 0) {
            return;
        }
        ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
        ClubPartyInfo info = activityList.get(position);
        if (info != null) {
            // getIsReview() must be non-null. "0" shows the pending heading and the operation
            // buttons, "1" shows the in-progress heading and hides them, and other values leave
            // both as inflated.
            if (info.getIsReview().equals("0")) {
                //未審覈的派對
                viewHolder.reviewText.setText(activity.getString(R.string.examine_and_verify_party));
                viewHolder.operationLayout.setVisibility(View.VISIBLE);
            } else if (info.getIsReview().equals("1")) {
                //進行中的派對
                viewHolder.reviewText.setText(activity.getString(R.string.underway_party));
                viewHolder.operationLayout.setVisibility(View.GONE);
            }
            //判断是否显示审覈条目
            if (position != 0) {
                if (activityList.get(position).getIsReview().equals(activityList.get(position - 1).getIsReview())) {
                    viewHolder.reviewLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.reviewLayout.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.reviewLayout.setVisibility(View.VISIBLE);
            }
            viewHolder.nameText.setText(info.getActivityName());

            // User status 0, 1 or 2 picks the enroll text. Other values keep the layout's text.
            if (info.getUserStatus() == 0) {
                viewHolder.enrollText.setText(activity.getString(R.string.no_sign_up));
            }
            if (info.getUserStatus() == 1) {
                viewHolder.enrollText.setText(activity.getString(R.string.has_sign_up));
            }
            if (info.getUserStatus() == 2) {
                viewHolder.enrollText.setText(activity.getString(R.string.has_stop));
            }

            String tags = info.getActivityLabel();
            // Empty or null labels skip tag binding, so the three tag icons keep their layout
            // images.
            if (!TextUtils.isEmpty(tags)) {
                bindTags(viewHolder, tags);
            }
            viewHolder.joinNumText.setText(info.getHasJoinNum());
            //设置时间
            viewHolder.timeText.setText(DateUtil2.formatMonthDayTime(info.getActivityStartDate().getTimeMillis()) + "-" + DateUtil2.formatMonthDayTime(info.getActivityEndDate().getTimeMillis()));
            viewHolder.locationText.setText(info.getActivityLocation());
            //图片加载
            activity.loadImage("http://images.example/vrbicycle" + info.getActivityLogo(), viewHolder.imageView);

        }
    }

    //设置点击的监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Row taps report the adapter position, which is the activityList index since there is no
        // header row.
        itemClickListener = listener;
    }

    //设置点击通过按钮
    public void setOnPassClickListener(OnItemClickListener listener) {
        passClickListener = listener;
    }

    //设置点击拒绝按钮
    public void setOnRejectClickListener(OnItemClickListener listener) {
        rejectClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so every holder is an ActivityViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        view = layoutInflater.inflate(R.layout.item_club_manageactivity, parent, false);
        return new ActivityViewHolder(view);
    }

    /**
     * Holds one activity row's views and wires four click targets: change, reject, pass and the
     * whole row.
     */
    private class ActivityViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView tag1Icon;
        private ImageView tag2Icon;
        private ImageView tag3Icon;
        private TextView nameText;
        private TextView enrollText;
        private TextView timeText;
        private TextView locationText;
        private TextView joinNumText;
        private TextView reviewText;
        private LinearLayout reviewLayout;
        private LinearLayout operationLayout;
        private TextView changeButton;
        private TextView rejectButton;
        private TextView passButton;

        public ActivityViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_club_item);

            tag1Icon = (ImageView) view.findViewById(R.id.iv_club_tag1);
            tag2Icon = (ImageView) view.findViewById(R.id.iv_club_tag2);
            tag3Icon = (ImageView) view.findViewById(R.id.iv_club_tag3);

            nameText = (TextView) view.findViewById(R.id.tv_activity_name);
            enrollText = (TextView) view.findViewById(R.id.tv_club_activity_enroll);

            timeText = (TextView) view.findViewById(R.id.tv_club_activitytime);
            locationText = (TextView) view.findViewById(R.id.tv_club_activity_location);
            joinNumText = (TextView) view.findViewById(R.id.tv_club_activity_number);
            reviewText = (TextView) view.findViewById(R.id.tv_club_isReview);
            reviewLayout = (LinearLayout) view.findViewById(R.id.ll_activty_isReview);
            operationLayout = (LinearLayout) view.findViewById(R.id.ll_activty_operation);
            changeButton = (TextView) view.findViewById(R.id.tv_change_activity);
            rejectButton = (TextView) view.findViewById(R.id.tv_reject_activity);
            passButton = (TextView) view.findViewById(R.id.tv_pass_activity);

            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击了修改按钮
                    ClubPartyInfo info = activityList.get(getAdapterPosition());
                    Bundle bundle = new Bundle();
                    // This key must match what ChangeActivityFragment reads.
                    bundle.putParcelable("clubPartyInfo", info);
                    activity.startFragmentWithArgs(ChangeActivityFragment.class, bundle);
                }
            });

            // Only reachable on unreviewed rows, where the bind step shows the operation layout.
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击了拒绝的按钮
                    rejectClickListener.onItemClick(view, getAdapterPosition());
                }
            });

            // Also only reachable on unreviewed rows. The listener gets the button view and the
            // row's current position.
            passButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击了通过按钮
                    passClickListener.onItemClick(view, getAdapterPosition());
                }
            });
            //item 的点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This fires for taps on the row outside the three buttons, which consume
                    // their own clicks.
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            });
        }
    }
}
