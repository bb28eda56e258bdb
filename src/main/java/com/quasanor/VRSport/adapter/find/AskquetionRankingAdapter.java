/*
 * Binds a ranking list from the question game into rows showing rank, total, growth gain, sex tag,
 * avatar and nickname. onCreateViewHolder and onBindViewHolder delegate to the public createHolder
 * and bindRanking, which work with the concrete RankingHolder type. Positions 0 to 2 show a
 * per-position ranking drawable instead of a number, and later positions show the rank value from
 * the data.
 */
package com.quasanor.VRSport.adapter.find;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.find.AskInfoRankingInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class AskquetionRankingAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private List<AskInfoRankingInfo> rankings;

    public AskquetionRankingAdapter(BaseActivity activity, List<AskInfoRankingInfo> rankings) {
        this.activity = activity;
        this.rankings = rankings;
    }

    @Override
    public int getItemCount() {

        // The list is read directly, so the constructor must be given a non-null list.
        return rankings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RankingHolder createHolder(ViewGroup parent, int viewType) {
        View rowView;

        RankingHolder holder = null;

        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_find,
        parent, false);

        holder = new RankingHolder(rowView);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRanking((RankingHolder) viewHolder, position);
    }

    public void bindRanking(RankingHolder holder, int position) {


        // Skips binding when the list is null or empty. Null entries leave the row as inflated.
        if (rankings != null && rankings.size() > 0) {
            AskInfoRankingInfo ranking = rankings.get(position);
            if (ranking != null) {

                // The drawable for the top three follows the list position, not ranking.getRank(),
                // so the icon matches the number only when the list is already in rank order.
                if(position < 3){
                    holder.rankNumberText.setVisibility(View.GONE);
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    switch (position){
                        case 0:
                            holder.rankIcon.setBackground(activity.getResources().getDrawable(
                                    R.drawable.ranking1));
                            break;
                        case 1:
                            holder.rankIcon.setBackground(activity.getResources().getDrawable(
                                    R.drawable.ranking2));
                            break;
                        case 2:
                            holder.rankIcon.setBackground(activity.getResources().getDrawable(
                                    R.drawable.ranking3));
                            break;
                    }
                }else {
                    // Both views have their visibility set on every bind, so a holder reused from
                    // a top-three row shows the number instead of the icon.
                    holder.rankNumberText.setVisibility(View.VISIBLE);
                    holder.rankIcon.setVisibility(View.GONE);
                    // Concatenating with an empty string produces a CharSequence, so setText shows
                    // the rank as text whatever its numeric type.
                    holder.rankNumberText.setText(ranking.getRank() + "");
                }
                // typeNameText shows the total followed by the question string. totalDistanceText
                // is reused for the growth gain, so an income total of 12 shows as the growth
                // label followed by ": +12".
                holder.typeNameText.setText(ranking.getTotal() + activity.getString(R.string.question));
                holder.totalDistanceText.setVisibility(View.VISIBLE);
                holder.totalDistanceText.setText(activity.getString(R.string.growth) + ": +" + ranking.getIncomeTotal());


                // userSex is a string code, "1" or "2". Any other value clears sexIcon.
                if (ranking.getUserSex().equals("1")) {
                    holder.sexIcon.setBackground(activity.getResources().getDrawable(
                            R.drawable.ranking_tag_male));
                } else if (ranking.getUserSex().equals("2")) {
                    holder.sexIcon.setBackground(activity.getResources().getDrawable(
                            R.drawable.ranking_tag_female));
                } else {
                    // Clearing the background stops a reused holder from keeping the previous
                    // row's sex tag.
                    holder.sexIcon.setBackground(null);
                }


                // The avatar path is appended to a fixed base URL and loaded into headImage
                // through the activity.
                activity.loadImage("http://www.sportapp.example/vrbicycle" + ranking.getUserLogo(),

                        holder.headImage);

                holder.nameText.setText(ranking.getUserNickname());
            }
        }

    }

    /**
     * Looks up each row view once. This holder sets no click handlers, so rows in this list do not
     * respond to taps.
     */
    class RankingHolder extends RecyclerView.ViewHolder {
        private ImageView headImage, rankIcon, sexIcon;
        private TextView nameText, typeNameText, totalDistanceText, rankNumberText;



        private RankingHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.img_head_view);
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_ranking);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_sex);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            typeNameText = (TextView) itemView.findViewById(R.id.tv_type_name);
            totalDistanceText = (TextView) itemView.findViewById(R.id.tv_total_distance);
            rankNumberText = (TextView) itemView.findViewById(R.id.tv_ranking_number);

        }

    }
}
