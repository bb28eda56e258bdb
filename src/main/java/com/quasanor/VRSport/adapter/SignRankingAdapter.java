/*
 * Binds a list of SignlistInfo entries to ranking rows inflated from item_ranking_find.
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to createHolder and
 * bindHolder. bindHolder fills one row from the entry at its position: a medal image for the first
 * three positions and the numeric rank for the rest, then the sign-type label, total, sex icon,
 * avatar and nickname. The activity supplies resources, strings and image loading.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.SignlistInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class SignRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller's list rather than a copy, so changes to it show only after the owner
     * notifies the adapter.
     */
    private List<SignlistInfo> signList;
    private BaseActivity activity;

    public SignRankingAdapter(BaseActivity activity, List<SignlistInfo> signList) {
        this.activity = activity;
        this.signList = signList;
    }


    @Override
    public int getItemCount() {
        return signList.size();
    }


    class RankingViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView rankBadge;
        private ImageView sexIcon;
        private TextView nicknameView;
        private TextView rankNumberView;
        private TextView typeNameView;
        private TextView distanceView;
        private TextView dayView;

        private RankingViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_head_view);
            rankBadge = itemView.findViewById(R.id.iv_ranking);
            sexIcon = itemView.findViewById(R.id.iv_sex);
            nicknameView = itemView.findViewById(R.id.tv_name);
            typeNameView = itemView.findViewById(R.id.tv_type_name);
            distanceView = itemView.findViewById(R.id.tv_total_distance);
            rankNumberView = itemView.findViewById(R.id.tv_ranking_number);
            dayView = itemView.findViewById(R.id.tv_day);
        }
    }


    /**
     * Every row uses the same layout and holder, so viewType is ignored, and the cast in
     * onBindViewHolder always matches.
     */
    public RankingViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_find, parent, false);
        return new RankingViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RankingViewHolder) holder, position);
    }


    public void bindHolder(RankingViewHolder holder, int position) {
        // Returning early leaves a recycled row showing whatever it was last bound with.
        if (signList == null || signList.size() <= 0) return;

        SignlistInfo sign = signList.get(position);
        if (sign == null) return;
        // The medal is picked by list position, not by getRank, so the first three entries get
        // medals whatever rank value they carry.
        if (position < 3) {
            //前3名
            holder.rankNumberView.setVisibility(View.GONE);
            holder.rankBadge.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    holder.rankBadge.setBackground(activity.getResources().getDrawable(R.drawable.ranking1));

                    break;
                case 1:
                    holder.rankBadge.setBackground(activity.getResources().getDrawable(R.drawable.ranking2));
                    break;
                case 2:
                    holder.rankBadge.setBackground(activity.getResources().getDrawable(R.drawable.ranking3));
                    break;
            }
        } else {
            // Both views are toggled in each branch because holders are recycled; otherwise a row
            // that once showed a medal could keep it when reused for position 3 or later.
            holder.rankNumberView.setVisibility(View.VISIBLE);
            holder.rankBadge.setVisibility(View.GONE);
            // Appending an empty string hands setText text; if getRank returns an int, a bare
            // value would be read as a string resource id.
            holder.rankNumberView.setText(sign.getRank() + "");
        }
        //设置名称类型
        holder.typeNameView.setText("      " + activity.getString(R.string.sign));
        holder.dayView.setVisibility(View.VISIBLE);
        holder.distanceView.setVisibility(View.VISIBLE);
        holder.distanceView.setText(sign.getTotal()+"");

        // Only "1" and "2" set a sex icon. Any other value clears it.
        if(sign.getUserSex().equals("1")){
            holder.sexIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking_tag_male));
        }else if (sign.getUserSex().equals("2")){
            holder.sexIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking_tag_female));
        }else {
            holder.sexIcon.setBackground(null);
        }
        // The avatar address is a fixed base prefix joined directly to the logo path, with no
        // separator added, so any separator has to come from getUserLogo.
        activity.loadImage("http://www.app.example/vrbicycle" + sign.getUserLogo(), holder.avatarView);

        holder.nicknameView.setText(sign.getUserNickname());
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


}
