/*
 * Lists unread messages of a single kind, chosen once at construction: 0 for post messages, 1 for
 * feedback replies and 2 for pushed notices. The viewType byte, not RecyclerView's per-row type,
 * picks both the layout in onCreateViewHolder and the binding in onBindViewHolder. Every element
 * of the list must therefore be the info class that this kind casts to. Both holders forward row
 * taps with the adapter position to one optional shared listener.
 */
package com.quasanor.VRSport.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.httpbean.message.NoReadDynamicMsgInfo;
import com.quasanor.VRSport.httpbean.message.NoReadFeedbackMsgInfo;
import com.quasanor.VRSport.httpbean.message.NoReadPushMsgInfo;
import com.solrolin.framework.BaseActivity;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Applies to every row. Any value other than 0 takes the feedback/push layout, and values
     * other than 0, 1 and 2 are left unbound.
     */
    private byte viewType;
    /**
     * Raw list whose elements onBindViewHolder casts according to viewType.
     */
    private List items;
    private BaseActivity context;
    private OnItemClickListener itemClickListener;

    public MessageListAdapter(byte viewType, BaseActivity context, List items){
        this.viewType = viewType;
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Ignores the viewType parameter; this class does not override getItemViewType, so all
        // rows share one layout.
        switch (this.viewType){
            case 0:
                holder = new DynamicMessageViewHolder(inflater.inflate(R.layout.item_message_dynamic,parent,false));
                break;
            default:
                holder = new FeedbackPushViewHolder(inflater.inflate(R.layout.item_message_feeback_push,parent,false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType){
            case 0:
                //动态消息
                NoReadDynamicMsgInfo msgInfo = (NoReadDynamicMsgInfo) items.get(position);
                DynamicMessageViewHolder dynamicHolder = (DynamicMessageViewHolder) holder;
                // Prefixes the post text with "#".
                dynamicHolder.dynamicText.setText(String.valueOf("#" + msgInfo.getDynamicContent()));
                dynamicHolder.commentText.setText(msgInfo.getCommentContent());
                // Times are shown in the date object's own toString format.
                dynamicHolder.timeText.setText(msgInfo.getCreateDate().toString());
                // Messages from this fixed user id show the launcher icon instead of a loaded
                // avatar.
                if(msgInfo.getUserId().equals("561")){
                    dynamicHolder.headImage.setImageResource(R.mipmap.ic_launcher);
                } else{
                    context.loadImage("http://www.sportapp.example/vrbicycle" + msgInfo.getHeadPath(),dynamicHolder.headImage);
                }
                break;
            case 1:
                //反馈消息
                NoReadFeedbackMsgInfo feedbackMsgInfo = (NoReadFeedbackMsgInfo) items.get(position);
                FeedbackPushViewHolder feedbackViewHolder = (FeedbackPushViewHolder) holder;
                // Feedback rows always use a fixed title and the launcher icon.
                feedbackViewHolder.titleText.setText(context.getString(R.string.feedback_reply));
                feedbackViewHolder.timeText.setText(feedbackMsgInfo.getReplyTime().toString());
                feedbackViewHolder.connectText.setText(feedbackMsgInfo.getReplayContent());
                feedbackViewHolder.logoImage.setImageResource(R.mipmap.ic_launcher);
                break;
            case 2:
                //推送消息
                NoReadPushMsgInfo pushMsgInfo = (NoReadPushMsgInfo) items.get(position);
                FeedbackPushViewHolder pushViewHolder = (FeedbackPushViewHolder) holder;
                pushViewHolder.titleText.setText(pushMsgInfo.getGymName());
                pushViewHolder.timeText.setText(pushMsgInfo.getPushDate().toString());
                pushViewHolder.connectText.setText(pushMsgInfo.getMsg());
                // TextUtils.isEmpty also treats a null logo path as empty.
                if (TextUtils.isEmpty(pushMsgInfo.getGymLogo())) {
                    //场馆logo为空时，则为默认头像
                    pushViewHolder.logoImage.setImageResource(R.mipmap.ic_launcher);
                } else {
                    //否则为场馆logo
                    context.loadImage("http://www.sportapp.example/vrbicycle" + pushMsgInfo.getGymLogo(), pushViewHolder.logoImage);
                }
                //根据点评情况，文本颜色不同
                int color;
                // Review 0 gives a dark title with gray time and text; any other value sets all
                // three to the same light gray. Both branches set every color, so a reused row
                // never keeps the previous state.
                if (pushMsgInfo.getReview() == 0) {
                    pushViewHolder.titleText.setTextColor(0xff4c4c4c);
                    color = 0xff808080;//没点评
                } else {
                    pushViewHolder.titleText.setTextColor(0xffcccccc);
                    color = 0xffcccccc;
                }
                pushViewHolder.timeText.setTextColor(color);
                pushViewHolder.connectText.setTextColor(color);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置列表的项目单击事件
     */
    public void setItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    private class DynamicMessageViewHolder extends RecyclerView.ViewHolder{
        private ImageView headImage;
        private TextView dynamicText;
        private TextView commentText;
        private TextView timeText;

        private DynamicMessageViewHolder(View view){
            super(view);
            headImage = (ImageView) view.findViewById(R.id.img_head);
            dynamicText = (TextView) view.findViewById(R.id.tv_dynamic);
            commentText = (TextView) view.findViewById(R.id.tv_comment);
            timeText = (TextView) view.findViewById(R.id.tv_time);

            // With no listener set, a tap does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(view,getAdapterPosition());
                }
            });
        }
    }

    private class FeedbackPushViewHolder extends RecyclerView.ViewHolder{
        private ImageView logoImage;
        private TextView titleText;
        private TextView connectText;
        private TextView timeText;

        private FeedbackPushViewHolder(View view){
            super(view);

            logoImage = (ImageView) view.findViewById(R.id.img_logo);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            connectText = (TextView) view.findViewById(R.id.tv_connect);

            // Same tap behavior as the post-message holder: the listener gets the adapter position
            // when one is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(view,getAdapterPosition());
                }
            });
        }
    }
}
