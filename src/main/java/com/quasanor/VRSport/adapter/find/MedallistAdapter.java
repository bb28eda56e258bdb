/*
 * Shows a list of medals, each with its name and an image chosen by its status, and forwards row
 * clicks to a listener. onCreateViewHolder inflates the medal layout, and the holder looks up the
 * image, name and lock views. onBindViewHolder fills those views from the MedalInfo at the same
 * index. setOnItemClickListener has to be called before a row is tapped, because the holder calls
 * the listener directly.
 */
package com.quasanor.VRSport.adapter.find;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.find.MedalInfo;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;

/**
 * Adapter for the medal list.
 */

public class MedallistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private ArrayList<MedalInfo> medals;
    private OnItemClickListener listener;

    public MedallistAdapter(BaseActivity activity, ArrayList<MedalInfo> medals) {
        this.activity = activity;
        this.medals = medals;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created or bound.
        return medals != null ? medals.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MedallistViewHolder h = (MedallistViewHolder) holder;
        if (medals != null && medals.size() > 0) {
            MedalInfo medal = medals.get(position);
            // Status "2" shows the received image without the lock; "1" shows the unclaimed image
            // with the lock; "3" shows the unclaimed image without the lock. Any other status sets
            // neither view, so both keep whatever they held before this bind.
            if (medal.getMedalStatus().equals("2")) {
                h.lockIcon.setVisibility(View.GONE);
                // Image paths are relative and are appended to a fixed server prefix before
                // loading.
                activity.loadImage("http://www.sportapp.example/vrbicycle" + medal.getReceivedImg(), h.medalImage);
            } else if (medal.getMedalStatus().equals("1")) {
                h.lockIcon.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.sportapp.example/vrbicycle" + medal.getUnaccalimedImg(), h.medalImage);
            } else if (medal.getMedalStatus().equals("3")) {
                h.lockIcon.setVisibility(View.GONE);
                activity.loadImage("http://www.sportapp.example/vrbicycle" + medal.getUnaccalimedImg(), h.medalImage);
            }
            h.medalNameText.setText(medal.getMedalName());
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type, any holder can be reused for any row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal, parent, false);
        return new MedallistViewHolder(v);
    }

    private class MedallistViewHolder extends RecyclerView.ViewHolder {

        private ImageView medalImage;
        private TextView medalNameText;
        private ImageView lockIcon;

        public MedallistViewHolder(final View itemView) {
            super(itemView);
            medalImage = (ImageView) itemView.findViewById(R.id.img_medal);
            medalNameText = (TextView) itemView.findViewById(R.id.tv_medalName);
            lockIcon = (ImageView) itemView.findViewById(R.id.img_klq);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives the row view itself along with the row's current
                    // adapter position.
                    listener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
