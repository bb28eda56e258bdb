/*
 * Shows a club's photo album as a RecyclerView of images loaded from relative paths, each given
 * the server prefix. Clicking a photo opens CheckImgFragment with the clicked index and the full
 * list of prefixed URLs, so the viewer starts at the tapped photo and can reach the others.
 */
package com.quasanor.VRSport.adapter.club;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;

public class ClubAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private int screenWidth;
    private ArrayList<String> urls;

    public ClubAlbumAdapter(BaseActivity activity,ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return urls != null ? urls.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_club_album, parent,false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wViewHolder, int position) {
        AlbumViewHolder holder = (AlbumViewHolder)wViewHolder;
        if(urls != null)
            activity.loadImage("http://www.sport-host.example/vrbicycle" + urls.get(position),holder.albumImage);
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView albumImage ;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView)itemView.findViewById(R.id.iv_item_album);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the prefixed list from urls on every click, so it reflects the
                    // list's current contents.
                    ArrayList<String> list = new ArrayList<>();
                    for(String item: urls){
                        list.add("http://www.sport-host.example/vrbicycle" + item);
                    }
                    Bundle data = new Bundle();
                    // The index is the adapter position at click time, so tapping the third photo
                    // sends 2.
                    data.putInt("index",getAdapterPosition());
                    data.putStringArrayList("urlList",list);
                    activity.startFragmentWithArgs(CheckImgFragment.class,data);
                }
            });
        }
    }
}
