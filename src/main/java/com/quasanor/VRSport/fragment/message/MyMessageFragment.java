package com.quasanor.VRSport.fragment.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.MessageListAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.DynamicDetailFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.message.NoReadDynamicMsgInfo;
import com.quasanor.VRSport.httpbean.message.NoReadFeedbackMsgInfo;
import com.quasanor.VRSport.httpbean.message.NoReadPushMsgInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: three tabs, each a MessageListAdapter of one kind. Unread comments on my dynamics
 * (111; a tap marks it read with 112 and opens the dynamic), unread feedback replies (113; a tap
 * marks it read with 114) and vendor pushes, paged (115; a tap on an unread one marks it read
 * with 116 and greys it). Each mark lowers the cached unread count that the badges show.
 */
public class MyMessageFragment extends BaseFragment implements View.OnClickListener {

    private static final byte TYPE_DYNAMIC = 0;
    private static final byte TYPE_FEEDBACK = 1;
    private static final byte TYPE_PUSH = 2;
    private static final int PUSH_PAGE_SIZE = 10;

    private List<NoReadDynamicMsgInfo> dynamicMessages = new ArrayList<>();
    private List<NoReadFeedbackMsgInfo> feedbackMessages = new ArrayList<>();
    private List<NoReadPushMsgInfo> pushMessages = new ArrayList<>();
    private MessageListAdapter[] adapters = new MessageListAdapter[3];
    private TextView[] tabTexts = new TextView[3];
    private byte currentType = TYPE_DYNAMIC;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;

    private BaseApplication app;
    private SharedPreferences preferences;

    /**
     * Pages of 115 received so far and the page last asked for; the next page is asked for only
     * while the last one was full, and page 1 starts the list again.
     */
    private int pushPage;
    private int requestedPushPage;
    private boolean pushHasMore;

    /**
     * The message whose mark-read request is in flight; its reply removes or greys this one.
     */
    private Object markingMessage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_message;
    }

    @Override
    public String getTitle() {
        return getString(R.string.my_message);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff5f5f5;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        app = (BaseApplication) activity.getApplication();
        preferences = getDefaultPrefs();

        tabTexts[TYPE_DYNAMIC] = findView(R.id.tv_tab_dynamic);
        tabTexts[TYPE_FEEDBACK] = findView(R.id.tv_tab_feedback);
        tabTexts[TYPE_PUSH] = findView(R.id.tv_tab_push);
        for (TextView tab : tabTexts) {
            tab.setOnClickListener(this);
        }
        emptyText = findView(R.id.tv_empty);

        adapters[TYPE_DYNAMIC] = new MessageListAdapter(TYPE_DYNAMIC, activity, dynamicMessages);
        adapters[TYPE_FEEDBACK] = new MessageListAdapter(TYPE_FEEDBACK, activity, feedbackMessages);
        adapters[TYPE_PUSH] = new MessageListAdapter(TYPE_PUSH, activity, pushMessages);
        adapters[TYPE_DYNAMIC].setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NoReadDynamicMsgInfo info = dynamicMessages.get(position);
                List<Object> params = new ArrayList<>(2);
                params.add(app.getCurrentUserId());
                params.add(info.getReviewId());
                markingMessage = info;
                requestDefault(112, params);

                Bundle bundle = new Bundle();
                bundle.putBoolean("hasDynamicInfo", false);
                bundle.putInt("dynamicId", info.getDynamicId());
                activity.startFragmentWithArgs(DynamicDetailFragment.class, bundle);
            }
        });
        adapters[TYPE_FEEDBACK].setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NoReadFeedbackMsgInfo info = feedbackMessages.get(position);
                List<Object> params = new ArrayList<>(2);
                params.add(app.getCurrentUserId());
                params.add(info.getReplyId());
                markingMessage = info;
                requestDefault(114, params);
            }
        });
        adapters[TYPE_PUSH].setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NoReadPushMsgInfo info = pushMessages.get(position);
                // A push already reviewed has nothing left to mark.
                if (info.getReview() != 0) {
                    return;
                }
                List<Object> params = new ArrayList<>(1);
                params.add(info.getId());
                markingMessage = info;
                requestDefault(116, params);
            }
        });

        recyclerView = findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && currentType == TYPE_PUSH && pushHasMore
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    // Cleared until the next full page arrives, so one page is asked for once.
                    pushHasMore = false;
                    requestPushPage(pushPage + 1);
                }
            }
        });

        swipeRefresh = findView(R.id.ly_swipe);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
    }

    /**
     * Each time the page is shown, the current tab is loaded again, so messages read elsewhere
     * (or by a tap here) drop out.
     */
    @Override
    public void refreshTitle() {
        showTab(currentType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_dynamic:
                showTab(TYPE_DYNAMIC);
                break;
            case R.id.tv_tab_feedback:
                showTab(TYPE_FEEDBACK);
                break;
            case R.id.tv_tab_push:
                showTab(TYPE_PUSH);
                break;
        }
    }

    private void showTab(byte type) {
        currentType = type;
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setTextColor(i == type ? getColor(R.color.theme_color) : 0xff808080);
        }
        recyclerView.setAdapter(adapters[type]);
        updateEmptyText();
        loadMessages();
    }

    private void loadMessages() {
        swipeRefresh.setRefreshing(true);
        if (currentType == TYPE_PUSH) {
            requestPushPage(1);
            return;
        }
        List<Object> params = new ArrayList<>(1);
        params.add(app.getCurrentUserId());
        requestDefault(currentType == TYPE_DYNAMIC ? 111 : 113, params);
    }

    private void requestPushPage(int page) {
        requestedPushPage = page;
        List<Object> params = new ArrayList<>(3);
        params.add(app.getCurrentUserId());
        params.add(String.valueOf(page));
        params.add(String.valueOf(PUSH_PAGE_SIZE));
        requestDefault(115, params);
    }

    private void updateEmptyText() {
        emptyText.setVisibility(adapters[currentType].getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One message less is unread: the cached count and flag behind the unread badges follow.
     */
    private void countRead() {
        int count = Math.max(0, preferences.getInt("noReadMessageCount", 0) - 1);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("noReadMessageCount", count);
        editor.putBoolean("hasNoReadMessage", count > 0);
        editor.apply();
    }

    @Override
    protected void onMessageReceived(Message msg) {
        BaseResponse response = (BaseResponse) msg.obj;
        switch (msg.what) {
            case 111:
                swipeRefresh.setRefreshing(false);
                dynamicMessages.clear();
                if (response.getMsg() != null) {
                    dynamicMessages.addAll((List<NoReadDynamicMsgInfo>) response.getMsg());
                }
                adapters[TYPE_DYNAMIC].notifyDataSetChanged();
                break;
            case 113:
                swipeRefresh.setRefreshing(false);
                feedbackMessages.clear();
                if (response.getMsg() != null) {
                    feedbackMessages.addAll((List<NoReadFeedbackMsgInfo>) response.getMsg());
                }
                adapters[TYPE_FEEDBACK].notifyDataSetChanged();
                break;
            case 115: {
                swipeRefresh.setRefreshing(false);
                List<NoReadPushMsgInfo> list = (List<NoReadPushMsgInfo>) response.getMsg();
                if (requestedPushPage == 1) {
                    pushMessages.clear();
                    pushPage = 0;
                }
                if (list != null && list.size() > 0) {
                    pushMessages.addAll(list);
                    pushPage++;
                }
                pushHasMore = list != null && list.size() == PUSH_PAGE_SIZE;
                adapters[TYPE_PUSH].notifyDataSetChanged();
                break;
            }
            case 112:
            case 114:
                if (dynamicMessages.remove(markingMessage) || feedbackMessages.remove(markingMessage)) {
                    adapters[msg.what == 112 ? TYPE_DYNAMIC : TYPE_FEEDBACK].notifyDataSetChanged();
                    countRead();
                }
                markingMessage = null;
                break;
            case 116:
                if (markingMessage instanceof NoReadPushMsgInfo) {
                    ((NoReadPushMsgInfo) markingMessage).setReview(1);
                    adapters[TYPE_PUSH].notifyItemChanged(pushMessages.indexOf(markingMessage));
                    countRead();
                }
                markingMessage = null;
                break;
        }
        updateEmptyText();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        swipeRefresh.setRefreshing(false);
        markingMessage = null;
    }
}
