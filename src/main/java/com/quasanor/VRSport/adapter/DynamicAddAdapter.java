/*
 * Backs a grid for composing a post: one cell per chosen image plus, while there are fewer than
 * nine, a trailing add cell. Tapping an image opens the whole list in CheckImgFragment at that
 * position, tapping its delete area reports the position to a listener, and tapping the add cell
 * calls a plain click listener. The caller owns and edits the URL list and must notify the adapter
 * after each change.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;

public class DynamicAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Prefix for the server-relative image paths
    private static final String BASE_URL = "http://www.sportapp.example/vrbicycle";

    private BaseFragment fragment;
    private ArrayList<String> imageUrls;
    private View.OnClickListener addListener;
    private OnItemClickListener deleteListener;

    public DynamicAddAdapter(BaseFragment fragment, ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add cell, only at position size when under nine images; for 3 images,
        // positions 0 to 2 are type 1 and position 3 is type 0.
        return imageUrls.size() < 9 && position == imageUrls.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new AddViewHolder(inflater.inflate(R.layout.item_dynamic_add_add, parent, false));
        } else {
            return new ImageViewHolder(inflater.inflate(R.layout.item_dynamic_add_img, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Only image cells bind data; the add cell has no per-position content.
            fragment.loadImage(BASE_URL + imageUrls.get(position), imageViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Nine images fill the grid, so the add cell is dropped; otherwise it adds one more row.
        return imageUrls.size() < 9 ? imageUrls.size() + 1 : imageUrls.size();
    }

    public void setAddClickListener(View.OnClickListener addListener) {
        this.addListener = addListener;
    }

    public void setDeleteClickListener(OnItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        private AddViewHolder(View itemView) {
            super(itemView);
            // addListener is read when the holder is built, so setAddClickListener must run before
            // the add cell is created to take effect.
            itemView.setOnClickListener(addListener);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        private ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            imageView.setOnClickListener(this);
            RelativeLayout deleteButton = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_delete:
                    if (deleteListener != null) {
                        deleteListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
                case R.id.image_view:
                    Bundle bundle = new Bundle();
                    // The add cell always comes last, so an image cell's position equals its index
                    // in imageUrls.
                    bundle.putInt("index", getAdapterPosition());
                    bundle.putBoolean("isAbsolute", false);
                    bundle.putStringArrayList("urlList", imageUrls);
                    fragment.getHostActivity().startFragmentWithArgs(CheckImgFragment.class, bundle);
                    break;
            }
        }
    }

}
