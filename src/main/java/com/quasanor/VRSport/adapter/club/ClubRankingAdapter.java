/*
 * Builds the club ranking list. Row 0 is a header with the current user's own rank and the
 * walking/riding tabs, and each later row shows one entry of rankingData. Rows are offset by one,
 * so position n shows rankingData.get(n - 1). The shared showSteps flag decides whether bound rows
 * show step counts or riding distance, and the header's tab taps flip it before telling the
 * walking or riding listener. HeadViewHolder stores its views in adapter fields, so binding the
 * header depends on a header holder having been created first.
 */
package com.quasanor.VRSport.adapter.club;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.httpbean.club.ClubRankingInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

/**
 * 俱乐部排行榜
 */

public class ClubRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies resources, strings, the application's current user id and image loading for every
     * bound row.
     */
    private BaseActivity activity;
    /**
     * Ranked entries shown from position 1 onward. getItemCount reads its size, so it must be
     * non-null.
     */
    private List<ClubRankingInfo> rankingData;
    /**
     * Only the first element is used, for the header. Null or empty hides the my-ranking layout.
     * Replaced by setHeadData and read again at the next header bind.
     */
    private List<ClubRankingInfo> headData;
    /**
     * Read once from the display metrics at construction.
     */
    private int screenWidth;
    private OnItemClickListener itemClickListener;
    /**
     * Called after the walking tab in the header is selected. It must be set before the header can
     * be tapped.
     */
    private OnItemClickListener walkingClickListener;
    /**
     * Called after the riding tab in the header is selected. It must be set before the header can
     * be tapped.
     */
    private OnItemClickListener ridingClickListener;

    /**
     * Assigned by the HeadViewHolder constructor, so it points into the most recently created
     * header. The header bind shows or hides it.
     */
    public LinearLayout mineRankingLayout;
    /**
     * Tab views below are filled in by HeadViewHolder and read by its selectTab and onClick.
     */
    private LinearLayout ridingLayout;
    private LinearLayout walkingLayout;
    private TextView ridingText;
    private TextView walkingText;
    private ImageView walkingGrayIcon;
    private ImageView walkingSelectIcon;
    private ImageView ridingGrayIcon;
    private ImageView ridingSelectIcon;
    /**
     * Read at each bind and when a header holder is created. Header tab taps change it before
     * notifying listeners, and callers may also set it. The change shows only in rows bound
     * afterwards.
     */
    public boolean showSteps = true;   //true 显示步行模式的数据 false 显示骑行模式的数据

    public ClubRankingAdapter(BaseActivity activity, List<ClubRankingInfo> rankingData) {
        this.activity = activity;
        this.rankingData = rankingData;
        //获取屏幕宽度
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. An empty list still yields 1 item, the header alone.
        return rankingData.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The top three rows change their background and icon without resetting them. Keeping
        // holders out of recycling stops those changes from appearing on other positions.
        holder.setIsRecyclable(false);
        switch (getItemViewType(position)) {
            case 0:
                HeadViewHolder myHolder = (HeadViewHolder) holder;
                // A non-empty headData makes the my-ranking block visible. Otherwise the block is
                // hidden and nothing else is bound.
                if (headData != null && headData.size() > 0) {
                    ClubRankingInfo rank = headData.get(0);
                    String userId = ((BaseApplication)activity.getApplication()).getCurrentUserId();
                    mineRankingLayout.setVisibility(View.VISIBLE);
                    // The rank fields are filled only when the first header entry belongs to the
                    // logged-in user. Otherwise the block stays visible with the layout's default
                    // content.
                    if (null != rank && userId.equals(rank.getUserId())) {
                        //设置排名数据
                        myHolder.rankingText.setText(rank.getRanking() + "");
                        myHolder.partNameText.setText(rank.getUserNickName());
                        // The logo path from the entry is appended to a fixed image address prefix
                        // before loading into the avatar view.
                        activity.loadImage("http://images.example/vrbicycle" + rank.getUserLogo(), myHolder.headImage);
                        if (showSteps) {
                            //显示步数
                            myHolder.bushuText.setText(rank.getUserStepCount() + activity.getString(R.string.step_num));
                        } else {
                            //显示骑行数据
                            myHolder.bushuText.setText(rank.getUserRidingCount() + activity.getString(R.string.km));
                        }
                    }
                }else {
                    mineRankingLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                RankingViewHolder viewHolder = (RankingViewHolder) holder;
                // The list index is position minus one because of the header, e.g. position 1
                // reads index 0.
                if (rankingData != null && rankingData.size() > 0) {
                    ClubRankingInfo info = rankingData.get(position - 1);

                    //判断排名的数字显示
                    if (position < 4) {
                        viewHolder.rankingText.setVisibility(View.GONE);
                        viewHolder.rankingIcon.setVisibility(View.VISIBLE);
                        if (position == 1) {
                            // Only the three medal rows set a white background. The other rows
                            // keep the layout's background.
                            viewHolder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            viewHolder.rankingIcon.setBackground(activity.getResources().getDrawable(R.drawable.number1));
                        }
                        if (position == 2) {
                            viewHolder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            viewHolder.rankingIcon.setBackground(activity.getResources().getDrawable(R.drawable.number2));
                        }
                        if (position == 3) {
                            viewHolder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            viewHolder.rankingIcon.setBackground(activity.getResources().getDrawable(R.drawable.number3));
                        }

                    } else {
                        viewHolder.rankingText.setVisibility(View.VISIBLE);
                        viewHolder.rankingIcon.setVisibility(View.GONE);
                        viewHolder.rankingText.setText(info.getRanking() + "");
                    }

                    //设置个人姓名
                    viewHolder.partNameText.setText(info.getUserNickName());
                    //根据显示数据的不同修改相应的属性
                    if (showSteps) {
                        //显示步数
                        viewHolder.bushuText.setText(info.getUserStepCount() + activity.getString(R.string.step_num));
                    } else {
                        //显示骑行数据
                        viewHolder.bushuText.setText(info.getUserRidingCount() + activity.getString(R.string.km));
                    }
                    //设置头像
                    activity.loadImage("http://images.example/vrbicycle" + info.getUserLogo(), viewHolder.headImage);
                }
                break;
        }
    }

    //设置点击的监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Clicks on ranking rows report adapter positions that include the header, so position n
        // is rankingData index n - 1.
        itemClickListener = listener;
    }

    public void setOnWalkingClickListener(OnItemClickListener listener) {
        walkingClickListener = listener;
    }

    public void setOnRidingClickListener(OnItemClickListener listener) {
        ridingClickListener = listener;
    }

    //设置头部的数据
    public void setHeadData(List<ClubRankingInfo> data) {
        // Stores the list reference only. The header shows it after the next bind, e.g. after the
        // caller notifies the adapter.
        headData = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a ranking row. onCreateViewHolder and onBindViewHolder
        // switch on these same values.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 0) {
            //我的排名
            view = layoutInflater.inflate(R.layout.item_club_ranking_head, parent, false);
            return new HeadViewHolder(view);
        } else {
            //其他人的排行榜
            view = layoutInflater.inflate(R.layout.item_club_ranking, parent, false);
            return new RankingViewHolder(view);
        }
    }

    /**
     * Holds one ranking row's views. Its root view is kept so the bind step can recolor the top
     * three rows.
     */
    private class RankingViewHolder extends RecyclerView.ViewHolder {
        private TextView rankingText;
        private TextView partNameText;
        private TextView bushuText;
        private ImageView rankingIcon;
        private ImageView headImage;
        private View rootView;

        public RankingViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            rankingText = (TextView) itemView.findViewById(R.id.tv_ranking_number);
            partNameText = (TextView) itemView.findViewById(R.id.tv_club_part_name);
            bushuText = (TextView) itemView.findViewById(R.id.tv_club_ranking_bushu);
            rankingIcon = (ImageView) itemView.findViewById(R.id.iv_ranking_number);
            headImage = (ImageView) itemView.findViewById(R.id.iv_club_headportrait);

            //item 的点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the current adapter position, which is one more than the rankingData
                    // index.
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            });

        }
    }

    /**
     * Holds the header views and handles its own tab clicks. It writes its tab and my-ranking
     * views into adapter fields.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView rankingText;
        private TextView partNameText;
        private TextView bushuText;
        private ImageView rankingIcon;
        private ImageView headImage;

        private HeadViewHolder(View itemView) {
            super(itemView);
            rankingIcon = (ImageView) itemView.findViewById(R.id.iv_ranking_number);
            rankingText = (TextView) itemView.findViewById(R.id.tv_ranking_number);
            partNameText = (TextView) itemView.findViewById(R.id.tv_club_part_name);
            bushuText = (TextView) itemView.findViewById(R.id.tv_club_ranking_bushu);
            headImage = (ImageView) itemView.findViewById(R.id.iv_club_headportrait);

            // Stored on the adapter so onBindViewHolder can toggle it, since the header bind does
            // not read it from the holder.
            mineRankingLayout = (LinearLayout)itemView.findViewById(R.id.ll_mine_ranking);

            ridingLayout = (LinearLayout)itemView.findViewById(R.id.ll_riding);
            ridingLayout.setOnClickListener(this);

            walkingLayout = (LinearLayout)itemView.findViewById(R.id.ll_walking);
            walkingLayout.setOnClickListener(this);

            ridingText = (TextView)itemView.findViewById(R.id.tv_riding);
            walkingText = (TextView)itemView.findViewById(R.id.tv_walking);

            ridingGrayIcon = (ImageView)itemView.findViewById(R.id.iv_riding_gray);
            ridingSelectIcon = (ImageView)itemView.findViewById(R.id.iv_riding_select);

            walkingGrayIcon = (ImageView)itemView.findViewById(R.id.iv_walking_gray);
            walkingSelectIcon = (ImageView)itemView.findViewById(R.id.iv_walking_select);
            // The starting tab follows showSteps as it is when the header is created.
            if (showSteps) {
                selectTab(walkingText, walkingSelectIcon, ridingGrayIcon);
            } else {
                selectTab(ridingText, ridingSelectIcon, walkingGrayIcon);
            }

        }

        /**
         * Resets both tab texts to gray and hides all four icons. It then colors the chosen text,
         * shows its selected icon and shows the other tab's gray icon. For walking, that is the
         * walking text, walkingSelectIcon and ridingGrayIcon.
         */
        private void selectTab(TextView tabText, ImageView selectedIcon, ImageView grayIcon) {
            ridingText.setTextColor(Color.parseColor("#666666"));
            walkingText.setTextColor(Color.parseColor("#666666"));

            ridingSelectIcon.setVisibility(View.GONE);
            walkingSelectIcon.setVisibility(View.GONE);

            ridingGrayIcon.setVisibility(View.GONE);
            walkingGrayIcon.setVisibility(View.GONE);

            tabText.setTextColor(Color.parseColor("#F39221"));
            selectedIcon.setVisibility(View.VISIBLE);
            grayIcon.setVisibility(View.VISIBLE);

        }

        @Override
        public void onClick(View view) {
            // Each branch updates the tab look, then the flag, then the listener. Any rebind the
            // listener triggers therefore already sees the new mode.
            switch (view.getId()) {
                case R.id.ll_walking:
                    selectTab(walkingText, walkingSelectIcon, ridingGrayIcon);
                    showSteps = true;
                    // The position passed is the header's own adapter position, normally 0.
                    walkingClickListener.onItemClick(view, getAdapterPosition());
                    break;
                case R.id.ll_riding:
                    selectTab(ridingText, ridingSelectIcon, walkingGrayIcon);
                    showSteps = false;
                    ridingClickListener.onItemClick(view, getAdapterPosition());
                    break;
            }
        }
    }
}
