/*
 * Shows a scrolling feed of posts, each with author avatar, nickname, distance, text, comment and
 * like counts, a like marker and up to nine images. The host fragment supplies the list, and the
 * adapter picks one of three row layouts from each post's image count. bindDynamic fills a row in
 * three steps: text and like state, hiding unused image slots, then showing and loading the used
 * ones. Row, like and image clicks resolve the adapter position when clicked; row and like clicks
 * go to listeners the host sets.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;

import java.util.List;

public class DynamicAdapter extends RecyclerView.Adapter {

    // Prefix for the server-relative image paths
    private static final String BASE_URL = "http://www.sportapp.example/vrbicycle";

    /**
     * Held by reference, so the caller must notify the adapter after changing this list.
     */
    private List<DynamicInfo> items;
    private BaseFragment fragment;
    private OnItemClickListener itemClickListener;
    private OnItemClickListener likeClickListener;
    /**
     * Both widths are in pixels and are fixed in the constructor; only the single-image sizing in
     * bindDynamic uses them and widthRatio.
     */
    private int contentWidth;
    private int screenWidth;
    private float widthRatio;

    public DynamicAdapter(BaseFragment fragment, List<DynamicInfo> items) {
        this.items = items;
        this.fragment = fragment;
        BaseActivity activity = fragment.getHostActivity();
        // contentWidth is the screen width less 20dp; for a 1080px screen where 20dp is 60px it is
        // 1020, making widthRatio about 0.944.
        contentWidth = activity.getScreenWidth() - DensityUtil.dpToPx(activity, 20.0F);
        screenWidth = activity.getScreenWidth();
        widthRatio = ((float) contentWidth) / ((float) screenWidth);
    }

    @Override
    public int getItemViewType(int position) {
        // The raw image count is the view type, so RecyclerView reuses a holder only for posts
        // with the same count, even where counts share a layout; bindDynamic's hiding by count
        // depends on this.
        return items.get(position).getImgCount();
    }

    public DynamicViewHolder createDynamicViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Counts 0 and 1 use the one-image layout, 2 and 4 the four-slot layout, and every other
        // count the nine-slot layout.
        switch (viewType) {
            case 0:
            case 1:
                return new SingleImageViewHolder(inflater.inflate(R.layout.item_dynamic_one, parent, false));
            case 4:
            case 2:
                return new FourImageViewHolder(inflater.inflate(R.layout.item_dynamic_two_four, parent, false));
            default:
                return new NineImageViewHolder(inflater.inflate(R.layout.item_dynamic_default, parent, false));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDynamicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDynamic((DynamicViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared views for every layout; the imageView fields stay null unless a subclass finds them,
     * and bindDynamic only touches slots that exist for the count mapped to that layout.
     */
    class DynamicViewHolder extends RecyclerView.ViewHolder {

        ImageView headImage;
        ImageView likeIcon;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        ImageView imageView5;
        ImageView imageView6;
        ImageView imageView7;
        ImageView imageView8;
        ImageView imageView9;
        TextView nicknameText;
        TextView distanceText;
        TextView contentText;
        TextView commentText;
        TextView likeText;
        LinearLayout likeLayout;

        private DynamicViewHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.img_head);
            likeIcon = (ImageView) itemView.findViewById(R.id.img_like);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            likeText = (TextView) itemView.findViewById(R.id.tv_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ly_like);
            // The position is read when the click happens, so the listener gets the row's current
            // position even after items move.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeClickListener != null) {
                        likeClickListener.onItemClick(likeLayout, getAdapterPosition());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Binds slot index once per holder, but reads the post's URL list when clicked, so a
         * recycled holder opens the images of whichever post it now shows.
         */
        void openImage(ImageView imageView, final int index) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putBoolean("isAbsolute", false);
                    // isAbsolute false and the URL list as stored are passed to CheckImgFragment,
                    // which opens at the clicked index.
                    bundle.putStringArrayList("urlList", items.get(getAdapterPosition()).getImgUrlList());
                    fragment.getHostActivity().startFragmentWithArgs(CheckImgFragment.class, bundle);
                }
            });
        }
    }

    private class SingleImageViewHolder extends DynamicViewHolder {
        private SingleImageViewHolder(View itemView) {
            super(itemView);
            imageView1 = (ImageView) itemView.findViewById(R.id.image_view1);
            openImage(imageView1, 0);
        }
    }

    private class FourImageViewHolder extends DynamicViewHolder {
        private FourImageViewHolder(View itemView) {
            super(itemView);
            imageView1 = (ImageView) itemView.findViewById(R.id.image_view1);
            imageView2 = (ImageView) itemView.findViewById(R.id.image_view2);
            imageView3 = (ImageView) itemView.findViewById(R.id.image_view3);
            imageView4 = (ImageView) itemView.findViewById(R.id.image_view4);
            openImage(imageView1, 0);
            openImage(imageView2, 1);
            openImage(imageView3, 2);
            openImage(imageView4, 3);
        }
    }

    private class NineImageViewHolder extends DynamicViewHolder {
        private NineImageViewHolder(View itemView) {
            super(itemView);
            imageView1 = (ImageView) itemView.findViewById(R.id.image_view1);
            imageView2 = (ImageView) itemView.findViewById(R.id.image_view2);
            imageView3 = (ImageView) itemView.findViewById(R.id.image_view3);
            imageView4 = (ImageView) itemView.findViewById(R.id.image_view4);
            imageView5 = (ImageView) itemView.findViewById(R.id.image_view5);
            imageView6 = (ImageView) itemView.findViewById(R.id.image_view6);
            imageView7 = (ImageView) itemView.findViewById(R.id.image_view7);
            imageView8 = (ImageView) itemView.findViewById(R.id.image_view8);
            imageView9 = (ImageView) itemView.findViewById(R.id.image_view9);
            openImage(imageView1, 0);
            openImage(imageView2, 1);
            openImage(imageView3, 2);
            openImage(imageView4, 3);
            openImage(imageView5, 4);
            openImage(imageView6, 5);
            openImage(imageView7, 6);
            openImage(imageView8, 7);
            openImage(imageView9, 8);
        }
    }

    /**
     * Fills holder from the post at index; text fields and like state are set on every bind, so
     * recycled rows never keep stale values.
     */
    public void bindDynamic(DynamicViewHolder holder, int index) {

        DynamicInfo dynamicInfo = items.get(index);

        holder.nicknameText.setText(dynamicInfo.getNickName());
        holder.contentText.setText(dynamicInfo.getDynamicContent());
        holder.commentText.setText(String.valueOf(dynamicInfo.getCommentNum()));
        holder.likeText.setText(String.valueOf(dynamicInfo.getClickLikeNum()));
        holder.distanceText.setText(fragment.getString(R.string.km_with_brackets, dynamicInfo.getDistance()));
        fragment.loadImage(BASE_URL + dynamicInfo.getHeadPath(), holder.headImage);

        // The like count and icon switch between the theme color with the selected icon and fixed
        // dark gray with the unselected icon.
        if (dynamicInfo.hasClickLike()) {
            holder.likeText.setTextColor(ContextCompat.getColor(fragment.getHostActivity(), R.color.theme_color));
            holder.likeIcon.setImageResource(R.drawable.dynamic_tag_like_select);
        } else {
            holder.likeText.setTextColor(0xFF1A1A1A);
            holder.likeIcon.setImageResource(R.drawable.dynamic_tag_like_not_select);
        }

        // Hide the image slots the layout has but this item does not use (falls through on purpose)
        switch (dynamicInfo.getImgCount()) {
            // With no images the one-image layout's only slot is hidden.
            case 0:
                holder.imageView1.setVisibility(View.GONE);
                break;
            // Two images in the four-slot layout leave slots 3 and 4 hidden.
            case 2:
                holder.imageView3.setVisibility(View.GONE);
                holder.imageView4.setVisibility(View.GONE);
                break;
            // Three images fall through to hide slots 4 to 9; 5 to 8 images enter lower down and
            // hide only the slots above their count, while 4 and 9 hide nothing.
            case 3:
                holder.imageView4.setVisibility(View.GONE);
                holder.imageView5.setVisibility(View.GONE);
            case 5:
                holder.imageView6.setVisibility(View.GONE);
            case 6:
                holder.imageView7.setVisibility(View.GONE);
            case 7:
                holder.imageView8.setVisibility(View.GONE);
            case 8:
                holder.imageView9.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        List<String> imageList = dynamicInfo.getImgUrlList();
        // Falls through from the count down to 1, making each used slot visible and loading image
        // n into slot n; for 3 images slots 3, 2 and 1 are loaded, and a count of 0 loads nothing.
        switch (dynamicInfo.getImgCount()) {
            case 9:
                holder.imageView9.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(8), holder.imageView9);
            case 8:
                holder.imageView8.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(7), holder.imageView8);
            case 7:
                holder.imageView7.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(6), holder.imageView7);
            case 6:
                holder.imageView6.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(5), holder.imageView6);
            case 5:
                holder.imageView5.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(4), holder.imageView5);
            case 4:
                holder.imageView4.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(3), holder.imageView4);
            case 3:
                holder.imageView3.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(2), holder.imageView3);
            case 2:
                holder.imageView2.setVisibility(View.VISIBLE);
                fragment.loadImage(BASE_URL + imageList.get(1), holder.imageView2);
            case 1:
                holder.imageView1.setVisibility(View.VISIBLE);
                // Only a lone image is sized from its stored width and height; multi-image slots
                // keep the layout's sizes.
                if (dynamicInfo.getImgCount() == 1) {
                    DynamicInfo.ImageSize imgSize = (DynamicInfo.ImageSize) dynamicInfo.getImgSizeList().get(0);
                    int width = imgSize.getWidth();
                    int height = imgSize.getHeight();
                    ViewGroup.LayoutParams params = holder.imageView1.getLayoutParams();
                    float imgWidthRatio = (float) width / (float) height;
                    // Images at least as wide, relative to height, as the content area span
                    // contentWidth: 800x600 with 1020 gives 1020x765. Taller images get height
                    // equal to screenWidth with scaled width: 600x900 on 1080 gives 720x1080.
                    if (imgWidthRatio >= widthRatio) {
                        params.width = contentWidth;
                        params.height = (int) (contentWidth * height / (float) width);
                    } else {
                        params.width = (int) (screenWidth * width / (float) height);
                        params.height = (int) screenWidth;
                    }
                    holder.imageView1.setLayoutParams(params);
                }
                fragment.loadImage(BASE_URL + imageList.get(0), holder.imageView1);
        }
    }

    /**
     * Both listeners are read at click time, so they may be set or replaced after rows exist; null
     * means clicks are ignored.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setLikeClickListener(OnItemClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }
}
