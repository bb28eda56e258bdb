/*
 * Shows a list of like records as rows with an avatar, a nickname and a full date-time, built from
 * ClickLikeInfo items held by reference. The RecyclerView calls onCreateViewHolder, which hands
 * off to createHolder to inflate a row and build a ClickLikeHolder. It then calls
 * onBindViewHolder, which casts the holder and hands off to bindHolder to fill it from the list.
 * The row tap listener is given to each holder when it is built, so setItemClickListener must be
 * called before rows are created for those rows to see it. The screen width is read once in the
 * constructor and sizes every avatar.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.dynamic.ClickLikeInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class ClickLikeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private int screenWidth;
    private List<ClickLikeInfo> likes;
    private OnItemClickListener itemClickListener;

    public ClickLikeDetailAdapter(BaseActivity activity, List<ClickLikeInfo> likes) {
        this.likes = likes;
        this.activity = activity;
        // Read once here, so a later change in screen width does not reach this adapter or the
        // holders it builds.
        screenWidth = activity.getScreenWidth();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than failing.
        return likes != null ? likes.size() : 0;
    }

    public ClickLikeHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clicklike_detail, parent, false);
        // The listener is captured now, so holders built before setItemClickListener keep the
        // value the field had at that moment.
        return new ClickLikeHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClickLikeHolder)holder, position);
    }

    public void bindHolder(ClickLikeHolder holder, int position) {
        ClickLikeInfo info = likes.get(position);
        // The creation time in milliseconds is formatted with the date followed by hours, minutes
        // and seconds.
        holder.timeText.setText(DateUtil.formatDate(info.getCreateDate().getTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        holder.nicknameText.setText(info.getNickName());
        // The avatar address is a fixed file-server prefix joined with the stored head path, and
        // the activity does the loading.
        activity.loadImage("http://www.media-host.example/files" + info.getHeadPath(), holder.headImage);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ClickLikeHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nicknameText;
        private TextView timeText;

        private ClickLikeHolder(View v, final OnItemClickListener listener) {
            super(v);
            headImage = (ImageView)v.findViewById(R.id.img_head);
            nicknameText = (TextView)v.findViewById(R.id.tv_nickname);
            timeText = (TextView)v.findViewById(R.id.tv_time);
            // head image is a square of 15% of the screen width
            int headSize = screenWidth * 15 / 100;
            // For a 1080-pixel-wide screen, 1080 * 15 / 100 = 162, so the avatar is set to 162 by
            // 162. The multiply runs first, so the fraction is dropped only once, at the end.
            ViewGroup.LayoutParams params = headImage.getLayoutParams();
            params.width = headSize;
            params.height = headSize;
            headImage.setLayoutParams(params);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's index at tap time, which may differ from
                    // the position it was bound at if items moved.
                    listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
