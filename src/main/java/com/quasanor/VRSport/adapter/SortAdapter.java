/*
 * Shows SceneInfo items as fixed-height cards from item_sort_info, each with a preview image,
 * scene name and traffic text. The screen height is read once in the constructor, and each holder
 * sizes its row to 23 percent of it. Clicks pass the view and the adapter position to the listener
 * set through setOnItemClickListener.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.SceneInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<SceneInfo> items;
    private OnItemClickListener itemClickListener;
    private int screenHeight;

    public SortAdapter(BaseActivity activity, List<SceneInfo> items) {
        this.activity = activity;
        this.items = items;
        // Cached here because every holder needs it while a row is being created.
        this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }


    class SortViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView countView;

        private SortViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            // The params exist because inflate was given the parent with attachToRoot false, which
            // sets params from that parent. Integer math multiplies first: a 1920-pixel-tall
            // screen gives 1920 * 23 / 100 = 441 pixels per row.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = screenHeight * 23 / 100;
            itemView.setLayoutParams(lp);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the position reflects inserts
                    // or moves made since the row was bound.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }


    public SortViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_info, parent, false);
        return new SortViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindHolder((SortViewHolder) holder, position);
    }


    public void bindHolder(SortViewHolder holder, int position) {
        // Each field comes straight from the item at position, with getDetailedViewOne used as the
        // image address.
        activity.loadImage(items.get(position).getDetailedViewOne(), holder.imageView);

        holder.nameView.setText(items.get(position).getSceneName());
        holder.countView.setText(items.get(position).getTraffic());
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
