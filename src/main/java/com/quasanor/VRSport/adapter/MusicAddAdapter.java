/*
 * Shows music entries as a multi-select checkbox list. Each item's enabled flag is its checked
 * state: a tap flips the flag, adds or removes the item in checkedMusic, and redraws the row.
 * Binding draws the checkbox from that flag. checkedMusic therefore mirrors the flags for items
 * tapped through this adapter.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.RankedItem;

import java.util.ArrayList;
import java.util.List;

public class MusicAddAdapter extends RecyclerView.Adapter<MusicAddAdapter.CheckViewHolder> {
    private List<RankedItem> musicList;
    /**
     * Collects items in the order they were checked; getCheckedMusic hands out this same list, not
     * a copy.
     */
    private List<RankedItem> checkedMusic = new ArrayList<>();

    public MusicAddAdapter(List<RankedItem> musicList) {
        this.musicList = musicList;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_music_check_box, viewGroup, false);
        return new CheckViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CheckViewHolder holder, int i) {
        // The checkbox look is read from the item itself, so it survives row recycling.
        if (musicList.get(i).isEnabled()) {
            holder.checkView.setImageResource(R.drawable.check_box_check);
        } else {
            holder.checkView.setImageResource(R.drawable.check_box_no_check);
        }

        holder.nameView.setText(musicList.get(i).getName());
    }

    public List<RankedItem> getCheckedMusic() {
        return checkedMusic;
    }

    /**
     * Only empties the list; the items' enabled flags stay set, so those rows still draw as
     * checked.
     */
    public void clearChecked() {
        checkedMusic.clear();
    }

    class CheckViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkView;
        private TextView nameView;

        private CheckViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.img_check_box);
            nameView = itemView.findViewById(R.id.tv_music_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RankedItem clickedItem = musicList.get(getAdapterPosition());
                    if (clickedItem.isEnabled()) {
                        clickedItem.setEnabled(false);
                        // Uses the list's equals-based remove(Object), which takes out the first
                        // matching entry.
                        checkedMusic.remove(clickedItem);
                    } else {
                        clickedItem.setEnabled(true);
                        checkedMusic.add(clickedItem);
                    }
                    MusicAddAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
