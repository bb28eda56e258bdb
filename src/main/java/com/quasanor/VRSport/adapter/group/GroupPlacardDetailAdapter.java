/*
 * Shows a list of group placard comments in a RecyclerView, one row per comment, each with the
 * poster's avatar, nickname, creation time and text. onCreateViewHolder and onBindViewHolder only
 * delegate to createHolder and bindComment, so every row shares one layout and one holder type.
 * The activity and the comment list are held by reference, so the caller owns the list and must
 * notify the adapter after changing it.
 */
package com.quasanor.VRSport.adapter.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.group.GroupPlacardComment;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class GroupPlacardDetailAdapter extends RecyclerView.Adapter {

    private BaseActivity activity;
    private List<GroupPlacardComment> comments;

    public GroupPlacardDetailAdapter(BaseActivity activity, List<GroupPlacardComment> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Inflates the comment row without attaching it to the parent, because the RecyclerView
     * attaches the row itself.
     */
    public PlacardCommentHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_placard_comment, parent, false);
        return new PlacardCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a PlacardCommentHolder.
        bindComment((PlacardCommentHolder) holder, position);
    }

    public void bindComment(PlacardCommentHolder holder, int position) {
        GroupPlacardComment comment = comments.get(position);

        holder.contentView.setText(comment.getComment());
        holder.nicknameView.setText(comment.getUserNickName());
        // The creation time in milliseconds is rendered at minute precision with a 24-hour clock,
        // so seconds are dropped.
        holder.timeView.setText(DateUtil.formatDate(comment.getCreateDate().getTimeMillis(), "yyyy-MM-dd HH:mm"));

        // The avatar is fetched by the activity's image loader from a fixed server prefix joined
        // directly to the user's logo path.
        activity.loadImage("http://www.app-server.example/vrbicycle" + comment.getUserLogo(), holder.headImage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the four child views once per inflated row, so binding only sets content.
     */
    class PlacardCommentHolder extends RecyclerView.ViewHolder{

        private ImageView headImage;
        private TextView nicknameView;
        private TextView timeView;
        private TextView contentView;

        private PlacardCommentHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.img_head);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
