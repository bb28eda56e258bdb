/*
 * Lists Bluetooth devices with name, address, battery level and connection state, taken from
 * ProgressItem entries. The battery level picks one of eleven icons in steps of 10 and a warning
 * colour at 20 or below, while a negative level hides the battery views. Row taps are forwarded to
 * an optional listener with the adapter position.
 */
package com.quasanor.VRSport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.bean.ProgressItem;

import java.util.List;

public class BTDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener itemClickListener;
    private List<ProgressItem> devices;

    public BTDeviceAdapter(Context context, List<ProgressItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        ProgressItem item = devices.get(i);
        holder.nameText.setText(item.getName());
        holder.addressText.setText(item.getId());
        // A negative progress means no battery reading and hides both battery views; 0 and above
        // shows them.
        int progress = item.getProgress();
        if (item.getProgress() >= 0) {
            holder.batteryText.setVisibility(View.VISIBLE);
            holder.batteryIcon.setVisibility(View.VISIBLE);
            holder.batteryText.setText(item.getPercentText());

            // Above 20 uses the normal colour; 20 and below use the low colour.
            holder.batteryText.setTextColor(ContextCompat.getColor(context, progress > 20 ? R.color.battery_level_normal : R.color.battery_level_less));
            // Each bucket covers the ten values above its lower bound, so 85 shows battery90, 91
            // to 100 show battery100, 20 shows battery20 and exactly 0 shows battery0.
            if (progress > 90) {
                holder.batteryIcon.setImageResource(R.drawable.battery100);
            } else if (progress > 80) {
                holder.batteryIcon.setImageResource(R.drawable.battery90);
            } else if (progress > 70) {
                holder.batteryIcon.setImageResource(R.drawable.battery80);
            } else if (progress > 60) {
                holder.batteryIcon.setImageResource(R.drawable.battery70);
            } else if (progress > 50) {
                holder.batteryIcon.setImageResource(R.drawable.battery60);
            } else if (progress > 40) {
                holder.batteryIcon.setImageResource(R.drawable.battery50);
            } else if (progress > 30) {
                holder.batteryIcon.setImageResource(R.drawable.battery40);
            } else if (progress > 20) {
                holder.batteryIcon.setImageResource(R.drawable.battery30);
            } else if (progress > 10) {
                holder.batteryIcon.setImageResource(R.drawable.battery20);
            } else if (progress > 0) {
                holder.batteryIcon.setImageResource(R.drawable.battery10);
            } else {
                holder.batteryIcon.setImageResource(R.drawable.battery0);
            }
        } else {
            holder.batteryText.setVisibility(View.INVISIBLE);
            holder.batteryIcon.setVisibility(View.INVISIBLE);
        }

        // A selected item is shown as connected, so its label offers to disconnect; other items
        // offer to connect.
        if (item.isSelected()) {
            holder.stateText.setText(context.getString(R.string.disconnect));
            holder.stateBackgroundIcon.setImageResource(R.drawable.bt_state_connect_bg);
        } else {
            holder.stateText.setText(context.getString(R.string.click_connect));
            holder.stateBackgroundIcon.setImageResource(R.drawable.bt_state_no_connect_bg);
        }
    }

    /**
     * Optional; with none set, row taps are ignored.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bluetooth, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, addressText, batteryText, stateText;
        private ImageView batteryIcon, stateBackgroundIcon;

        private DeviceViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            batteryText = (TextView) view.findViewById(R.id.tv_battery);
            stateText = (TextView) view.findViewById(R.id.tv_state);

            batteryIcon = (ImageView) view.findViewById(R.id.img_battery);
            stateBackgroundIcon = (ImageView) view.findViewById(R.id.img_state_bg);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows rows that moved after
                    // binding; it can be NO_POSITION while the row is being removed.
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
