/*
 * Renders a list of comments, each with author, distance, text and date, and for replies a quoted
 * parent comment. createHolder and bindHolder do the work behind the RecyclerView callbacks. The
 * holder itself answers taps: the avatar opens the author's profile, and reply-area taps go to the
 * listener set through setItemClickListener. That listener field is read at tap time, so it may be
 * set after rows exist. The fragment supplies strings, colours, image loading and the host
 * activity used for navigation.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.httpbean.dynamic.CommentInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseFragment;

import java.util.List;

public class CommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CommentInfo> comments;
    private BaseFragment fragment;
    private OnItemClickListener clickListener;

    public CommentDetailAdapter(BaseFragment fragment, List<CommentInfo> comments) {
        this.comments = comments;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public CommentHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_detail, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CommentHolder)holder, position);
    }

    public void bindHolder(CommentHolder holder, int position) {
        CommentInfo comment = comments.get(position);
        holder.contentText.setText(comment.getContent());
        // Only month and day are shown, formatted from the creation time in milliseconds.
        holder.dateText.setText(DateUtil.formatDate(comment.getCreateDate().getTimeMillis(), "MM-dd"));

        // user "561" is the official account
        if (comment.getUserId().equals("561")) {
            holder.distanceText.setText("");
            holder.nicknameText.setText(fragment.getString(R.string.q_fit_official_reply));
            holder.nicknameText.setTextColor(fragment.getColor(R.color.theme_color));
            holder.headImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            // The distance is passed as the format argument of a string resource rather than
            // joined by hand.
            holder.distanceText.setText(fragment.getString(R.string.km_with_brackets, comment.getDistance()));
            holder.nicknameText.setText(comment.getNickName());
            // This resets the theme colour that the official branch may have left on a recycled
            // row.
            holder.nicknameText.setTextColor(0xFF1A1A1A);
            // The avatar address is a fixed file-server prefix joined with the commenter's head
            // path.
            fragment.loadImage("http://www.media-host.example/files" + comment.getHeadPath(), holder.headImage);
        }

        // Level 2 hides the quoted block. Any other level shows it and sets the parent's nickname
        // and text again on each bind.
        if (comment.getCommentLevel() == 2) {
            holder.superCommentLayout.setVisibility(View.GONE);
        } else {
            holder.superCommentLayout.setVisibility(View.VISIBLE);
            holder.superNicknameText.setText(comment.getSuperNickName());
            holder.superContentText.setText(comment.getSuperContent());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ViewGroup superCommentLayout;
        private ImageView headImage;
        private TextView nicknameText;
        private TextView distanceText;
        private TextView contentText;
        private TextView dateText;
        private TextView superNicknameText;
        private TextView superContentText;

        private CommentHolder(View v) {
            super(v);
            headImage = (ImageView)v.findViewById(R.id.img_head);
            nicknameText = (TextView)v.findViewById(R.id.tv_nickname);
            distanceText = (TextView)v.findViewById(R.id.tv_distance);
            contentText = (TextView)v.findViewById(R.id.tv_content);
            dateText = (TextView)v.findViewById(R.id.tv_date);
            superNicknameText = (TextView)v.findViewById(R.id.tv_super_nickname);
            superContentText = (TextView)v.findViewById(R.id.tv_super_content);
            superCommentLayout = (ViewGroup)v.findViewById(R.id.cl_super_comment);
            headImage.setOnClickListener(this);

            LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.ll_reply);
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // One handler serves both tapped views, and the view id tells them apart.
            switch (v.getId()) {
                case R.id.img_head:
                    Bundle args = new Bundle();
                    // The row's current index picks the comment, and its user id goes to the
                    // profile screen under the key targetId.
                    CommentInfo clickComment = comments.get(getAdapterPosition());
                    args.putString("targetId", clickComment.getUserId());
                    fragment.getHostActivity().startFragmentWithArgs(OtherUserInfoFragment.class, args);
                    break;
                case R.id.ll_reply:
                    // The reply area reports the row's current adapter position to the listener
                    // set through setItemClickListener.
                    clickListener.onItemClick(v, getAdapterPosition());
                    break;
            }
        }
    }
}
