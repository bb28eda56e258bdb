/*
 * Shows user logo images in a RecyclerView. Each row inflates the same album item layout and binds
 * the user at that position: a fixed server prefix is joined to the user's logo path and passed to
 * the activity's loadImage. Row taps go to the listener set through setItemClickListener, with the
 * row's adapter position read at click time, so that listener has to be set before the first tap.
 */
package com.quasanor.VRSport.adapter.club;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;

public class ClubAlbumAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private BaseActivity activity;
    private int screenWidth;
    private OnItemClickListener itemClickListener;
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show once the
     * adapter is notified; a null list gives zero rows.
     */
    private ArrayList<UserInfo> userList;

    public ClubAlbumAdapter1(BaseActivity activity, ArrayList<UserInfo> userList) {
        this.activity = activity;
        this.userList = userList;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_club_album1, parent, false);
        RecyclerView.ViewHolder appViewHolder = new AlbumViewHolder(view);
        return appViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single view type 0 is returned.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        // This guard matches getItemCount. A null list yields no rows, so the lookup only runs
        // when the list exists.
        if (userList != null) {
            activity.loadImage("http://www.sportserver.example/vrbicycle" + userList.get(position).getUserLogo(), albumViewHolder.albumImage);
        }

    }

    @Override
    public int getItemCount() {
        return userList != null ? userList.size() : 0;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumImage;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage =(ImageView)itemView.findViewById(R.id.iv_item_album);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after rows move. It can be RecyclerView.NO_POSITION (-1) while
                    // the holder is being removed.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

    }
}
