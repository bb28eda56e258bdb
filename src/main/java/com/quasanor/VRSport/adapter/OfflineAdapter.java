/*
 * Lists offline scenes in two row kinds chosen by each scene's status. Status 2 gets a downloading
 * row with a progress bar, and any other status gets a finished row with its size and an optional
 * delete icon. getItemViewType, onCreateViewHolder and onBindViewHolder all branch on the same
 * test, so the bind-time cast matches the holder that was created. Only finished rows react to
 * taps. They report the adapter position, which equals the list index, to clickListener or, for
 * the delete icon, to deleteListener.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.SceneInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class OfflineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SceneInfo> downloadList;
    private BaseActivity activity;
    private OnItemClickListener clickListener;
    private OnItemClickListener deleteListener;
    /**
     * Starts false; affects finished rows only and takes effect when they are rebound.
     */
    private boolean showDelete;

    public OfflineAdapter(BaseActivity activity, List<SceneInfo> downloadList) {
        this.downloadList = downloadList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return downloadList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Must test the same condition as getItemViewType. When a scene's status changes, its row
        // has to be notified as changed so RecyclerView asks for the view type again and does not
        // hand this method a holder of the other kind.
        if (downloadList.get(i).getStatus() == 2) {
            DownloadingViewHolder downloadingViewHolder = (DownloadingViewHolder) holder;
            activity.loadImage(downloadList.get(i).getExplodedView(), downloadingViewHolder.imageView);
            downloadingViewHolder.nameView.setText(downloadList.get(i).getSceneName());
            downloadingViewHolder.speedView.setText(downloadList.get(i).getLocalPath());
            downloadingViewHolder.sizeView.setText(downloadList.get(i).getFormattedSize());
            // The value is read against the bar's maximum, which is 100 by default.
            downloadingViewHolder.progressBar.setProgress(downloadList.get(i).getProgress());
        } else {
            DownloadedViewHolder downloadedViewHolder = (DownloadedViewHolder) holder;
            activity.loadImage(downloadList.get(i).getExplodedView(), downloadedViewHolder.imageView);
            downloadedViewHolder.nameView.setText(downloadList.get(i).getSceneName());
            downloadedViewHolder.sizeView.setText(downloadList.get(i).getFormattedSize());
            // Visibility is set both ways because holders are recycled between rows.
            if (showDelete) {
                downloadedViewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                downloadedViewHolder.deleteView.setVisibility(View.GONE);
            }
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only stores the flag; the caller must notify the adapter for visible rows to show or hide
     * the delete icon.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getItemViewType(int position) {
        if (downloadList.get(position).getStatus() == 2) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 is the downloading layout; any other value gets the finished one.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_offline_downloading, parent, false);
            return new DownloadingViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_offline_downloaded, parent, false);
            return new DownloadedViewHolder(itemView);
        }
    }

    public void setDeleteListener(OnItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private class DownloadingViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView speedView;
        private TextView sizeView;
        private ProgressBar progressBar;

        private DownloadingViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.tv_name);
            speedView = itemView.findViewById(R.id.tv_speed);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    private class DownloadedViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView deleteView;
        private TextView nameView;
        private TextView sizeView;

        private DownloadedViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            deleteView = itemView.findViewById(R.id.img_del);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_file_size);
            // Downloading rows get no click handler, so taps on them are not reported.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are looked up at click time, so they may be set after rows exist;
                    // with none set, taps do nothing.
                    if (clickListener != null) {
                        clickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        // The delete icon has its own handler, so a tap on it reaches
                        // deleteListener with the same position a row tap would report.
                        deleteListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
