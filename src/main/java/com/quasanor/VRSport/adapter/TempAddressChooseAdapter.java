/*
 * Lists address choices with an extra first row for not showing an address. Position 0 is always
 * that row, built by EmptyAddressViewHolder with a fixed string. Positions from 1 on map to
 * addresses.get(position - 1) and use AddressViewHolder. Both rows share the item_address_choose
 * layout but report clicks to separate listeners, so callers can tell a real pick from the
 * opt-out.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.Poi;
import com.quasanor.VRSport.R;

import java.util.List;

/**
 * 选择地址adapter
 */
public class TempAddressChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Poi> addresses;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener noAddressClickListener;

    public TempAddressChooseAdapter(List<Poi> addresses) {
        this.addresses = addresses;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row has type 0 and every later row is type 1, which is what lets
        // onCreateViewHolder pick the holder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_choose, parent, false);
            return new AddressViewHolder(v);
        }
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_choose, parent, false);
            return new EmptyAddressViewHolder(v);
        }
        // getItemViewType only returns 0 or 1, so this return is not reached through it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != 0) {
            AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            // Offset by one for the leading row: with three addresses, position 2 shows
            // addresses.get(1).
            if (addresses != null && addresses.size() > 0) {
                addressViewHolder.addressView.setText(addresses.get(position - 1).getName());
            }
        }
    }

    @Override
    public int getItemCount() {
        // The plus one is the leading row, so a null list still yields a single row.
        return addresses != null ? addresses.size() + 1 : 1;
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnEmptyClickListener(OnItemClickListener noAddressClickListener) {
        this.noAddressClickListener = noAddressClickListener;
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;

        private AddressViewHolder(final View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tv_address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on is the adapter position, which counts the leading
                    // row, so the first address arrives as 1 and the listener has to subtract one
                    // to index addresses.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }

    private class EmptyAddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;

        private EmptyAddressViewHolder(final View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tv_address);
            // Text is set once at creation because this row's content never depends on position.
            addressView.setText(itemView.getContext().getString(R.string.no_show_address));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noAddressClickListener != null)
                        noAddressClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }
}
