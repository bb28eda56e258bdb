/*
 * Turns a list of club posts into feed rows. Each row shows an avatar, a nickname, a distance, an
 * optional hashtag label placed before the content text, and comment and like counts. It also
 * shows up to nine images in one of three layouts: a single view, a four-cell grid or a nine-cell
 * grid. onBindViewHolder runs two switches on the post's image count: the first makes cells
 * visible and loads them, and the second hides the cells and layouts that count does not use. Each
 * holder is built once and gets its click handlers then. Row taps and long-presses go to
 * externally set listeners. Label taps open the club detail screen. Image taps open the image
 * viewer through openImage. The constructor reads screenWidth once, and each holder sizes its
 * avatar from it.
 */
package com.quasanor.VRSport.adapter.club;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.fragment.club.CommunityClubDetialFragment1;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.view.CircleImageView;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * There is a single view type and one holder class, DynamicViewHolder, and every bind casts the
 * holder to it.
 */
public class ClubDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list is stored as-is, and getItemCount and every bind read it directly, so
     * caller changes show once RecyclerView is notified.
     */
    private List<DynamicInfo> dynamicList;
    /**
     * Pixel width of the screen, read once in the constructor and used by each new holder to size
     * its avatar.
     */
    private int screenWidth;
    /**
     * Loads every image, starts the fragments opened by taps and serves as the context for
     * ImageUtil sizing.
     */
    private BaseActivity activity;

    public ClubDynamicAdapter(BaseActivity activity, List<DynamicInfo> dynamicList) {
        this.activity = activity;
        this.dynamicList = dynamicList;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return dynamicList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder wholder, int position) {
        final DynamicViewHolder holder = (DynamicViewHolder) wholder;
        final DynamicInfo dynamic = dynamicList.get(position);

        holder.commentCountText.setText(String.valueOf(dynamic.getCommentNum()));
        holder.likeCountText.setText(String.valueOf(dynamic.getClickLikeNum()));
        // Avatar and post images are stored as relative paths, and the same fixed server prefix is
        // prepended for every image loaded in this method.
        activity.loadImage("http://www.vrclub.example/vrbicycle" + dynamic.getHeadPath(), holder.headImage);
        holder.nicknameText.setText(dynamic.getNickName());
        holder.distanceText.setText(dynamic.getDistance());

        String content ;
       // A label such as "Cycling@7" keeps only the part before the first '@', wrapped in '#',
       // which gives "#Cycling#". That text goes into the label view and also in front of the
       // content.
       if(TextUtils.isEmpty(dynamic.getLabel())){
           // Hiding the label here stops a recycled row from still showing the label of the post
           // it showed before.
           holder.labelText.setVisibility(View.GONE);
           content = dynamic.getDynamicContent();
       }else {
           String label = "#" + dynamic.getLabel().split("@")[0] + "#";
           content = label + dynamic.getDynamicContent();
           holder.labelText.setVisibility(View.VISIBLE);
           holder.labelText.setText(label);
       }
        holder.contentText.setText(content);
        // The click-name row is hidden for every post.
        holder.clickNameLayout.setVisibility(View.GONE);

        // Cell N of each grid shows images.get(N-1). The grid is chosen by this count, not by the
        // size of the list.
        int imageCount = dynamic.getImgCount();
        List<String> images = dynamic.getImgUrlList();
        // Cases fall through so that a count fills its own cell and every lower one. Count 4 sets
        // four-grid cells 4 and 3, then falls into case 2 for cells 2 and 1. Count 6 enters at
        // case 6 and runs down to nine-grid cell 1, loading images 5 through 0. Count 0 and any
        // count not listed match no case and load nothing.
        switch (imageCount){
            // A single image uses its own view rather than a grid cell.
            case 1:
                holder.oneImage.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(0), holder.oneImage);
                break;
            case 4:
                holder.fourImage4.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(3), holder.fourImage4);
                holder.fourImage3.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(2), holder.fourImage3);
            case 2:
                holder.fourImage2.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(1), holder.fourImage2);
                holder.fourImage1.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(0), holder.fourImage1);
                break;
            // Three images use the nine-grid, not the four-grid, so case 3 ends this fall-through
            // chain and loads cells 3, 2 and 1.
            case 9:
                holder.nineImage9.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(8), holder.nineImage9);
            case 8:
                holder.nineImage8.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(7), holder.nineImage8);
            case 7:
                holder.nineImage7.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(6), holder.nineImage7);
            case 6:
                holder.nineImage6.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(5), holder.nineImage6);
            case 5:
                holder.nineImage5.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(4), holder.nineImage5);
                holder.nineImage4.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(3), holder.nineImage4);
            case 3:
                holder.nineImage3.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(2), holder.nineImage3);
                holder.nineImage2.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(1), holder.nineImage2);
                holder.nineImage1.setVisibility(View.VISIBLE);
                activity.loadImage("http://www.vrclub.example/vrbicycle" + images.get(0), holder.nineImage1);
                break;
        }

        // show only the layout that fits the image count and hide its unused cells
        switch (imageCount){
            // The first switch only ever sets cells VISIBLE, so this pass hides what a recycled
            // holder kept from an earlier post. Count 5 enters at case 5, hides nine-grid cell 6,
            // falls through to hide cells 7, 8 and 9, then shows the nine-grid and hides the other
            // two layouts.
            case 0:
                holder.oneImage.setVisibility(View.GONE);
                holder.nineLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.GONE);
                break;
            case 1:
                holder.oneImage.setVisibility(View.VISIBLE);
                holder.nineLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.GONE);
                break;
            // Two images reuse the four-grid with cells 3 and 4 hidden, then fall into case 4 for
            // the layout switch.
            case 2:
                holder.fourImage3.setVisibility(View.GONE);
                holder.fourImage4.setVisibility(View.GONE);
            case 4:
                holder.oneImage.setVisibility(View.GONE);
                holder.nineLayout.setVisibility(View.GONE);
                holder.fourImageLayout.setVisibility(View.VISIBLE);
                break;
            // Three images hide cells 4 and 5 here, and cells 6 through 9 by falling through the
            // cases below.
            case 3:
                holder.nineImage4.setVisibility(View.GONE);
                holder.nineImage5.setVisibility(View.GONE);
            case 5:
                holder.nineImage6.setVisibility(View.GONE);
            case 6:
                holder.nineImage7.setVisibility(View.GONE);
            case 7:
                holder.nineImage8.setVisibility(View.GONE);
            case 8:
                holder.nineImage9.setVisibility(View.GONE);
            case 9:
                holder.fourImageLayout.setVisibility(View.GONE);
                holder.oneImage.setVisibility(View.GONE);
                holder.nineLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Handler for a tap on a whole row; it receives the row view and the row's current adapter
     * position.
     */
    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewtype) {
        // The view is inflated with attachToRoot false, so RecyclerView adds it itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_community_dynamic, group, false);
        return new DynamicViewHolder(view);
    }


    /**
     * index is the zero-based position in the image list. The paths go to CheckImgFragment as
     * stored, and it adds the URL prefix when loading.
     */
    private void openImage(int position, int index){
        // Called with the tapped holder's current adapter position. The index passed by each
        // cell's listener matches the image that cell was bound with.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("isAbsolute", false);
        bundle.putStringArrayList("urlList", dynamicList.get(position).getImgUrlList());
        activity.startFragmentWithArgs(CheckImgFragment.class, bundle);
    }

    /**
     * Declared as an inner class, not a static one, so its click handlers can read the adapter's
     * dynamicList, activity, screenWidth and listener fields.
     */
    private class DynamicViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView headImage;
        private TextView nicknameText;
        private TextView distanceText;
        private TextView clickNameText;
        private TextView labelText;
        private TextView contentText;
        private TextView commentCountText;
        private TextView likeCountText;
        private Space lineSpace;
        private LinearLayout likeLayout;
        private ImageView likeImage;
        private ImageView addOneImage;
        private LinearLayout clickNameLayout;

        private ImageView oneImage;

        private ImageView fourImage1;
        private ImageView fourImage2;
        private ImageView fourImage3;
        private ImageView fourImage4;
        private RelativeLayout fourImageLayout;

        private ImageView nineImage1;
        private ImageView nineImage2;
        private ImageView nineImage3;
        private ImageView nineImage4;
        private ImageView nineImage5;
        private ImageView nineImage6;
        private ImageView nineImage7;
        private ImageView nineImage8;
        private ImageView nineImage9;
        private LinearLayout nineLayout;

        private DynamicViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds, and the click listeners
            // below are attached here rather than on every bind.
            headImage = (CircleImageView) itemView.findViewById(R.id.img_head);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            clickNameText = (TextView) itemView.findViewById(R.id.tv_click_name);
            labelText = (TextView) itemView.findViewById(R.id.tv_label);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ly_like);
            lineSpace = (Space) itemView.findViewById(R.id.ly_line);
            likeImage = (ImageView) itemView.findViewById(R.id.img_like);
            addOneImage = (ImageView) itemView.findViewById(R.id.img_addone);
            clickNameLayout = (LinearLayout) itemView.findViewById(R.id.ll_click_name);

            oneImage = (ImageView) itemView.findViewById(R.id.img_one);

            fourImage1 = (ImageView) itemView.findViewById(R.id.img_four1);
            fourImage2 = (ImageView) itemView.findViewById(R.id.img_four2);
            fourImage3 = (ImageView) itemView.findViewById(R.id.img_four3);
            fourImage4 = (ImageView) itemView.findViewById(R.id.img_four4);
            fourImageLayout = (RelativeLayout) itemView.findViewById(R.id.rl_four_img);

            nineImage1 = (ImageView) itemView.findViewById(R.id.img1);
            nineImage2 = (ImageView) itemView.findViewById(R.id.img2);
            nineImage3 = (ImageView) itemView.findViewById(R.id.img3);
            nineImage4 = (ImageView) itemView.findViewById(R.id.img4);
            nineImage5 = (ImageView) itemView.findViewById(R.id.img5);
            nineImage6 = (ImageView) itemView.findViewById(R.id.img6);
            nineImage7 = (ImageView) itemView.findViewById(R.id.img7);
            nineImage8 = (ImageView) itemView.findViewById(R.id.img8);
            nineImage9 = (ImageView) itemView.findViewById(R.id.img9);
            nineLayout = (LinearLayout) itemView.findViewById(R.id.ll_nine);

            // The avatar side is 14% of the screen width. Multiplying before dividing keeps
            // integer precision: a 1080 px screen gives 15120 / 100 = 151 px.
            int headSize = screenWidth*14/100;
            ViewGroup.LayoutParams layoutParams = headImage.getLayoutParams();
            layoutParams.width = headSize;
            layoutParams.height = headSize;
            headImage.setLayoutParams(layoutParams);

            // ImageUtil sizes the single-image view by height and the grid cells by width, using
            // the values passed.
            ImageUtil.setViewSizeByHeight(activity, oneImage, 300);

            ImageUtil.setViewSizeByWidth(activity, nineImage1, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage2, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage3, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage4, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage5, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage6, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage7, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage8, 254);
            ImageUtil.setViewSizeByWidth(activity, nineImage9, 254);

            ImageUtil.setViewSizeByWidth(activity, fourImage1, 385);
            ImageUtil.setViewSizeByWidth(activity, fourImage2, 385);
            ImageUtil.setViewSizeByWidth(activity, fourImage3, 385);
            ImageUtil.setViewSizeByWidth(activity, fourImage4, 385);

            // Handlers read getAdapterPosition at tap time instead of capturing a bind position,
            // so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long-press uses the same listener type as a tap. Returning true consumes
                    // the event, so no ordinary click is delivered after it.
                    itemLongClickListener.onItemClick(v, getAdapterPosition());
                    return true;
                }
            });
            // The label opens the club detail screen, passing the post's club or group id under
            // the key clubId.
            labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("clubId", dynamicList.get(getAdapterPosition()).getClubOrGroupId());
                    activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, args);
                }
            });

            // Each image cell opens the viewer at the index of the image it shows, so cell N
            // passes N-1 for both grids.
            oneImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 0);
                }
            });

            fourImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 0);
                }
            });
            fourImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 1);
                }
            });
            fourImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 2);
                }
            });
            fourImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 3);
                }
            });

            nineImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 0);
                }
            });
            nineImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 1);
                }
            });
            nineImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 2);
                }
            });
            nineImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 3);
                }
            });
            nineImage5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 4);
                }
            });
            nineImage6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 5);
                }
            });
            nineImage7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 6);
                }
            });
            nineImage8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 7);
                }
            });
            nineImage9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImage(getAdapterPosition(), 8);
                }
            });


        }
    }

    public void setItemLongClickListener(OnItemClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    /**
     * Set through setItemClickListener and setItemLongClickListener and called from each holder's
     * row tap and long-press handlers.
     */
    private OnItemClickListener itemClickListener;
    private OnItemClickListener itemLongClickListener;
}
