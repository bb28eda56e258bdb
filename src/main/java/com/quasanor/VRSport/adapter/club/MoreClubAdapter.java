/*
 * Binds a list of clubs to rows of one layout showing name, summary, distance, member count,
 * location and logo. Row taps go to one listener with the tapped view and adapter position. The
 * click handler reads that listener at tap time, so it must be set before any row is tapped.
 */
package com.quasanor.VRSport.adapter.club;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class MoreClubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<ClubInfo> clubs;
    private int screenWidth;
    private OnItemClickListener onItemClickListener;

    public MoreClubAdapter(BaseActivity a, List<ClubInfo> c) {
        this.activity = a;
        this.clubs = c;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return clubs != null ? clubs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Because the holder is non-recyclable, RecyclerView does not reuse this view for other
        // positions and creates fresh holders as needed.
        viewHolder.setIsRecyclable(false);

        // getItemCount already returns 0 for a null list, so this return only guards against a
        // direct call.
        if(clubs == null || clubs.size() == 0){
            return;
        }
        ClubInfo info = clubs.get(position);
        ClubHolder holder = (ClubHolder) viewHolder;
        holder.clubName.setText(info.getClubName());
        holder.clubIntroduction.setText(info.getClubSummary());
        // Distance gets a "km" suffix, so 3.2 shows as "3.2km". The member count is followed by
        // the localized person string.
        holder.clubDistance.setText(info.getDistance() + "km");
        holder.personNumber.setText(info.getClubNum() + activity.getString(R.string.person));
        holder.clubLocation.setText(info.getClubLocation());
        // The logo path is appended to a fixed base URL and loaded into clubImage through the
        // activity.
        activity.loadImage("http://www.sportapp.example/vrbicycle" + info.getClubLogo(),holder.clubImage);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_club,
                parent, false);
        return new ClubHolder(view);
    }
    /**
     * Looks up each row view once and forwards row taps to the adapter's listener.
     */
    private  class ClubHolder extends RecyclerView.ViewHolder {
        private ImageView clubImage;
        private TextView clubName,clubIntroduction,clubDistance,personNumber,clubLocation;

        public ClubHolder(View iconView) {
            super(iconView);
            clubImage = (ImageView) iconView.findViewById(R.id.iv_club_item);
            clubName = (TextView)iconView.findViewById(R.id.tv_club_name);
            clubIntroduction = (TextView)iconView.findViewById(R.id.tv_club_introduction);
            clubDistance = (TextView)iconView.findViewById(R.id.tv_club_distance);
            personNumber = (TextView)iconView.findViewById(R.id.tv_club_person_number);
            clubLocation = (TextView)iconView.findViewById(R.id.tv_club_location);

            iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is called directly here, so setOnItemClickListener must have
                    // been called before any tap.
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
