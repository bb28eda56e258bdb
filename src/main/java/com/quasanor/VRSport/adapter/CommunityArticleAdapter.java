/*
 * Builds a feed of one banner row followed by one row per article. getItemViewType marks position
 * 0 as type 0 and every other position as type 1, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder then shifts the position down by one to find the article. The banner
 * cycles the scroll pictures of the first three articles and opens an article's detail screen when
 * tapped. Article rows report taps on the whole row, the like area and the comment line to three
 * separate listeners. These are read at tap time, so they can be set in any order.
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
import com.quasanor.VRSport.fragment.find.ArticleDetailFragment;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.view.ImageCycleView;
import com.solrolin.framework.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CommunityArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<DynamicOld> articles;
    /**
     * The whole-row tap listener receives the adapter position, which counts the banner, so the
     * first article reports 1.
     */
    private OnItemClickListener clickListener;
    /**
     * The like-area listener also receives the adapter position including the banner row.
     */
    private OnItemClickListener likeListener;
    private OnItemClickListener commentListener;

    public CommunityArticleAdapter(BaseActivity activity, List<DynamicOld> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    @Override
    public int getItemCount() {
        // One extra row holds the banner, so 5 articles give 6 rows. A null list gives no rows,
        // while an empty list still gives the banner row.
        return articles == null ? 0 : articles.size() + 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position 0 is the banner, articles start at position 1
        if (position != 0) {
            // Row 3, for example, shows articles.get(2).
            DynamicOld article = articles.get(position - 1);
            ArticleHolder articleHolder = (ArticleHolder)holder;
            if (article != null) {
                // The add-one icon is hidden on every bind, so a recycled row starts without it.
                articleHolder.addOneIcon.setVisibility(View.INVISIBLE);
                articleHolder.titleText.setText(article.getPassageTitle());
                articleHolder.readCountText.setText(String.valueOf(article.getClickAmount()));
                articleHolder.likeCountText.setText(String.valueOf(article.getPraiseAmount()));
                // The cover address is the fixed file-server prefix plus the article's picture
                // path.
                activity.loadImage("http://www.media-host.example/files" + article.getPicUrl(), articleHolder.coverImage);
                String text;
                // An empty display name blanks the author line. Otherwise the name and the comment
                // count are joined around fixed text.
                if (article.getDisplayName().equals("")) {
                    text = "";
                } else {
                    text = article.getDisplayName() + "\u3000\u7b49" + article.getCommentCt() + "\u4eba\u8bc4\u8bba";
                }
                articleHolder.authorName.setText(text);
                // The avatar leaves the layout when there is no logo path. It is made visible
                // again in the other branch because rows are reused.
                if (article.getDisplayLogo().equals("")) {
                    articleHolder.authorAvatar.setVisibility(View.GONE);
                } else {
                    articleHolder.authorAvatar.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.media-host.example/files" + article.getDisplayLogo(), articleHolder.authorAvatar);
                }
                // The icon follows the article's liked flag, and both branches set it because rows
                // are reused.
                if (article.isliked()){
                    articleHolder.likeIcon.setImageResource(R.drawable.zan);
                } else {
                    articleHolder.likeIcon.setImageResource(R.drawable.community_like);
                }
            }
        } else {
            BannerHolder bannerHolder = (BannerHolder)holder;
            // With no articles, the banner is left unconfigured and does not start playing.
            if (articles != null && articles.size() > 0) {
                ArrayList list = new ArrayList<>();
                // The loop takes at most three pictures; with two articles it stops after index 1.
                for (int i = 0; i < 3 && i < articles.size(); i++) {
                    list.add("http://www.media-host.example/files" + articles.get(i).getScrollPic());
                }
                // Loading each banner picture is handed to the activity's image loader.
                bannerHolder.bannerView.setImageResources(list, new ImageCycleView.ImageLoader() {
                    @Override
                    public void displayImage(String imageURL, ImageView imageView) {
                        activity.loadImage(imageURL, imageView);
                    }
                });
                bannerHolder.bannerView.setImgClickListener(new ImageCycleView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View imageView) {
                        Bundle args = new Bundle();
                        // The banner index equals the article index, because the pictures come
                        // from articles 0 to 2 in order. The whole article is passed under the key
                        // article.
                        args.putParcelable("article", articles.get(position));
                        activity.startFragmentWithArgs(ArticleDetailFragment.class, args);
                    }
                });
                // Setting pictures, setting the click listener and starting autoplay all happen
                // again on every bind of the banner row.
                bannerHolder.bannerView.startAutoPlay();
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position != 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Type 1 is an article row and type 0 the banner, matching getItemViewType.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.item_community_article, parent, false);
            return new ArticleHolder(view);
        } else if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.item_artcile_banner, parent, false);
            return new BannerHolder(view);
        }
        return null;
    }

    public void setLikeListener(OnItemClickListener listener) {
        likeListener = listener;
    }

    public void setCommentListener(OnItemClickListener listener) {
        commentListener = listener;
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView addOneIcon;
        private ImageView likeIcon;
        private TextView titleText;
        private TextView timeText;
        private TextView likeCountText;
        private TextView readCountText;
        private LinearLayout likeLayout;
        private ImageView authorAvatar;
        private TextView authorName;

        private ArticleHolder(View v) {
            super(v);
            coverImage = (ImageView)v.findViewById(R.id.img_view);
            addOneIcon = (ImageView) v.findViewById(R.id.img_addone);
            likeIcon = (ImageView) v.findViewById(R.id.img_like);
            titleText = (TextView) v.findViewById(R.id.tv_title);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            likeCountText = (TextView) v.findViewById(R.id.tv_like);
            readCountText = (TextView) v.findViewById(R.id.tv_read);
            likeLayout = (LinearLayout) v.findViewById(R.id.ly_like);
            authorAvatar = (ImageView) v.findViewById(R.id.img_headview);
            authorName = (TextView) v.findViewById(R.id.tv_commentname);
            // The listeners are read when the tap happens, so they may be set after rows exist.
            // An unset listener makes the tap do nothing.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeListener != null) {
                        likeListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            // The comment line shares the article; its listener takes the article index.
            authorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListener != null) {
                        commentListener.onItemClick(v, getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    private class BannerHolder extends RecyclerView.ViewHolder {
        private ImageCycleView bannerView;

        private BannerHolder(View v) {
            super(v);
            bannerView = (ImageCycleView) v.findViewById(R.id.cycleView);
            // Setup done once per holder hides the indicator and text, while pictures and the
            // click listener are set on each bind.
            bannerView.setType((byte)0);
            bannerView.setIndicatorVisible(false);
            bannerView.setTextVisible(false);
        }
    }
}
