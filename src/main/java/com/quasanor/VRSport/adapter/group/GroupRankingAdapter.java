/*
 * Shows a group leaderboard where the first three rankings share one podium header row and each
 * later ranking gets its own numbered row. getItemCount, getItemViewType and onBindViewHolder all
 * rely on one mapping: adapter position 0 is the header (view type 0), and a position p of 1 or
 * more shows rankings[p + 2]. Each entry shows either distance in km or a step count, chosen by
 * the shared stepMode flag, and step counts above 10000 switch to a scaled value with a larger
 * unit. The rankings list is held by reference, so the caller must notify the adapter after
 * changing it or the mode.
 */
package com.quasanor.VRSport.adapter.group;

import android.graphics.Color;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.RankingInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;
import java.util.Locale;

public class GroupRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private List<RankingInfo> rankings;
    /**
     * False by default, so rows show totalKm until setStepMode(true) is called.
     */
    private boolean stepMode;

    public GroupRankingAdapter(BaseActivity activity, List<RankingInfo> rankings) {
        this.activity = activity;
        this.rankings = rankings;
    }

    /**
     * One header row covers up to three rankings, and each ranking after the third adds one row: 0
     * rankings give 0 rows, 1 to 3 give 1 row, and 5 rankings give 1 + 2 = 3 rows.
     */
    @Override
    public int getItemCount() {
        if (rankings.size() == 0) return 0;
        if (rankings.size() < 4) return 1;
        else return rankings.size() - 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String unit;

        if (position == 0) {
            RankingHeadHolder rankingHeadHolder = (RankingHeadHolder) holder;
            // Number of podium places to fill, capped at 3; the header is only bound when the list
            // is non-empty, since getItemCount returns 0 otherwise, so in practice this is 1 to 3.
            int Max = rankings.size() > 3 ? 3 : rankings.size();
            // hide the podium places that have no ranking
            switch (Max){
                // The cases fall through, so Max 1 hides places 2 and 3, Max 2 hides only place 3,
                // and Max 3 hides none.
                case 0:
                    rankingHeadHolder.group1.setVisibility(View.GONE);
                case 1:
                    rankingHeadHolder.group2.setVisibility(View.GONE);
                case 2:
                    rankingHeadHolder.group3.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // This switch also falls through, from the highest filled place down to place 1: Max 3
            // fills places 3, 2 and 1 from rankings 2, 1 and 0.
            switch (Max){
                case 3:
                    RankingInfo rankingInfo3 = rankings.get(2);
                    // Setting VISIBLE again undoes a GONE left by an earlier bind that had fewer
                    // rankings.
                    rankingHeadHolder.group3.setVisibility(View.VISIBLE);
                    rankingHeadHolder.nickname3.setText(rankingInfo3.getUserNickName());
                    activity.loadImage("http://www.app-server.example/vrbicycle" + rankingInfo3.getUserLogo(), rankingHeadHolder.headImage3);
                    if (stepMode) {
                        // Counts above 10000 are divided by 10000 and shown to two decimals with
                        // the big unit, so 23456 becomes 2.35, while exactly 10000 stays 10000
                        // with the plain unit. The default locale may use a comma as the decimal
                        // mark.
                        if (rankingInfo3.getStepCount() > 10000) {
                            rankingHeadHolder.stepCount3.setText(String.format(Locale.getDefault(), "%.2f", (float) rankingInfo3.getStepCount() / 10000));
                            rankingHeadHolder.stepUnit3.setText(activity.getString(R.string.step_unit_big));
                        } else {
                            rankingHeadHolder.stepCount3.setText(String.valueOf(rankingInfo3.getStepCount()));
                            rankingHeadHolder.stepUnit3.setText(activity.getString(R.string.step_unit));
                        }
                    } else {
                        rankingHeadHolder.stepCount3.setText(String.valueOf(rankingInfo3.getTotalKm()));
                        rankingHeadHolder.stepUnit3.setText(activity.getString(R.string.km_en));
                    }
                case 2:
                    RankingInfo rankingInfo2 = rankings.get(1);
                    rankingHeadHolder.group2.setVisibility(View.VISIBLE);
                    rankingHeadHolder.nickname2.setText(rankingInfo2.getUserNickName());
                    activity.loadImage("http://www.app-server.example/vrbicycle" + rankingInfo2.getUserLogo(), rankingHeadHolder.headImage2);
                    if (stepMode) {
                        if (rankingInfo2.getStepCount() > 10000) {
                            rankingHeadHolder.stepCount2.setText(String.format(Locale.getDefault(), "%.2f", (float) rankingInfo2.getStepCount() / 10000));
                            rankingHeadHolder.stepUnit2.setText(activity.getString(R.string.step_unit_big));
                        } else {
                            rankingHeadHolder.stepCount2.setText(String.valueOf(rankingInfo2.getStepCount()));
                            rankingHeadHolder.stepUnit2.setText(activity.getString(R.string.step_unit));
                        }
                    } else {
                        rankingHeadHolder.stepCount2.setText(String.valueOf(rankingInfo2.getTotalKm()));
                        rankingHeadHolder.stepUnit2.setText(activity.getString(R.string.km_en));
                    }
                case 1:
                    RankingInfo rankingInfo1 = rankings.get(0);
                    rankingHeadHolder.group1.setVisibility(View.VISIBLE);
                    rankingHeadHolder.nickname1.setText(rankingInfo1.getUserNickName());
                    activity.loadImage("http://www.app-server.example/vrbicycle" + rankingInfo1.getUserLogo(), rankingHeadHolder.headImage1);
                    // Place 1 tests the mode in the opposite order from places 2 and 3, but it
                    // yields the same text and units.
                    if (!stepMode) {
                        rankingHeadHolder.stepCount1.setText(String.valueOf(rankingInfo1.getTotalKm()));
                        rankingHeadHolder.stepUnit1.setText(activity.getString(R.string.km_en));
                    } else {
                        if (rankingInfo1.getStepCount() > 10000) {
                            rankingHeadHolder.stepCount1.setText(String.format(Locale.getDefault(), "%.2f", (float) rankingInfo1.getStepCount() / 10000));
                            rankingHeadHolder.stepUnit1.setText(activity.getString(R.string.step_unit_big));
                        } else {
                            rankingHeadHolder.stepCount1.setText(String.valueOf(rankingInfo1.getStepCount()));
                            rankingHeadHolder.stepUnit1.setText(activity.getString(R.string.step_unit));
                        }
                    }
                default:
                    break;
            }
        } else {
            RankingItemHolder rankingItemHolder = (RankingItemHolder) holder;
            // Row positions start at 1, right after the header, and the first three rankings live
            // in the header, so position p maps to list index p + 2; for example, position 1 shows
            // index 3 and is labelled rank 4.
            int index = position + 2;
            RankingInfo ranking = rankings.get(index);
            rankingItemHolder.rankingView.setText(String.valueOf(index + 1));
            rankingItemHolder.nicknameView.setText(ranking.getUserNickName());
            activity.loadImage("http://www.app-server.example/vrbicycle" + ranking.getUserLogo(), rankingItemHolder.headImage);

            // Same unit rule as the podium: km when not in step mode, raw steps up to 10000, and
            // otherwise steps divided by 10000 with the big unit.
            if (!stepMode) {
                rankingItemHolder.stepCountView.setText(String.valueOf(ranking.getTotalKm()));
                unit = activity.getString(R.string.km_en);
            } else if (ranking.getStepCount() <= 10000) {
                rankingItemHolder.stepCountView.setText(String.valueOf(ranking.getStepCount()));
                unit = activity.getString(R.string.step_unit);
            }else {
                rankingItemHolder.stepCountView.setText(String.format(Locale.getDefault(), "%.2f", (float) ranking.getStepCount() / 10000));
                unit = activity.getString(R.string.step_unit_big);
            }
            rankingItemHolder.stepUnitView .setText(unit);
        }
    }

    /**
     * Only stores the flag; rows already on screen keep their old values until the adapter is
     * notified and rebinds them.
     */
    public void setStepMode(boolean stepMode) {
        this.stepMode = stepMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the podium header and 1 is a ranking row; onCreateViewHolder inflates by these
        // values, and onBindViewHolder casts the holder by position using the same rule.
        return position == 0 ? 0 : 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_group_ranking_head, parent, false);
            return new RankingHeadHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_ranking, parent, false);
            return new RankingItemHolder(view);
        }
    }

    /**
     * Holds the views of the three podium places; each ConstraintLayout Group toggles the
     * visibility of all views of its place together.
     */
    private class RankingHeadHolder extends RecyclerView.ViewHolder {

        Group group1;
        Group group2;
        Group group3;
        ImageView headImage1;
        ImageView headImage2;
        ImageView headImage3;
        TextView nickname1;
        TextView nickname2;
        TextView nickname3;
        TextView stepCount1;
        TextView stepCount2;
        TextView stepCount3;
        TextView stepUnit1;
        TextView stepUnit2;
        TextView stepUnit3;


        private RankingHeadHolder(View itemView) {
            super(itemView);
            group1 = itemView.findViewById(R.id.group_ranking1);
            group2 = itemView.findViewById(R.id.group_ranking2);
            group3 = itemView.findViewById(R.id.group_ranking3);
            headImage1 = itemView.findViewById(R.id.img_head_view1);
            headImage2 = itemView.findViewById(R.id.img_head_view2);
            headImage3 = itemView.findViewById(R.id.img_head_view3);
            nickname1 = itemView.findViewById(R.id.tv_nickname1);
            nickname2 = itemView.findViewById(R.id.tv_nickname2);
            nickname3 = itemView.findViewById(R.id.tv_nickname3);
            stepCount1 = itemView.findViewById(R.id.tv_ranking_step1);
            stepCount2 = itemView.findViewById(R.id.tv_ranking_step2);
            stepCount3 = itemView.findViewById(R.id.tv_ranking_step3);
            stepUnit1 = itemView.findViewById(R.id.tv_ranking_step_unit1);
            stepUnit2 = itemView.findViewById(R.id.tv_ranking_step_unit2);
            stepUnit3 = itemView.findViewById(R.id.tv_ranking_step_unit3);
        }
    }

    private class RankingItemHolder extends RecyclerView.ViewHolder {

        private ImageView headImage;
        private TextView stepCountView;
        private TextView stepUnitView;
        private TextView nicknameView;
        private TextView rankingView;

        private RankingItemHolder(View itemView) {
            super(itemView);
            // Rows reuse the shared ranking layout but are forced to a white background with the
            // divider hidden; INVISIBLE keeps the divider's space in the layout.
            itemView.setBackgroundColor(Color.WHITE);
            itemView.findViewById(R.id.view_line).setVisibility(View.INVISIBLE);

            headImage = itemView.findViewById(R.id.img_head);
            rankingView = itemView.findViewById(R.id.tv_ranking);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            stepCountView = itemView.findViewById(R.id.tv_step_count);
            stepUnitView = itemView.findViewById(R.id.tv_step_unit);
        }
    }
}
