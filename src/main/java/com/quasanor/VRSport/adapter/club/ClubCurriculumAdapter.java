/*
 * Binds club course entries to rows. Each row shows the course name, start time, trainer, logo and
 * a progress bar of joined places against capacity. It also has a booking button whose text and
 * background follow the user's booking state. Taps on the whole row and taps on the booking button
 * go to two separately set listeners, and each gets the row's adapter position at click time.
 */
package com.quasanor.VRSport.adapter.club;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 俱乐部课程适配器
 */

public class ClubCurriculumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private BaseActivity activity;
    private int screenWidth;
    /**
     * Kept by reference. getItemCount calls size on it directly, so a list has to be supplied.
     */
    private List<ClubCourseInfo> courseList;

    private OnItemClickListener itemClickListener;
    private OnItemClickListener appointListener; //预约取消预约

    public ClubCurriculumAdapter(BaseActivity activity,  List<ClubCourseInfo> courseList) {
        this.activity = activity;
        this.courseList = courseList;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_club_curriculum, parent, false);
        RecyclerView.ViewHolder mainViewHolder = new CurriculumViewHolder(view);
        return mainViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A non-recyclable holder is not returned to RecyclerView's pool after it scrolls away.
        // Each bind therefore works on a freshly inflated view, not one whose button text,
        // background or progress was set for another course.
        holder.setIsRecyclable(false);
        CurriculumViewHolder curriculumViewHolder = (CurriculumViewHolder) holder;
        ClubCourseInfo info = courseList.get(position);
        if (info != null) {
            curriculumViewHolder.courseNameText.setText(info.getCourseName());
            // Booking state 0 shows the book text and 1 the cancel text, both on the same
            // background. State 2 shows the ended text on a different background. Other codes
            // leave the button as inflated.
            if (info.getUserStatus() == 0) {
                curriculumViewHolder.appointText.setText(activity.getString(R.string.make_an_appointment));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.yuyue);
                curriculumViewHolder.appointText.setBackground(drawable);
            } else if (info.getUserStatus() == 1) {
                curriculumViewHolder.appointText.setText(activity.getString(R.string.cancel_reservation));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.yuyue);
                curriculumViewHolder.appointText.setBackground(drawable);
            } else if (info.getUserStatus() == 2) {
                curriculumViewHolder.appointText.setText(activity.getString(R.string.end));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.jieshu);
                curriculumViewHolder.appointText.setBackground(drawable);
            }
            // The start date's millisecond value is formatted to minutes by DateUtil2 and placed
            // after the localized time label.
            curriculumViewHolder.timeText.setText(activity.getString(R.string.time_colon) + DateUtil2.formatDateTimeMinutes(info.getCourseStartDate().getTimeMillis()));
            // Capacity becomes the bar's maximum before progress is set, so the join count is
            // measured against course size. For example, max 20 and joined "8" fills 8/20 of the
            // bar.
            curriculumViewHolder.joinProgressBar.setMax(info.getCourseNummber());
            // The join count is a string and is parsed only when non-empty; otherwise progress
            // stays at its default. A non-numeric string makes Integer.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(info.getHasJoinNum())) {
                curriculumViewHolder.joinProgressBar.setProgress(Integer.valueOf(info.getHasJoinNum()));
            }

            // The trainer name gets a bullet separator in front.
            curriculumViewHolder.coachText.setText(" • " + info.getTrainerName());
            activity.loadImage("http://www.sportserver.example/vrbicycle" + info.getCourseLogo(), curriculumViewHolder.logoImage);
        }

    }

    @Override
    public int getItemCount() {
        return  courseList.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    public void setAppointListener(OnItemClickListener listener) {
        appointListener = listener;
    }

    private class CurriculumViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoImage;
        private TextView coachText;
        private TextView courseNameText;
        private TextView timeText;
        private ProgressBar joinProgressBar;
        public TextView appointText;

        public CurriculumViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_curriculum_logo);
            coachText = (TextView) itemView.findViewById(R.id.tv_club_coach);
            courseNameText = (TextView) itemView.findViewById(R.id.tv_club_curriculum_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_curriculum_time);
            joinProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_club_personnumber);
            appointText = (TextView) itemView.findViewById(R.id.tv_club_curriculum_yuyue);

            // Row taps and booking-button taps go to different listeners. The button is a
            // clickable child with its own handler, so a tap on it reaches appointListener and not
            // the row listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            appointText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appointListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
