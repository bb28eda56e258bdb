/*
 * Shows a leaderboard in a RecyclerView, where each FindRankingInfo in the list becomes one row
 * with rank, user name, total kilometres and an avatar. The RecyclerView callbacks hand off to
 * createHolder and bindHolder, which inflate the row layout and fill it. The list is held by
 * reference, so its size at each getItemCount call decides the row count. Avatars load through the
 * activity's loadImage after a fixed server prefix is put in front of each path.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.find.FindRankingInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class VideoRankingAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    /**
     * Stored as the caller's own list, not a copy, so later changes to that list show up here.
     */
    private List<FindRankingInfo> rankings;

    public VideoRankingAdapter(BaseActivity activity,List<FindRankingInfo> rankings){
        this.activity = activity;
        this.rankings = rankings;
    }

    public RankingViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ranking1, parent,false);
        return new RankingViewHolder(view);
    }

    public void bindHolder(RankingViewHolder holder, int position) {
        FindRankingInfo rankingInfo = rankings.get(position);
        // Ranks are one-based, so position 0 is rank 1.
        int index = position + 1;
        // Ranks 1 to 3 show a crown image and hide the number. From rank 4 on, the crown is hidden
        // and the number is shown, so position 4 displays "5". Each branch sets the visibility of
        // both views, so a reused holder never keeps the other branch's state.
        switch(index){
            case 1:
                holder.rankingText.setVisibility(View.INVISIBLE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                holder.rankingImage.setImageResource(R.drawable.ranking_crown1);
                break;
            case 2:
                holder.rankingText.setVisibility(View.INVISIBLE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                holder.rankingImage.setImageResource(R.drawable.ranking_crown2);
                break;
            case 3:
                holder.rankingText.setVisibility(View.INVISIBLE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                holder.rankingImage.setImageResource(R.drawable.ranking_crown3);
                break;
            default:
                holder.rankingImage.setVisibility(View.INVISIBLE);
                holder.rankingText.setVisibility(View.VISIBLE);
                holder.rankingText.setText(String.valueOf(index));
                break;
        }

        holder.userNameText.setText(rankingInfo.getUserName());

        // Shows the total distance as its string form followed by km, so 12.5 becomes "12.5km".
        holder.mileageText.setText(rankingInfo.getTotalKm() + "km");

        // The user logo is a relative path, appended to the server prefix before loading.
        activity.loadImage("http://www.sport-host.example/vrbicycle" + rankingInfo.getUserLogo(),holder.headImage);
    }

    /**
     * Caches the row's views and sizes the avatar once, when the holder is created rather than on
     * each bind.
     */
    class RankingViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {

        private ImageView rankingImage;
        private ImageView headImage;
        private ImageView headStrokeImage;
        private TextView rankingText;
        private TextView userNameText;
        private TextView mileageText;

        private RankingViewHolder(final View itemView) {
            super(itemView);
            rankingImage = (ImageView) itemView.findViewById(R.id.img_ranking);
            headImage = (ImageView) itemView.findViewById(R.id.img_head);
            headStrokeImage = (ImageView)itemView.findViewById(R.id.img_head_stroke);
            rankingText = (TextView) itemView.findViewById(R.id.tv_ranking);
            userNameText = (TextView) itemView.findViewById(R.id.tv_username);
            mileageText = (TextView) itemView.findViewById(R.id.tv_mileage);

            // head image and its stroke are sized to 7% of the screen width
            int width  = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.07);
            // One LayoutParams object is given to both the head image and its stroke, so the two
            // stay the same square. On a screen 1080 pixels wide that is 75 pixels: 75.6 cut down
            // by the int cast.
            ViewGroup.LayoutParams layoutParams = headImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            headImage.setLayoutParams(layoutParams);
            headStrokeImage.setLayoutParams(layoutParams);

            // Making the row focusable lets it take focus during key or remote navigation, and the
            // holder itself receives the focus changes.
            itemView.setFocusable(true);
            itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    @Override
    public int getItemCount() {
        // One row per ranking entry. An empty list gives an empty board.
        return rankings.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wViewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RankingViewHolder instances.
        bindHolder((RankingViewHolder)wViewHolder,position);
    }

}
