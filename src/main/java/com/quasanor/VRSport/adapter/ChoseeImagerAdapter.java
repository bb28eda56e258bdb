/*
 * Shows chosen images, each loaded from a server path, with a delete button on every item whose
 * tap is reported to the listener with that item's adapter position.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;

/**
 * 用于选择相册的图片
 */
public class ChoseeImagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private ArrayList<String> imagePaths;
    private int screenWidth;

    private OnItemClickListener itemClickListener;

    public ChoseeImagerAdapter(BaseActivity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        // A null path list shows no items instead of failing.
        return imagePaths != null ? imagePaths.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        // Null entries are skipped, leaving the recycled image view as it was.
        if (imagePaths != null && imagePaths.get(i) != null) {
            activity.loadImage("http://www.host.example/vrbicycle" + imagePaths.get(i), holder.albumImage);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int i) {
        // A single row type is used for every item.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chosee_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumImage;
        private ImageView deleteButton;

        public ImageViewHolder(final View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.iv_album);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            // Only the delete button reports taps, and the listener must be set before then, since
            // it is called without a null check.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
