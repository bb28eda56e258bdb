/*
 * Lays out a group's introduction page as a RecyclerView list: one head row with the group's name,
 * description, distance, location, member progress and logo, then rows that each hold up to three
 * album images. No row exists until setGroupInfo supplies the group. The adapter keeps the image
 * list it was given, so later changes to that list show up once the adapter is refreshed. Tapping
 * the QR icon in the head opens GroupQRCodeFragment with the current group; tapping an album image
 * opens CheckImgFragment on the whole list, starting at that image.
 */
package com.quasanor.VRSport.adapter.group;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.fragment.group.GroupQRCodeFragment;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;

/**
 * 圈子介绍适配器
 */

public class GroupIntroduceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setGroupInfo is called; while null getItemCount returns 0, so onBindViewHolder
     * never reads it unset.
     */
    private GroupInfo groupInfo;
    /**
     * Relative image paths, grouped three per album row: row p (p ≥ 1) shows indexes (p-1)*3 to
     * (p-1)*3+2.
     */
    private ArrayList<String> imageUrls;
    private BaseActivity activity;

    public GroupIntroduceAdapter(BaseActivity activity, ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }

    // one head row, then album rows of three images each
    @Override
    public int getItemCount() {
        // Worked example: 7 images give 7/3 = 2, plus 2 because 7 % 3 = 1, for 4 rows: the head
        // and three album rows, the last holding one image. 6 images give 2 + 1 = 3, and no images
        // give 0 + 1, the head alone.
        return groupInfo == null ? 0:
                imageUrls.size() / 3 + (imageUrls.size() % 3 == 0 ? 1 : 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the head row and type 1 an album row; onCreateViewHolder inflates a different
        // layout for each.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 0 ? new HeadViewHolder(inflater.inflate(
                R.layout.item_group_introduce_head, parent, false)) :
                new AlbumViewHolder(inflater.inflate(
                        R.layout.item_group_introduce_album, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            headHolder.groupNameText.setText(groupInfo.getGroupName());
            headHolder.groupIntroduceText.setText(groupInfo.getGroupIntroduce());
            headHolder.distanceText.setText(String.valueOf(groupInfo.getDistance() + "km"));
            headHolder.locationText.setText(groupInfo.getGroupLocation());
            headHolder.progressText.setText(
                    String.valueOf(groupInfo.getGroupMemberNum() + "/" + groupInfo.getMemberLimit()));
            // The bar runs from 0 to the member limit, matching the count/limit text above; for
            // example, 12 of 50 fills about a quarter.
            headHolder.memberProgressBar.setMax(groupInfo.getMemberLimit());
            headHolder.memberProgressBar.setProgress(Integer.valueOf(groupInfo.getGroupMemberNum()));
            // With no images the list holds only this row, so the album heading is hidden.
            headHolder.albumTitleLayout.setVisibility(imageUrls.size() > 0 ? View.VISIBLE : View.GONE);
            // Every image in this adapter is loaded from the same fixed server prefix plus the
            // relative path from the data.
            activity.loadImage("http://www.app.example/vrbicycle" + groupInfo.getGroupLogo(), headHolder.groupLogoImage);
        } else {
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            // Slot 1 is always in range, because the row count makes the last album row start at
            // an index below the list size.
            activity.loadImage("http://www.app.example/vrbicycle" + imageUrls.get((position - 1) * 3), albumHolder.albumImage1);
            // Slots 2 and 3 can run past the end on the last row; they are cleared so a reused
            // holder does not keep another row's picture. With 7 images, row 3 shows index 6 and
            // clears the slots for 7 and 8.
            if (((position - 1) * 3 + 1) < imageUrls.size())
                activity.loadImage("http://www.app.example/vrbicycle" + imageUrls.get((position - 1) * 3 + 1), albumHolder.albumImage2);
            else
                albumHolder.albumImage2.setImageDrawable(null);
            if (((position - 1) * 3 + 2) < imageUrls.size())
                activity.loadImage("http://www.app.example/vrbicycle" + imageUrls.get((position - 1) * 3 + 2), albumHolder.albumImage3);
            else
                albumHolder.albumImage3.setImageDrawable(null);
        }
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {

        private TextView groupNameText;
        private TextView groupIntroduceText;
        private TextView distanceText;
        private TextView locationText;
        private TextView progressText;
        private ImageView groupLogoImage;
        private ProgressBar memberProgressBar;
        private ConstraintLayout albumTitleLayout;

        private HeadViewHolder(View itemView) {
            super(itemView);
            groupNameText = (TextView) itemView.findViewById(R.id.tv_group_name);
            groupIntroduceText = (TextView) itemView.findViewById(R.id.tv_group_introduce);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            groupLogoImage = (ImageView) itemView.findViewById(R.id.img_group_logo);
            memberProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            albumTitleLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_album_title);

            // groupInfo is read when the icon is tapped, not when the holder is built, so the
            // fragment gets the group most recently set.
            itemView.findViewById(R.id.img_qr_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("groupInfo", groupInfo);
                    activity.startFragmentWithArgs(GroupQRCodeFragment.class, bundle);
                }
            });
        }
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView albumImage1;
        private ImageView albumImage2;
        private ImageView albumImage3;

        private AlbumViewHolder(View itemView) {
            super(itemView);
            albumImage1 = (ImageView) itemView.findViewById(R.id.image_view1);
            albumImage2 = (ImageView) itemView.findViewById(R.id.image_view2);
            albumImage3 = (ImageView) itemView.findViewById(R.id.image_view3);

            albumImage1.setOnClickListener(this);
            albumImage2.setOnClickListener(this);
            albumImage3.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped view to its index in imageUrls from the holder's current adapter
            // position, using the same formula as onBindViewHolder.
            int index = 0;
            switch (v.getId()) {
                case R.id.image_view1:
                    index = (getAdapterPosition() - 1) * 3;
                    break;
                case R.id.image_view2:
                    index = (getAdapterPosition() - 1) * 3 + 1;
                    break;
                case R.id.image_view3:
                    index = (getAdapterPosition() - 1) * 3 + 2;
                    break;
            }
            // A cleared slot on the last row still takes taps, and this check ignores them. With 7
            // images, tapping slot 2 of row 3 gives index 7 and returns.
            if (index >= imageUrls.size()) return;
            Bundle bundle = new Bundle();
            // The viewer gets the whole list with the tapped index as its start, not just the one
            // URL.
            bundle.putInt("index", index);
            bundle.putBoolean("isAbsolute", false);
            bundle.putStringArrayList("urlList", imageUrls);
            activity.startFragmentWithArgs(CheckImgFragment.class, bundle);
        }
    }
}
