/*
 * Binds club course entries into cards for the course management screen. Each card shows name,
 * start time, trainer, logo, and a progress bar of joined count against capacity. There is one
 * view type, and each card's action button opens ChangeCurriclumFragment with that course as an
 * argument when the button's label is the revise string.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.fragment.club.ChangeCurriclumFragment;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 管理中心-课程管理
 */

public class ManageCurriculumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    /**
     * Indexed directly by adapter position with no header offset. getItemCount reads its size, so
     * it must be non-null.
     */
    private List<ClubCourseInfo> courseList;
    private int screenWidth;
    private OnItemClickListener itemClickListener;

    public ManageCurriculumAdapter(BaseActivity activity, List<ClubCourseInfo> courseList) {
        this.activity = activity;
        this.courseList = courseList;
        //获取屏幕宽度
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Screen width is read once at construction.
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are kept out of recycling because the button's background is set only for known
        // status values; its label is always the revise action.
        holder.setIsRecyclable(false);
        CurriculumViewHolder viewHolder = (CurriculumViewHolder) holder;
        ClubCourseInfo info = courseList.get(position);
        if (info != null) {
            viewHolder.nameText.setText(info.getCourseName());

            //设置按钮的文字和背景
            if (info.getUserStatus() == 0) {
                viewHolder.actionButton.setText(activity.getString(R.string.make_an_appointment));
                viewHolder.actionButton.setBackground(activity.getResources().getDrawable(R.drawable.yuyue));
            } else if (info.getUserStatus() == 1) {
                viewHolder.actionButton.setText(activity.getString(R.string.cancel_reservation));
                viewHolder.actionButton.setBackground(activity.getResources().getDrawable(R.drawable.yuyue));
            } else if (info.getUserStatus() == 2) {
                viewHolder.actionButton.setText(activity.getString(R.string.end));
                viewHolder.actionButton.setBackground(activity.getResources().getDrawable(R.drawable.jieshu));
            }
            // Set after the status branch so this label is the one shown. The click handler
            // compares against this same string.
            viewHolder.actionButton.setText(activity.getString(R.string.revise));

            // The time prefix string is followed by the start time formatted to minutes.
            // getCourseStartDate() must be non-null here.
            viewHolder.timeText.setText(activity.getString(R.string.time_colon) + DateUtil2.formatDateTimeMinutes(info.getCourseStartDate().getTimeMillis()));
            // Capacity from getCourseNummber() becomes the bar maximum, so progress is shown as
            // joined out of capacity.
            viewHolder.progressBar.setMax(info.getCourseNummber());
            // The joined count arrives as text and is parsed with Integer.valueOf. Empty text
            // leaves the bar's default progress, and non-numeric text throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(info.getHasJoinNum()))
                viewHolder.progressBar.setProgress(Integer.valueOf(info.getHasJoinNum()));
            // A bullet character is put before the trainer name.
            viewHolder.coachText.setText("\u2022" + info.getTrainerName());
            //图片加载
            activity.loadImage("http://images.example/vrbicycle" + info.getCourseLogo(), viewHolder.logoImage);
        }
    }

    //设置点击的监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so every holder is a CurriculumViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        view = layoutInflater.inflate(R.layout.item_club_curriculum, parent, false);
        return new CurriculumViewHolder(view);
    }

    /**
     * Holds one course card's views and wires its action button.
     */
    private class CurriculumViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoImage;
        private TextView coachText;
        private TextView nameText;
        private TextView timeText;
        private ProgressBar progressBar;
        private TextView actionButton;

        public CurriculumViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_curriculum_logo);
            coachText = (TextView) itemView.findViewById(R.id.tv_club_coach);
            nameText = (TextView) itemView.findViewById(R.id.tv_club_curriculum_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_curriculum_time);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_club_personnumber);
            actionButton = (TextView) itemView.findViewById(R.id.tv_club_curriculum_yuyue);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor opens only when the label equals the revise string. The bind step
                    // always sets that label, so every bound card opens it.
                    if (actionButton.getText().toString().equals(activity.getString(R.string.revise))) {

                        // The course is looked up by the position at click time. It is passed to
                        // the fragment as a Parcelable under the key clubCourseInfo.
                        ClubCourseInfo info = courseList.get(getAdapterPosition());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("clubCourseInfo",info);
                        activity.startFragmentWithArgs(ChangeCurriclumFragment.class,bundle);
                    }

                }
            });
        }
    }
}
