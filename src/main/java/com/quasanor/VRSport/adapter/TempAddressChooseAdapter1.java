/*
 * Shows a plain list of address strings, one item_address_choose row per string. Creation and
 * binding forward to createHolder and bindHolder, and each row reports its adapter position to the
 * listener from setOnItemClickListener when one is set.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasanor.VRSport.R;

import java.util.List;

public class TempAddressChooseAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener itemClickListener;
    private List<String> addresses;


    public TempAddressChooseAdapter1(List<String> addresses) {
        this.addresses = addresses;
    }


    @Override
    public int getItemCount() {
        // A null list yields no rows, so bindHolder is never called for it.
        return addresses != null ? addresses.size() : 0;
    }


    class SimpleAddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;

        private SimpleAddressViewHolder(final View itemView) {
            super(itemView);
            addressView = itemView.findViewById(R.id.tv_address);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets the adapter work before a listener is set; the position
                    // given indexes addresses directly because no extra row exists.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(itemView, getAdapterPosition());
                }
            });
        }
    }


    public SimpleAddressViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_choose, parent, false);
        return new SimpleAddressViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SimpleAddressViewHolder) holder, position);
    }


    public void bindHolder(SimpleAddressViewHolder holder, int position) {
        // Guards only against a null or empty list; position stays within bounds because
        // getItemCount matches the list size.
        if (addresses != null && addresses.size() > 0)
            holder.addressView.setText(addresses.get(position));
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
