/*
 * Lists the participants of a course. Each row shows a user's name, age and head image, plus a
 * gender icon with a matching background. Rows come from a UserInfo list kept by reference. Row
 * taps go to the listener set through setItemClickListener, with the adapter position read at
 * click time.
 */
package com.quasanor.VRSport.adapter.club;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 课程详情
 */

public class ClubCurrlumDetialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private BaseActivity activity;
    private int screenWidth;
    /**
     * Shared with the caller. getItemCount calls size on it with no null check, so a list has to
     * be supplied.
     */
    private List<UserInfo> userList;
    private OnItemClickListener itemClickListener;

    public ClubCurrlumDetialAdapter(BaseActivity activity, List<UserInfo> userList) {
        this.activity = activity;
        this.userList = userList;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_activity_detial_part, parent, false);
        RecyclerView.ViewHolder appViewHolder = new CurrlumDetialViewHolder(view);
        return appViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CurrlumDetialViewHolder currlumDetialViewHolder = (CurrlumDetialViewHolder) holder;
        UserInfo info = userList.get(position);
        if (info != null) {
            currlumDetialViewHolder.nameText.setText(info.getUserName());
            // A sex value of "1" selects the male icon and background; any other value, empty
            // included, selects the female ones. equals is called on the value itself, so a null
            // sex throws NullPointerException.
            if (info.getUserSex().equals("1")) {
                currlumDetialViewHolder.sexIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_male));
                currlumDetialViewHolder.sexLayout.setBackground(activity.getResources().getDrawable(R.drawable.shape_personal_male_bg));
            } else {
                currlumDetialViewHolder.sexIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_female));
                currlumDetialViewHolder.sexLayout.setBackground(activity.getResources().getDrawable(R.drawable.shape_personal_female_bg));
            }

            // The logo path is appended to the fixed server prefix and passed to the activity's
            // loadImage with the head view.
            activity.loadImage("http://www.sportserver.example/vrbicycle" + info.getUserLogo(), currlumDetialViewHolder.headImage);
            currlumDetialViewHolder.ageText.setText(info.getUserAge());
        }


    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }


    private class CurrlumDetialViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nameText;
        private TextView ageText;
        private ImageView sexIcon;
        private LinearLayout sexLayout;

        /**
         * All child views are looked up once per holder, so binding only sets values.
         */
        private CurrlumDetialViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_club_join_name);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            sexLayout = (LinearLayout) itemView.findViewById(R.id.ll_sex);
            headImage = (ImageView) itemView.findViewById(R.id.iv_acyivity_part_headview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects the row's current index
                    // after insertions or removals.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

    }
}
