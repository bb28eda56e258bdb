/*
 * Shows an article as one header row followed by one row per comment. Position 0 is always the
 * header, holding the title, the article body and the comment count, and each position i from 1 on
 * maps to comment i - 1. Tapping a commenter's avatar opens that user's profile screen through the
 * host activity.
 */
package com.quasanor.VRSport.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.httpbean.ArticleComment;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.view.CircleImageView;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class ArticleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 评论内容
    private List<ArticleComment> comments;
    private BaseActivity activity;
    private DynamicOld article;

    /**
     * View type and position of the header row; getItemViewType returns it only for position 0.
     */
    final private int headerType = 0;

    public ArticleDetailAdapter(BaseActivity context, DynamicOld article, List<ArticleComment> comments) {
        activity = context;
        this.article = article;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so the list has one row even with no comments.
        return comments.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (i == headerType) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // 加载头部数据
            if(article != null){
            	headerViewHolder.titleText.setText(article.getPassageTitle());
            	// Html.fromHtml followed by toString turns the stored HTML into plain text with
            	// the tags removed, and that text is loaded into the WebView as text/html with no
            	// base URL.
            	String contentStr = Html.fromHtml(article.getPassageContent()).toString();
            	headerViewHolder.contentWebView.loadDataWithBaseURL(null, contentStr, "text/html", "UTF-8", null);
            }
            // With no comments the comment heading is hidden and the return ends the bind there.
            if (comments.size() <= 0) {
                headerViewHolder.commentTitleLayout.setVisibility(View.GONE);
                return;
            } else {
                headerViewHolder.commentTitleLayout.setVisibility(View.VISIBLE);
                headerViewHolder.commentCountText.setText(String.valueOf(comments.size()));
            }
        } else {
            CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
            // 加载评论数据
            ArticleComment comment = comments.get(i - 1);
            // The avatar address is the stored relative logo path appended to a fixed server
            // prefix.
            activity.loadImage("http://www.host.example/vrbicycle" + comment.getUserLogo(), commentViewHolder.headImage);
            commentViewHolder.contentText.setText(comment.getContentStr());
            commentViewHolder.nicknameText.setText(comment.getUserNickName());
            commentViewHolder.timeText.setText(comment.getCommentsTime().getStandardDateAndTime());
        }
    }

    /**
     * Only stores the article; the caller must notify the adapter, for example for position 0, for
     * the header to redraw.
     */
    public void setArticle(DynamicOld article) {
    	this.article = article;
    }
  
    @Override
    public int getItemViewType(int i) {
        if (i == 0)
            return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Any type other than the header gets the comment layout.
        if (i != headerType) {
            return new CommentViewHolder(inflater.inflate(R.layout.item_comment_article, viewGroup, false));
        }
        return new HeaderViewHolder(inflater.inflate(R.layout.item_article_detail_head, viewGroup, false));
    }

    /**
     * 评论 ViewHolder
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView headImage;
        private TextView nicknameText, contentText, timeText;

        private CommentViewHolder(View itemView) {
            super(itemView);
            headImage = (CircleImageView) itemView.findViewById(R.id.img_head);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

            // 头像大小设定为屏幕宽的10%
            int imgWidth = activity.getResources().getDisplayMetrics().widthPixels * 10 / 100;
            ViewGroup.LayoutParams l = headImage.getLayoutParams();
            l.height = l.width = imgWidth;
            headImage.setLayoutParams(l);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The adapter position minus one for the header gives the comment index, whose
                    // user id is passed as targetId.
                    bundle.putString("targetId", comments.get(getAdapterPosition() - 1).getUserId());
                    activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
                }
            });
        }
    }

    /**
     * 头部布局 ViewHolder
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, timeText, commentCountText;
        private LinearLayout commentTitleLayout;
        private WebView contentWebView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_size);
            commentTitleLayout = (LinearLayout) itemView.findViewById(R.id.ly_comment_title);
            contentWebView = (WebView) itemView.findViewById(R.id.webView);
        }
    }
}
