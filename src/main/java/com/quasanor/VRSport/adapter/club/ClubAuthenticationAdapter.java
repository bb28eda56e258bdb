/*
 * Lists club applications for review. Each row shows the applicant's name, phone, requested role
 * and head image from a ClubExamineInfo, and has approve and reject buttons. The two buttons
 * report to separate listeners, set through setPassListener and setDisPassListener. Each listener
 * receives the clicked view and the row's adapter position, so the caller can find the entry in
 * the list it passed in. That list is kept by reference, so the caller's changes appear once the
 * adapter is notified.
 */
package com.quasanor.VRSport.adapter.club;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.httpbean.club.ClubExamineInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class ClubAuthenticationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private BaseActivity activity;
    private int screenWidth;
    /**
     * Shared with the caller; getItemCount treats null as empty.
     */
    private List<ClubExamineInfo> userList;

    private OnItemClickListener passListener; //通过
    private OnItemClickListener disPassListener; //不通过

    public ClubAuthenticationAdapter(BaseActivity activity, List<ClubExamineInfo> userList) {
        this.activity = activity;
        this.userList = userList;
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_club_request_pass, parent, false);
        RecyclerView.ViewHolder appViewHolder = new AuthenticationViewHolder(view);
        return appViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AuthenticationViewHolder authenticationViewHolder = (AuthenticationViewHolder) holder;
        // The list is indexed directly. RecyclerView only passes positions below getItemCount.
        ClubExamineInfo clubExamineInfo = userList.get(position);
        if (clubExamineInfo != null) {
            authenticationViewHolder.nameText.setText(clubExamineInfo.getMsgName());
            authenticationViewHolder.phoneText.setText(clubExamineInfo.getMsgPhone());
            // Role code 1 shows the coach-application text and 10 shows the VIP-application text.
            // Any other code sets nothing here, so roleText keeps what the layout or an earlier
            // bind put there.
            if (clubExamineInfo.getMsgRole() == 1) {
                authenticationViewHolder.roleText.setText(activity.getString(R.string.apply_coach));
            } else if (clubExamineInfo.getMsgRole() == 10) {
                authenticationViewHolder.roleText.setText(activity.getString(R.string.apply_vip));
            }
            // The logo path is appended to a fixed server prefix, and the result is handed with
            // the head view to the activity's loadImage.
            activity.loadImage("http://www.sportserver.example/vrbicycle" + clubExamineInfo.getUserLogo(), authenticationViewHolder.headImage);
        }

    }

    @Override
    public int getItemCount() {
        return userList != null ? userList.size() : 0;
    }

    public void setPassListener(OnItemClickListener listener) {
        passListener = listener;
    }

    public void setDisPassListener(OnItemClickListener listener) {
        disPassListener = listener;
    }

    private class AuthenticationViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nameText;
        private TextView roleText;
        private TextView phoneText;
        private ImageView passButton;
        private ImageView disPassButton;

        public AuthenticationViewHolder(final View itemView) {
            super(itemView);
            headImage= (ImageView) itemView.findViewById(R.id.iv_club_headportrait);
            nameText = (TextView) itemView.findViewById(R.id.tv_club_part_name);
            roleText = (TextView) itemView.findViewById(R.id.tv_part_role);
            phoneText = (TextView) itemView.findViewById(R.id.tv_club_part_phone);
            passButton = (ImageView) itemView.findViewById(R.id.iv_club_pass);
            disPassButton = (ImageView) itemView.findViewById(R.id.iv_club_dispass);

            // Both buttons pass getAdapterPosition as read at click time. The caller therefore
            // gets the row's current index even after earlier rows were removed.
            passButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passListener.onItemClick(v, getAdapterPosition());
                }
            });
            disPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disPassListener.onItemClick(v, getAdapterPosition());
                }
            });

        }

    }
}
