/*
 * Lists join applications as item_group_apply rows, one per GroupApply in the list given to the
 * constructor. Each ApplyViewHolder caches its views and acts as the click handler for its own
 * pass and refuse buttons. It sends each tap, with the row's adapter position, to the matching
 * listener. bindHolder writes the nickname, apply time and avatar, then uses the application's
 * state to show either the two buttons or a state text.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.group.GroupApply;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class GroupApplyAdapter extends RecyclerView.Adapter<GroupApplyAdapter.ApplyViewHolder>{

    private BaseActivity activity;
    private List<GroupApply> applies;
    /**
     * Either may stay null; a tap on the matching button is then dropped.
     */
    private OnItemClickListener passListener, refuseListener;

    class ApplyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView avatarView;   // 头像
        private TextView nicknameView;  // 昵称
        private TextView applyTimeView; // 申请时间
        private TextView passView;      // 通过
        private TextView refuseView;    // 拒绝
        private TextView stateView;     // 申请状态

        private ApplyViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_head);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            applyTimeView = itemView.findViewById(R.id.tv_apply_time);
            passView = itemView.findViewById(R.id.tv_pass);
            refuseView = itemView.findViewById(R.id.tv_refuse);
            stateView = itemView.findViewById(R.id.tv_state);

            // One handler serves both buttons; the row itself gets no click listener, so taps
            // elsewhere on it do nothing here.
            passView.setOnClickListener(this);
            refuseView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tells the buttons apart by view id, since both share this handler.
            switch (v.getId()){
                case R.id.tv_pass:
                    if(passListener == null) return;
                    // The position may be RecyclerView.NO_POSITION (-1) if the row was removed
                    // before layout caught up.
                    passListener.onItemClick(v, getAdapterPosition());
                    break;
                case R.id.tv_refuse:
                    if(refuseListener == null) return;
                    refuseListener.onItemClick(v, getAdapterPosition());
                    break;
            }
        }
    }

    public GroupApplyAdapter(BaseActivity activity, List<GroupApply> applies){
        this.activity = activity;
        this.applies = applies;
    }

    public ApplyViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_apply, parent, false);
        ApplyViewHolder holder = new ApplyViewHolder(view);
        return holder;
    }

    @Override
    public ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setPassListener(OnItemClickListener passListener) {
        this.passListener = passListener;
    }

    public void setRefuseListener(OnItemClickListener refuseListener) {
        this.refuseListener = refuseListener;
    }

    public void bindHolder(ApplyViewHolder holder, int position){
        GroupApply apply = applies.get(position);
        holder.nicknameView.setText(apply.getUserNickName());
        // The localized apply label is joined onto the pattern, not onto the formatted result, so
        // DateUtil receives it as part of the format.
        String dateFormat = "yyyy-MM-dd HH:mm" + activity.getString(R.string.apply);
        // getCreateDate is dereferenced directly, so every application must carry a create date.
        holder.applyTimeView.setText(DateUtil.formatDate(apply.getCreateDate().getTimeMillis(), dateFormat));

        // The avatar path is joined straight onto the fixed prefix, as in the other group
        // adapters.
        String logoUrl = "http://www.imagehost.example/vrbicycle" + apply.getUserLogo();
        activity.loadImage(logoUrl, holder.avatarView);

        // 申请状态 0待审核 1已通过 2未通过
        switch (apply.getState()){
            case 0:
                // Each case sets all three views because holders are recycled across rows with
                // different states. A state other than 0, 1 or 2 changes none of them.
                holder.passView.setVisibility(View.VISIBLE);
                holder.refuseView.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.GONE);
                break;
            case 1:
                // GONE removes the buttons from the layout so the state text can take their place.
                holder.passView.setVisibility(View.GONE);
                holder.refuseView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(activity.getString(R.string.has_pass));
                break;
            case 2:
                holder.passView.setVisibility(View.GONE);
                holder.refuseView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(activity.getString(R.string.has_refuse));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return applies.size();
    }

    @Override
    public void onBindViewHolder(ApplyViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
