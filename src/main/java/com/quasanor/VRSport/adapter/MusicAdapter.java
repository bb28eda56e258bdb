/*
 * Lists music entries as a single-choice radio list that also marks one entry as the default.
 * Three int fields hold list indexes: selectedPosition follows row taps, and defaultPosition moves
 * to the selection only through commitDefault. removeSelected deletes the selected entry and
 * shifts the default so it keeps pointing at the same item. In edit mode the radio icons are
 * hidden and taps are ignored; editMode starts true.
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

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private List<RankedItem> musicList;
    private int defaultPosition;
    private int selectedPosition;
    private int previousPosition;
    private boolean editMode = true;

    public MusicAdapter(List<RankedItem> musicList) {
        this.musicList = musicList;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_music_radio, viewGroup, false);
        return new MusicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int i) {
        if (editMode) {
            // INVISIBLE rather than GONE keeps the icon's space, so the name does not shift when
            // edit mode is toggled.
            holder.radioView.setVisibility(View.INVISIBLE);
        } else {
            holder.radioView.setVisibility(View.VISIBLE);
            if (i == selectedPosition) {
                holder.radioView.setImageResource(R.drawable.radio_choose);
            } else {
                holder.radioView.setImageResource(R.drawable.radio_no_choose);
            }
        }

        // The default label is drawn in both modes, independent of edit mode.
        if (i == defaultPosition) {
            holder.defaultView.setVisibility(View.VISIBLE);
        } else {
            holder.defaultView.setVisibility(View.GONE);
        }

        holder.nameView.setText(musicList.get(i).getName());
    }

    /**
     * Only stores the flag; rows already on screen keep their radio look until they are rebound,
     * e.g. after notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }

    /**
     * Redraws both the old and the new default row so the label moves; nothing is redrawn when the
     * selection already is the default.
     */
    public void commitDefault() {
        if (defaultPosition != selectedPosition) {
            int previousDefault = defaultPosition;
            defaultPosition = selectedPosition;
            notifyItemChanged(previousDefault);
            notifyItemChanged(defaultPosition);
        }
    }

    /**
     * Needs selectedPosition to be a valid index of a non-empty list. Example: with default 3 and
     * selection 1, removing index 1 shifts later items down, so the default becomes 2; removing
     * the default itself resets it to 0.
     */
    public void removeSelected() {
        if (defaultPosition > selectedPosition) {
            --defaultPosition;
        } else if (defaultPosition == selectedPosition) {
            defaultPosition = 0;
        }
        musicList.remove(selectedPosition);
        notifyItemRemoved(selectedPosition);
        // Rebinds the rows from the removed index on, so their positions and the default label
        // follow the shift.
        notifyItemRangeChanged(selectedPosition, getItemCount());
        selectedPosition = 0;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Sets both indexes without redrawing any row.
     */
    public void resetSelection() {
        selectedPosition = 0;
        defaultPosition = 0;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView radioView;
        private TextView nameView;
        private TextView defaultView;

        private MusicViewHolder(View itemView) {
            super(itemView);
            radioView = itemView.findViewById(R.id.img_radio);
            nameView = itemView.findViewById(R.id.tv_music_name);
            defaultView = itemView.findViewById(R.id.tv_default);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        return;
                    }
                    // Both the old and the new row are redrawn, so only one radio shows as chosen.
                    previousPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    MusicAdapter.this.notifyItemChanged(previousPosition);
                    MusicAdapter.this.notifyItemChanged(selectedPosition);
                }
            });
        }
    }
}
