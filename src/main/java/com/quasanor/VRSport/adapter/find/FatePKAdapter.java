/*
 * Fills a fixed grid of nine cells with user avatars and nicknames from the list given at
 * construction, and forwards cell clicks to a listener. onCreateViewHolder inflates one cell
 * layout per holder, and each holder looks up its image and text views once. onBindViewHolder then
 * writes the user at the same index into those views. setOnItemClickListener has to be called
 * before any cell is tapped, because the holder calls the listener directly.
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
import com.quasanor.VRSport.httpbean.UserInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * Adapter for the grid of users offered for a fate PK.
 */

public class FatePKAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private List<UserInfo> users;
    private int screenWidth;
    private OnItemClickListener listener;

    public FatePKAdapter(BaseActivity activity, List<UserInfo> users) {
        this.activity = activity;
        this.users = users;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    // The grid always has nine slots
    @Override
    public int getItemCount() {
        return 9;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FatePKViewHolder h = (FatePKViewHolder) holder;
        // Cells at or past users.size(), or holding a null user, are not written to; with three
        // users, for example, cells 3 to 8 get no data.
        if (users != null && position < users.size()) {
            UserInfo u = users.get(position);
            if (u != null) {
                // The logo field is a relative path that is appended to a fixed server prefix
                // before the activity loads it into the avatar view.
                activity.loadImage("http://www.sportapp.example/vrbicycle" + u.getUserLogo(), h.headImage);
                h.nicknameText.setText(u.getUserNickName());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets any holder be recycled into any cell.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fate_pk, parent, false);
        return new FatePKViewHolder(v);
    }

    private class FatePKViewHolder extends RecyclerView.ViewHolder {

        private ImageView headImage;
        private TextView nicknameText;

        public FatePKViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.img_headview);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() gives the cell's index at the moment of the click, not
                    // the index it was first bound with.
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
