/*
 * Lists past PK matches, showing a result icon and both players' names and avatars.
 * onCreateViewHolder and onBindViewHolder delegate to createRecordHolder and bindRecordHolder,
 * which inflate the row and fill it from the FatepkInfo at the same index. Only the second
 * player's avatar is clickable. Its clicks go to the listener set through setOnItemClickListener,
 * which has to be set before such a tap.
 */
package com.quasanor.VRSport.adapter.find;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.find.FatepkInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * Adapter for the list of PK records.
 */

public class PKRecordAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private List<FatepkInfo> records;
    private OnItemClickListener listener;

    public PKRecordAdapter(BaseActivity activity, List<FatepkInfo> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordHolder((PKRecordViewHolder) holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public PKRecordViewHolder createRecordHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fate_pk_record, parent, false);
        return new PKRecordViewHolder(v);
    }

    public void bindRecordHolder(PKRecordViewHolder holder, int position) {
        if (records != null && records.size() > 0) {
            FatepkInfo pk = records.get(position);
            if (pk != null) {
                // A result of 1 shows the sheng drawable; any other value, such as 0 or 2, shows
                // bai.
                if (pk.getResult() == 1) {
                    holder.resultIcon.setImageResource(R.drawable.sheng);
                } else {
                    holder.resultIcon.setImageResource(R.drawable.bai);
                }
                // User A fills the owner side of the row and user B the other side.
                holder.ownerNameText.setText(pk.getUserANickname());
                holder.otherNameText.setText(pk.getUserBNickname());
                // Both logo paths are appended to the same fixed server prefix before the activity
                // loads them into the two avatars.
                activity.loadImage("http://www.sportapp.example/vrbicycle" + pk.getUserALogo(), holder.ownerAvatar);
                activity.loadImage("http://www.sportapp.example/vrbicycle" + pk.getUserBLogo(), holder.otherAvatar);
            }
        }
    }

    class PKRecordViewHolder extends RecyclerView.ViewHolder {

        private ImageView resultIcon, ownerAvatar, otherAvatar;
        private TextView ownerNameText, otherNameText;

        private PKRecordViewHolder(View itemView) {
            super(itemView);
            resultIcon = (ImageView) itemView.findViewById(R.id.img_lowerorwinter);
            ownerAvatar = (ImageView) itemView.findViewById(R.id.img_headview_ower);
            ownerNameText = (TextView) itemView.findViewById(R.id.tv_nickname_ower);
            otherAvatar = (ImageView) itemView.findViewById(R.id.img_headview_other);
            otherNameText = (TextView) itemView.findViewById(R.id.tv_nickname_other);
            // The listener is attached to the second avatar, not to the row, so taps elsewhere in
            // the row do nothing. The callback receives that avatar view and the row's current
            // adapter position.
            otherAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
