/*
 * Shows one post's detail screen as a RecyclerView: row 0 is the post with its images, row 1 is a
 * strip of liker avatars when the like list is non-empty, and every later row is one comment.
 * getItemViewType returns the post's image count for row 0, 10 for the like row and 11 for
 * comments. onCreateViewHolder and onBindViewHolder switch on those same numbers to pick a layout
 * and fill it. The like and comment lists are stored by reference from the constructor, and
 * setDynamicInfo must be called before any row appears, since getItemCount returns 0 while the
 * post is null. Image taps, the like row and comment avatars open other fragments through the host
 * activity, while like and reply taps go to listeners set from outside.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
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
import com.quasanor.VRSport.fragment.ClickLikeDetailFragment;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.httpbean.dynamic.ClickLikeInfo;
import com.quasanor.VRSport.httpbean.dynamic.CommentInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;

import java.util.ArrayList;

public class DynamicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Supplies strings, colors, image loading and the host activity that opens other fragments.
     */
    private BaseFragment fragment;
    /**
     * The post drawn in row 0; null until setDynamicInfo is called.
     */
    private DynamicInfo dynamicInfo;
    /**
     * Its size decides whether row 1 is the like row, and so sets the offset from adapter position
     * to comment index wherever comments are looked up.
     */
    private ArrayList<ClickLikeInfo> clickLikeList;
    private ArrayList<CommentInfo> commentList;
    /**
     * Fired from the like layout in the post row; may stay null, since that call is null-checked.
     */
    private OnItemClickListener likeClickListener;
    /**
     * Called on a reply tap without a null check, so it must be set before comment rows can be
     * tapped.
     */
    private OnItemClickListener replyClickListener;

    /**
     * Widest a single image may be drawn: screen width less 20dp.
     */
    private int itemWidth;
    private int screenHeight;
    /**
     * Width-to-height ratio that splits single images into fit-to-width and fit-to-height cases.
     */
    private float screenRatio;

    public DynamicDetailAdapter(BaseFragment fragment,ArrayList<ClickLikeInfo> clickLikeList,ArrayList<CommentInfo> commentList){
        this.fragment = fragment;
        this.clickLikeList = clickLikeList;
        this.commentList = commentList;

        BaseActivity activity = fragment.getHostActivity();
        itemWidth = activity.getScreenWidth() - DensityUtil.dpToPx(activity,20.0F);
        // Takes the screen width, so the single-image height cap equals the screen width. Example:
        // on a 1080 px screen where 20dp is 60 px, itemWidth is 1020, screenHeight 1080 and
        // screenRatio about 0.944.
        screenHeight = activity.getScreenWidth();
        screenRatio = (float) itemWidth / (float) screenHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Types 0 and 1 share the single-image layout, 2 and 4 the four-cell grid, and 10 and 11
        // are the like and comment rows. Every other image count (3, and 5 upward) falls to the
        // nine-cell grid.
        switch(viewType){
            case 0:
            case 1:
                holder = new OneImageViewHolder(inflater.inflate(R.layout.item_dynamic_detail_one,parent,false));
                break;
            case 2:
            case 4:
                holder = new FourImageViewHolder(inflater.inflate(R.layout.item_dynamic_detail_two_four,parent,false));
                break;
            case 10:
                //点赞
                holder = new ClickLikeViewHolder(inflater.inflate(R.layout.item_dynamic_detail_clicklike,parent,false));
                break;
            case 11:
                //评论
                holder = new CommentViewHolder(inflater.inflate(R.layout.item_dynamic_detail_comment,parent,false));
                break;
            default:
                holder = new NineImageViewHolder(inflater.inflate(R.layout.item_dynamic_detail_default,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same numbers as onCreateViewHolder, so each cast below matches the
        // holder class built for that type.
        int viewType = getItemViewType(position);
        switch (viewType){
            case 10:
                //点赞列表
                ClickLikeViewHolder clickLikeViewHolder = (ClickLikeViewHolder) holder;
                // Shows the post's total like count, which may be larger than the number of
                // avatars drawn.
                clickLikeViewHolder.likeNumText.setText(fragment.getString(R.string.num_person_like,dynamicInfo.getClickLikeNum()));
                // Falls through from the list size downward, hiding every avatar slot past the
                // last liker. A holder bound again keeps its earlier visibility, so this reset is
                // needed. Example: size 3 hides headView4 to headView9; size 9 or more hides none.
                switch (clickLikeList.size()){
                    case 1:
                        clickLikeViewHolder.headView2.setVisibility(View.INVISIBLE);
                    case 2:
                        clickLikeViewHolder.headView3.setVisibility(View.INVISIBLE);
                    case 3:
                        clickLikeViewHolder.headView4.setVisibility(View.INVISIBLE);
                    case 4:
                        clickLikeViewHolder.headView5.setVisibility(View.INVISIBLE);
                    case 5:
                        clickLikeViewHolder.headView6.setVisibility(View.INVISIBLE);
                    case 6:
                        clickLikeViewHolder.headView7.setVisibility(View.INVISIBLE);
                    case 7:
                        clickLikeViewHolder.headView8.setVisibility(View.INVISIBLE);
                    case 8:
                        clickLikeViewHolder.headView9.setVisibility(View.INVISIBLE);
                    default:
                        break;
                }
                // Falls through from the list size down to case 2, showing and loading one avatar
                // per liker. Sizes above 8 take the default and draw only the first nine. Example:
                // size 3 enters at case 3 and fills headView3, then headView2.
                switch (clickLikeList.size()){
                    default:
                        clickLikeViewHolder.headView9.setVisibility(View.VISIBLE);
                        // Avatar and image paths are stored relative and appended to a fixed
                        // server prefix.
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(8).getHeadPath(),clickLikeViewHolder.headView9);
                    case 8:
                        clickLikeViewHolder.headView8.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(7).getHeadPath(),clickLikeViewHolder.headView8);
                    case 7:
                        clickLikeViewHolder.headView7.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(6).getHeadPath(),clickLikeViewHolder.headView7);
                    case 6:
                        clickLikeViewHolder.headView6.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(5).getHeadPath(),clickLikeViewHolder.headView6);
                    case 5:
                        clickLikeViewHolder.headView5.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(4).getHeadPath(),clickLikeViewHolder.headView5);
                    case 4:
                        clickLikeViewHolder.headView4.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(3).getHeadPath(),clickLikeViewHolder.headView4);
                    case 3:
                        clickLikeViewHolder.headView3.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(2).getHeadPath(),clickLikeViewHolder.headView3);
                    case 2:
                        clickLikeViewHolder.headView2.setVisibility(View.VISIBLE);
                        fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(1).getHeadPath(),clickLikeViewHolder.headView2);
                    case 1:
                }
                // headView1 is never hidden and always gets the first liker; this row exists only
                // when the list is non-empty, so index 0 is present.
                fragment.loadImage("http://www.sportapp.example/vrbicycle" + clickLikeList.get(0).getHeadPath(),clickLikeViewHolder.headView1);
                break;
            case 11:
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                // Maps adapter position to comment index by skipping row 0 and, when present, the
                // like row. Example: with likes, position 2 is comment 0; without likes, position
                // 1 is.
                CommentInfo commentInfo = commentList.get(position - (clickLikeList.size() > 0 ? 2 : 1));
                commentViewHolder.contentText.setText(commentInfo.getContent());
                // Shows only the month and day of the creation time.
                commentViewHolder.dateText.setText(DateUtil.formatDate(commentInfo.getCreateDate().getTimeMillis(), "MM-dd"));
                // Zero replies shows the plain reply label; any other count is shown inside the
                // label.
                if (commentInfo.getReplayNum() == 0) {
                    commentViewHolder.replyCountText.setText(fragment.getString(R.string.reply));
                } else {
                    commentViewHolder.replyCountText.setText(fragment.getString(R.string.reply_count_with_number, commentInfo.getReplayNum()));
                }

                // Comments from this fixed user id get the official-reply name in the theme color,
                // the launcher icon and no distance. The other branch resets all four, so a reused
                // row never keeps that styling.
                if (commentInfo.getUserId().equals("561")) {
                    commentViewHolder.distanceText.setText("");
                    commentViewHolder.nicknameText.setText(fragment.getString(R.string.q_fit_official_reply));
                    commentViewHolder.nicknameText.setTextColor(fragment.getColor(R.color.theme_color));
                    commentViewHolder.headImage.setImageResource(R.mipmap.ic_launcher);
                } else {
                    commentViewHolder.distanceText.setText(fragment.getString(R.string.km_with_brackets, commentInfo.getDistance()));
                    commentViewHolder.nicknameText.setText(commentInfo.getNickName());
                    commentViewHolder.nicknameText.setTextColor(0xff1a1a1a);
                    fragment.loadImage("http://www.sportapp.example/vrbicycle" + commentInfo.getHeadPath(), commentViewHolder.headImage);
                }
                break;
            default:
                //自定义图片数量
                DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
                // Binds the text, comment count and like count that every image layout shares.
                dynamicViewHolder.contentText.setText(dynamicInfo.getDynamicContent());
                dynamicViewHolder.commentText.setText(String.valueOf(dynamicInfo.getCommentNum()));
                dynamicViewHolder.likeCountText.setText(String.valueOf(dynamicInfo.getClickLikeNum()));
                // Both branches set the count color and the icon, so a re-bound holder always
                // shows the current like state.
                if (dynamicInfo.hasClickLike()) {
                    dynamicViewHolder.likeCountText.setTextColor(ContextCompat.getColor(fragment.getHostActivity(), R.color.theme_color));
                    dynamicViewHolder.likeImage.setImageResource(R.drawable.dynamic_tag_like_select);
                } else {
                    dynamicViewHolder.likeCountText.setTextColor(0xff1a1a1a);
                    dynamicViewHolder.likeImage.setImageResource(R.drawable.dynamic_tag_like_not_select);
                }
                // Hides grid cells the image count leaves empty: count 2 hides cells 3 and 4 of
                // the four-cell grid, and counts 3 to 8 fall through, hiding every cell from one
                // past the count to imageView9. Counts 4 and 9 hide nothing, and count 0 hides the
                // lone image view.
                switch (dynamicInfo.getImgCount()) {
                    case 0:
                        dynamicViewHolder.imageView1.setVisibility(View.GONE);
                        break;
                    case 2:
                        dynamicViewHolder.imageView3.setVisibility(View.GONE);
                        dynamicViewHolder.imageView4.setVisibility(View.GONE);
                        break;
                    case 3:
                        dynamicViewHolder.imageView4.setVisibility(View.GONE);
                        dynamicViewHolder.imageView5.setVisibility(View.GONE);
                    case 5:
                        dynamicViewHolder.imageView6.setVisibility(View.GONE);
                    case 6:
                        dynamicViewHolder.imageView7.setVisibility(View.GONE);
                    case 7:
                        dynamicViewHolder.imageView8.setVisibility(View.GONE);
                    case 8:
                        dynamicViewHolder.imageView9.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                ArrayList<String> thumbList = dynamicInfo.getImgUrlList();
                // A single image is sized from its stored width and height instead of a fixed
                // cell.
                if (dynamicInfo.getImgCount() == 1) {
                    dynamicViewHolder.imageView1.setVisibility(View.VISIBLE);
                    // The first size entry is cast to ImageSize, so a single-image post needs a
                    // non-empty size list.
                    DynamicInfo.ImageSize imgSize = (DynamicInfo.ImageSize) dynamicInfo.getImgSizeList().get(0);
                    int width = imgSize.getWidth();
                    int height = imgSize.getHeight();
                    ViewGroup.LayoutParams layoutParams = dynamicViewHolder.imageView1.getLayoutParams();
                    // Images whose width-to-height ratio is at least screenRatio fit itemWidth;
                    // narrower ones fit screenHeight. Example with itemWidth 1020 and screenHeight
                    // 1080: 2000x1000 becomes 1020x510, and 600x1200 becomes 540x1080.
                    if ((float) width / (float) height >= screenRatio) {
                        layoutParams.width = itemWidth;
                        layoutParams.height = (int) (itemWidth * height / (float) width);
                    } else {
                        layoutParams.width = (int) (screenHeight * width / (float) height);
                        layoutParams.height = screenHeight;
                    }
                    dynamicViewHolder.imageView1.setLayoutParams(layoutParams);
                } else {
                    // Falls through from the count down to case 2, showing and loading each cell
                    // from the one matching the count down to imageView2, so the URL list needs at
                    // least that many entries. Counts 0 and above 9 return here and load nothing.
                    switch (dynamicInfo.getImgCount()) {
                        case 1:
                            break;
                        case 9:
                            dynamicViewHolder.imageView9.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(8), dynamicViewHolder.imageView9);
                        case 8:
                            dynamicViewHolder.imageView8.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(7), dynamicViewHolder.imageView8);
                        case 7:
                            dynamicViewHolder.imageView7.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(6), dynamicViewHolder.imageView7);
                        case 6:
                            dynamicViewHolder.imageView6.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(5), dynamicViewHolder.imageView6);
                        case 5:
                            dynamicViewHolder.imageView5.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(4), dynamicViewHolder.imageView5);
                        case 4:
                            dynamicViewHolder.imageView4.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(3), dynamicViewHolder.imageView4);
                        case 3:
                            dynamicViewHolder.imageView3.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(2), dynamicViewHolder.imageView3);
                        case 2:
                            dynamicViewHolder.imageView2.setVisibility(View.VISIBLE);
                            fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(1), dynamicViewHolder.imageView2);
                            break;
                        default:
                            return;
                    }
                    // imageView1 is shown for every multi-image count and is loaded below,
                    // together with the single-image case.
                    dynamicViewHolder.imageView1.setVisibility(View.VISIBLE);
                }
                fragment.loadImage("http://www.sportapp.example/vrbicycle" + thumbList.get(0), dynamicViewHolder.imageView1);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With no post there are no rows, which also keeps getItemViewType from reading a null
        // post.
        if(dynamicInfo == null)
            return 0;
        // Row 0 is the post, one row is added when any likes exist, then one row per comment.
        // Example: 3 comments with likes give 5 rows; with no likes, 4.
        return clickLikeList.size() > 0 ? 2 + commentList.size() : 1 + commentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0's type is the post's image count; row 1 is the like row only when likes exist, and
        // every later row is a comment.
        switch (position){
            case 0:
                return dynamicInfo.getImgCount();
            case 1:
                return clickLikeList.size() > 0 ? 10 : 11;
            default:
                return 11;
        }
    }

    /**
     * 设置点赞按钮的单击事件
     */
    public void setLikeClickListener(OnItemClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    /**
     * Does not notify the adapter; the caller must refresh the list after setting the post.
     */
    public void setDynamicInfo(DynamicInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }

    /**
     * Base holder for every post layout. It finds the text and like views they all share;
     * subclasses assign only the image views their layout has, leaving the rest null.
     */
    class DynamicViewHolder extends RecyclerView.ViewHolder{
        ImageView likeImage;
        TextView contentText;
        TextView commentText;
        TextView likeCountText;
        LinearLayout likeLayout;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        ImageView imageView5;
        ImageView imageView6;
        ImageView imageView7;
        ImageView imageView8;
        ImageView imageView9;
        private DynamicViewHolder(View view) {
            super(view);
            likeImage = (ImageView) view.findViewById(R.id.img_like);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            commentText = (TextView) view.findViewById(R.id.tv_comment);
            likeCountText = (TextView) view.findViewById(R.id.tv_like);
            likeLayout = (LinearLayout) view.findViewById(R.id.ly_like);

            // Reports the holder's current adapter position, which is 0 for the post row.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeClickListener != null) {
                        likeClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Opens the image viewer at this cell's index with the post's full URL list, read when
         * tapped, so it reflects the post bound at that time.
         */
        void bindImageClick(final ImageView imageView, final int index){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("index",index);
                    args.putBoolean("isAbsolute",false);
                    args.putStringArrayList("urlList",dynamicInfo.getImgUrlList());
                    fragment.getHostActivity().startFragmentWithArgs(CheckImgFragment.class,args);
                }
            });
        }
    }

    /**
     * Holder for image counts 0 and 1; only imageView1 is assigned.
     */
    private class OneImageViewHolder extends DynamicViewHolder{
        private OneImageViewHolder(View view){
            super(view);
            imageView1 = (ImageView) view.findViewById(R.id.image_view1);
            bindImageClick(imageView1,0);
        }
    }

    /**
     * Holder for counts 2 and 4; imageView5 to imageView9 stay null, and binding never touches
     * them for these counts.
     */
    private class FourImageViewHolder extends DynamicViewHolder{
        private FourImageViewHolder(View view){
            super(view);
            imageView1 = (ImageView) view.findViewById(R.id.image_view1);
            imageView2 = (ImageView) view.findViewById(R.id.image_view2);
            imageView3 = (ImageView) view.findViewById(R.id.image_view3);
            imageView4 = (ImageView) view.findViewById(R.id.image_view4);

            bindImageClick(imageView1,0);
            bindImageClick(imageView2,1);
            bindImageClick(imageView3,2);
            bindImageClick(imageView4,3);
        }
    }

    /**
     * Holder for count 3 and for counts 5 and up, with all nine cells opening the viewer at
     * indexes 0 to 8.
     */
    private class NineImageViewHolder extends DynamicViewHolder{
        private NineImageViewHolder(View view){
            super(view);
            imageView1 = (ImageView) view.findViewById(R.id.image_view1);
            imageView2 = (ImageView) view.findViewById(R.id.image_view2);
            imageView3 = (ImageView) view.findViewById(R.id.image_view3);
            imageView4 = (ImageView) view.findViewById(R.id.image_view4);
            imageView5 = (ImageView) view.findViewById(R.id.image_view5);
            imageView6 = (ImageView) view.findViewById(R.id.image_view6);
            imageView7 = (ImageView) view.findViewById(R.id.image_view7);
            imageView8 = (ImageView) view.findViewById(R.id.image_view8);
            imageView9 = (ImageView) view.findViewById(R.id.image_view9);

            bindImageClick(imageView1,0);
            bindImageClick(imageView2,1);
            bindImageClick(imageView3,2);
            bindImageClick(imageView4,3);
            bindImageClick(imageView5,4);
            bindImageClick(imageView6,5);
            bindImageClick(imageView7,6);
            bindImageClick(imageView8,7);
            bindImageClick(imageView9,8);
        }
    }

    /**
     * Like row: nine avatar slots and a trailing more icon.
     */
    private class ClickLikeViewHolder extends RecyclerView.ViewHolder{
        private ImageView headView1;
        private ImageView headView2;
        private ImageView headView3;
        private ImageView headView4;
        private ImageView headView5;
        private ImageView headView6;
        private ImageView headView7;
        private ImageView headView8;
        private ImageView headView9;
        private TextView likeNumText;
        private ImageView moreImage;

        private ClickLikeViewHolder(View view){
            super(view);
            likeNumText = (TextView) view.findViewById(R.id.tv_click_like_num);
            headView1 = (ImageView) view.findViewById(R.id.img_head_view1);
            headView2 = (ImageView) view.findViewById(R.id.img_head_view2);
            headView3 = (ImageView) view.findViewById(R.id.img_head_view3);
            headView4 = (ImageView) view.findViewById(R.id.img_head_view4);
            headView5 = (ImageView) view.findViewById(R.id.img_head_view5);
            headView6 = (ImageView) view.findViewById(R.id.img_head_view6);
            headView7 = (ImageView) view.findViewById(R.id.img_head_view7);
            headView8 = (ImageView) view.findViewById(R.id.img_head_view8);
            headView9 = (ImageView) view.findViewById(R.id.img_head_view9);
            moreImage = (ImageView) view.findViewById(R.id.img_more);

            // Sets the start margin of avatar slots 2 to 9 and the more icon to 9% of screen
            // width. Example: a 1080 px screen gives 97 px. The casts require these views to be
            // direct children of a ConstraintLayout.
            int marginStart = (int) (fragment.getScreenWidth() * 0.09);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) headView2.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView2.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView3.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView3.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView4.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView4.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView5.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView5.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView6.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView6.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView7.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView7.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView8.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView8.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) headView9.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            headView9.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) moreImage.getLayoutParams();
            layoutParams.setMarginStart(marginStart);
            moreImage.setLayoutParams(layoutParams);

            // Tapping anywhere on the row opens the full like list, passed as a parcelable list,
            // so ClickLikeInfo must be Parcelable.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("clickLikeList",clickLikeList);
                    fragment.getHostActivity().startFragmentWithArgs(ClickLikeDetailFragment.class,args);
                }
            });
        }
    }

    /**
     * Comment row; one click handler serves both the avatar and the reply area, which it tells
     * apart by view id.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView headImage;
        private TextView nicknameText;
        private TextView distanceText;
        private TextView contentText;
        private TextView dateText;
        private TextView replyCountText;

        private CommentViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.img_head);
            nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
            distanceText = (TextView) view.findViewById(R.id.tv_distance);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            replyCountText = (TextView) view.findViewById(R.id.tv_reply_count);

            headImage.setOnClickListener(this);
            ((LinearLayout) view.findViewById(R.id.ll_reply)).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_head:
                    Bundle args = new Bundle();
                    // Uses the same position-to-index offset as binding to find the commenter's id
                    // for the profile screen.
                    args.putString("targetId", commentList.get(getAdapterPosition() - (clickLikeList.size() > 0 ? 2 : 1)).getUserId());
                    fragment.getHostActivity().startFragmentWithArgs(OtherUserInfoFragment.class, args);
                    break;
                case R.id.ll_reply:
                    // Passes the adapter position, not the comment index, so the listener must
                    // subtract the same offset itself.
                    replyClickListener.onItemClick(view,getAdapterPosition());
                    break;
            }

        }
    }

    /**
     * 设置回复按钮单击事件
     */
    public void setReplyClickListener(OnItemClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }
}
