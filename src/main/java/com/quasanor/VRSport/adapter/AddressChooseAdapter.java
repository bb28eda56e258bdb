/*
 * Shows a list of map points of interest by name with one of them selected, starting with the
 * first. A row tap moves the selection and rebinds only the old and new rows, with
 * lastSelectedPosition remembering which row to clear.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.quasanor.VRSport.R;

import java.util.List;

public class AddressChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both start at 0, so the first row appears selected before any tap.
     */
    private int selectedPosition, lastSelectedPosition;
    private List<PoiInfo> poiList;

    public AddressChooseAdapter(List<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AddressViewHolder holder = (AddressViewHolder) viewHolder;
        holder.addressText.setText(poiList.get(i).name);

        // The selected row gets the darker text and a visible check mark; INVISIBLE rather than
        // GONE keeps every row the same width.
        if (i == selectedPosition) {
            holder.addressText.setTextColor(0xFF4C4C4C);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addressText.setTextColor(0xFF8A8A8A);
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_address, parent, false));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the selection to the first row without notifying, so the caller must refresh the
     * list for the change to show.
     */
    public void reset() {
        selectedPosition = lastSelectedPosition = 0;
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon;
        private TextView addressText;

        private AddressViewHolder(final View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_select);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row that is already selected does nothing.
                    if (selectedPosition == getAdapterPosition())
                        return;
                    selectedPosition = getAdapterPosition();
                    // The old row is notified before lastSelectedPosition is updated, while it
                    // still points at the row to uncheck.
                    AddressChooseAdapter.this.notifyItemChanged(lastSelectedPosition);
                    AddressChooseAdapter.this.notifyItemChanged(selectedPosition);
                    lastSelectedPosition = selectedPosition;
                }
            });
        }
    }
}
