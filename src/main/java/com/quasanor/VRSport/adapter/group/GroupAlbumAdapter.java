/*
 * Shows a list of photo paths as item_group_album tiles, each loaded through the activity from a
 * fixed prefix plus the path. getItemViewType sorts positions into three view types by position
 * modulo 3. createHolder then builds a holder subclass for each type, and that subclass sets the
 * image's horizontal margins once, when the holder is made. A tap on a tile goes to the item
 * listener and a tap on its delete icon goes to the delete listener, each with the adapter
 * position. Whether delete icons show depends on the showDelete flag, which is read at bind time.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.DensityUtil;

import java.util.List;

public class GroupAlbumAdapter extends RecyclerView.Adapter<GroupAlbumAdapter.ImageViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in createHolder.
     */
    private final byte TYPE_END = 0;
    private final byte TYPE_CENTER = 1;
    private final byte TYPE_START = 2;

    private BaseActivity activity;
    private List<String> photoUrls;
    /**
     * Read only in bindHolder, so a change appears only on tiles bound after it.
     */
    private boolean showDelete;

    /**
     * Both are read at click time; while one is null, its taps are ignored.
     */
    private OnItemClickListener itemClickListener, deleteClickListener;

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        private ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
            deleteView = itemView.findViewById(R.id.img_delete);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

            // The delete icon has its own listener, so its taps reach deleteClickListener instead
            // of the tile's item listener.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deleteClickListener != null){
                        deleteClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Margins are set only in the constructor. That is enough because RecyclerView reuses a holder
     * only for rows of the same view type.
     */
    private class EndViewHolder extends ImageViewHolder {
        private EndViewHolder(View itemView) {
            super(itemView);
            // The cast needs the image to sit directly in a ConstraintLayout in item_group_album;
            // any other parent would throw ClassCastException here.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
            params.setMarginEnd(DensityUtil.dpToPx(activity, 2));
            imageView.setLayoutParams(params);
        }
    }

    private class CenterViewHolder extends ImageViewHolder{
        private CenterViewHolder(View itemView) {
            super(itemView);
            // The middle tile of each group of three gets 1 dp on both sides, while the outer
            // tiles get 2 dp only on their outer edge.
            int margin = DensityUtil.dpToPx(activity, 1);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
            params.setMarginStart(margin);
            params.setMarginEnd(margin);
            imageView.setLayoutParams(params);
        }
    }

    private class StartViewHolder extends ImageViewHolder{
        private StartViewHolder(View itemView) {
            super(itemView);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageView.getLayoutParams();
            params.setMarginStart(DensityUtil.dpToPx(activity, 2));
            imageView.setLayoutParams(params);
        }
    }

    public GroupAlbumAdapter(BaseActivity activity, List<String> photoUrls){
        this.photoUrls = photoUrls;
        this.activity = activity;
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_album, parent, false);
        ImageViewHolder holder = null;
        switch (viewType){
            case TYPE_END:
                holder = new EndViewHolder(view);
                break;
            case TYPE_CENTER:
                holder = new CenterViewHolder(view);
                break;
            // TYPE_START and any unexpected type fall through to StartViewHolder, so holder is
            // never returned as null.
            default:
                holder = new StartViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDeleteClickListener(OnItemClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public void bindHolder(ImageViewHolder holder, int position){
        String photoUrl = "http://www.imagehost.example/vrbicycle" + photoUrls.get(position);
        activity.loadImage(photoUrl, holder.imageView);
        // GONE removes the icon from the layout rather than only hiding it.
        holder.deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3, 6 give TYPE_END, 1, 4, 7 give TYPE_CENTER and 2, 5, 8 give TYPE_START;
        // for example, position 7 gives 7 % 3 = 1, a center tile.
        switch (position % 3){
            case 0:
                return TYPE_END;
            case 1:
                return TYPE_CENTER;
            default:
                return TYPE_START;
        }
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
