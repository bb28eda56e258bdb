/*
 * Shows the discover-page ranking rows, each with a rank marker, the user's avatar, name and sex
 * tag, plus one statistic chosen by sortType. onCreateViewHolder and onBindViewHolder delegate to
 * createRankingHolder and bindRankingHolder, which inflate the row layout and fill it from the
 * FindRankingInfo at the same index. sortType is shared state that only setSortType changes and
 * that every bind reads, so it should be set before the list is shown. A new value only appears in
 * rows bound after the change.
 */
package com.quasanor.VRSport.adapter.find;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.find.FindRankingInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * Adapter for the rankings list of the discover page.
 */

public class FindRankingAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private List<FindRankingInfo> rankings;
    /**
     * Picks the statistic: 1 distance, 2 calories, 3 riding time; the default 0 matches no branch
     * and leaves the type and value texts as inflated.
     */
    private int sortType;

    public FindRankingAdapter(BaseActivity activity, List<FindRankingInfo> rankings) {
        this.activity = activity;
        this.rankings = rankings;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return rankings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankingHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankingHolder((FindRankingViewHolder) holder, position);
    }

    public FindRankingViewHolder createRankingHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_find, parent, false);
        return new FindRankingViewHolder(v);
    }

    public void bindRankingHolder(FindRankingViewHolder holder, int position) {
        if (rankings != null && rankings.size() > 0) {
            FindRankingInfo r = rankings.get(position);
            if (r != null) {
                // The first three positions get a medal drawable instead of the number text. Later
                // rows show the row number from the data, not the adapter position: position 5
                // shows whatever getRowNum() returns for that entry.
                if (position < 3) {
                    // Both views are set on every bind, so a holder recycled between a top-three
                    // row and a later row never shows both markers.
                    holder.rankText.setVisibility(View.GONE);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    switch (position) {
                        case 0:
                            holder.rankingIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking1));
                            break;

                        case 1:
                            holder.rankingIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking2));
                            break;

                        case 2:
                            holder.rankingIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking3));
                            break;
                        default:break;
                    }
                } else {
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.rankingIcon.setVisibility(View.GONE);
                    // Appending an empty string turns the number into display text.
                    holder.rankText.setText(r.getRowNum() + "");
                }
                // 1:骑行累计公里数     2:骑行累计热量数     3:骑行累计时长
                if (sortType == 1) {
                    holder.distanceText.setVisibility(View.VISIBLE);
                    holder.typeText.setText(activity.getString(R.string.mileage));
                    holder.distanceText.setText(r.getTotalKm() + "km");
                } else if (sortType == 2) {
                    holder.distanceText.setVisibility(View.VISIBLE);
                    holder.typeText.setText(activity.getString(R.string.calorie));
                    holder.distanceText.setText(r.getTotalCal() + activity.getString(R.string.consume));
                } else if (sortType == 3) {
                    holder.distanceText.setVisibility(View.VISIBLE);
                    holder.typeText.setText(activity.getString(R.string.time));
                    holder.distanceText.setText(r.getTotalTime() + "");
                    long mTime = r.getTotalTime();
                    // The total time is multiplied by 1000 before formatting, so it is read as
                    // seconds. For example, 90 becomes 90000 ms for DateUtil2.formatDuration, and
                    // the result replaces the raw number written just above.
                    holder.distanceText.setText(DateUtil2.formatDuration(mTime * 1000));
                }
                // 1:男 2:女
                if (r.getUserSex().equals("1")) {
                    holder.sexIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking_tag_male));
                } else if (r.getUserSex().equals("2")) {
                    holder.sexIcon.setBackground(activity.getResources().getDrawable(R.drawable.ranking_tag_female));
                } else {
                    holder.sexIcon.setBackground(null);
                }
                // The logo path is appended to a fixed server prefix and loaded by the activity
                // into the avatar.
                activity.loadImage("http://www.sportapp.example/vrbicycle" + r.getUserLogo(), holder.headImage);
                holder.nameText.setText(r.getUserName());
            }
        }
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Holds the row's views, looked up once at creation so that binding doesn't search the layout
     * again.
     */
    class FindRankingViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImage, rankingIcon, sexIcon;
        private TextView nameText, distanceText, rankText, typeText;

        private FindRankingViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.img_head_view);
            rankingIcon = (ImageView) itemView.findViewById(R.id.iv_ranking);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            distanceText = (TextView) itemView.findViewById(R.id.tv_total_distance);
            rankText = (TextView) itemView.findViewById(R.id.tv_ranking_number);
            typeText = (TextView) itemView.findViewById(R.id.tv_type_name);
        }
    }
}
