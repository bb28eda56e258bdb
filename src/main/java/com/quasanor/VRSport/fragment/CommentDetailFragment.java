/*
 * Shows one comment with its replies in pages of ten and lets the user post a reply to the comment
 * or to one of its replies. refreshTitle reads the "dynamic" and "comment" arguments, fills the
 * header views and sends request 411 for page 1. A pull-to-refresh or a scroll near the bottom
 * sends 411 again, and onMessageReceived appends each page to commentList, which the adapter
 * shares. Posting from the bottom input or the reply dialog shows a progress dialog and sends
 * request 408, and a success puts the new reply at the top. initViews must run before
 * refreshTitle, because refreshTitle uses the views, adapter and refresh layout it creates.
 */
package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.constraint.Guideline;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.CommentDetailAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.dynamic.CommentInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Spinner for both pull-to-refresh and the first load. The 411 success and error handlers turn
     * it off.
     */
    private SwipeRefreshLayout refreshLayout;
    private BaseApplication app;
    private LinearLayoutManager layoutManager;
    /**
     * True while a 411 list request is in flight. It blocks scroll-triggered page loads until
     * onErrorMessage or onMessageReceived clears it.
     */
    private boolean loading;
    private CommentDetailAdapter commentAdapter;
    /**
     * The adapter holds this same list, so it is only cleared or added to in place and never
     * reassigned. Each change is followed by a notify call.
     */
    private List<CommentInfo> commentList = new ArrayList<>();
    /**
     * Number of reply pages loaded so far. A request asks for currentPage + 1. After a refresh it
     * is 0 and page "1" is requested; a non-empty result makes it 1, so the next scroll asks for
     * "2". An empty result leaves it unchanged.
     */
    private int currentPage;
    /**
     * Set when the bottom input starts a 408 request, so a second tap only shows a toast. It is
     * cleared by a 408 error or by a 408 success whose timestamp is 1.
     */
    private boolean sending;
    private ImageView headImage;
    private TextView nicknameView;
    private TextView distanceView;
    private TextView dateView;
    private TextView contentView2;
    private EditText commentInput;
    private String longitude;
    private String latitude;
    private DynamicInfo dynamicInfo;
    /**
     * The comment whose replies are shown. Every request takes its dynamic id and comment id from
     * it, so it must be set by refreshTitle before any request can run.
     */
    private CommentInfo commentInfo;
    /**
     * Holds whichever dialog was created last. The progress dialog from showProgressDialog replaces
     * the reply dialog here, and the 408 handlers dismiss this field.
     */
    private Dialog dialog;
    private final long sendCommentType = 1;
    private final long sendReplyType = 2;

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        // The title bar is hidden, so this guideline is offset by the title bar height to keep the
        // content below that space.
        Guideline guideline = (Guideline) findView(R.id.guide_line_title);
        guideline.setGuidelineBegin(getTitleView().getTitleBarHeight());
        RelativeLayout backImageView = (RelativeLayout) findView(R.id.rl_title_back);
        ImageView add = (ImageView) findView(R.id.img_send);
        backImageView.setOnClickListener(this);
        add.setOnClickListener(this);
        headImage = (ImageView) findView(R.id.img_head);
        nicknameView = (TextView) findView(R.id.tv_nickname);
        distanceView = (TextView) findView(R.id.tv_distance);
        dateView = (TextView) findView(R.id.tv_date);
        contentView2 = (TextView) findView(R.id.tv_comment);
        commentInput = (EditText) findView(R.id.et_comment);
        headImage.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(activity);
        commentAdapter = new CommentDetailAdapter(this, commentList);
        commentAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped reply's id goes to the reply dialog, which sends it as the reply
                // target.
                int commentId = commentList.get(position).getCommentId();
                showReplyDialog(commentId);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Page loads are only considered once scrolling stops, and never while a 411
                // request is still in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && loading == false) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int total = layoutManager.getItemCount();
                    // Loads the next page when the last visible row is within the last four rows.
                    // With 10 items, total - 1 - 3 is 6, so positions 6 to 9 trigger a load, but
                    // only if the last movement was downward.
                    if (scrollingDown && lastVisibleItemPosition >= total - 1 - 3) {
                        // 滑动到底部
                        loading = true;
                        List<Object> data = new ArrayList<>(6);
                        data.add(commentInfo.getDynamicId());
                        data.add(commentInfo.getCommentId());
                        data.add(currentPage + 1 + "");
                        data.add("10");
                        data.add(longitude);
                        data.add(latitude);
                        requestDefault(411, data);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of zero leaves the direction from the previous scroll event unchanged.
                if (dy > 0) {
                    scrollingDown = true;
                } else if (dy < 0) {
                    scrollingDown = false;
                } else {
                    return;
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh discards all loaded replies and resets the page count, so the reply to
                // page 1 rebuilds the list from the start.
                commentList.clear();
                currentPage = 0;
                commentAdapter.notifyDataSetChanged();
                loading = true;
                List<Object> data = new ArrayList<>(6);
                data.add(commentInfo.getDynamicId());
                data.add(commentInfo.getCommentId());
                data.add("1");
                data.add("10");
                data.add(longitude);
                data.add(latitude);
                requestDefault(411, data);
            }
        });

        app = (BaseApplication) getApp();
        SharedPreferences preferences = getDefaultPrefs();
        // Location is read once here and sent with every request. Keys that are missing fall back
        // to the default given.
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");
    }

    /**
     * Builds a centred input dialog for replying to the reply identified by commentId. On confirm
     * it sends request 408 with that id and type "3".
     */
    private void showReplyDialog(final int commentId) {
        final LinearLayout view = new LinearLayout(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_input_one_text_new, view);
        final TextView confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        final TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final EditText input = (EditText) dialogView.findViewById(R.id.et_input);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        // Validation failures keep the dialog open, so the typed text is not lost.
                        if (TextUtils.isEmpty(input.getText().toString())) {
                            showToast(getString(R.string.please_input_comment));
                            return;
                        }
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            showToast(getString(R.string.please_connect_network));
                            return;
                        }
                        // The reply dialog must be dismissed before showProgressDialog overwrites the
                        // dialog field. Otherwise nothing would still reference it to close it.
                        dialog.dismiss();
                        activity.hideKeyboard();
                        showProgressDialog(getString(R.string.releasing_command));
                        List<Object> data = new ArrayList<>(6);
                        data.add(commentInfo.getDynamicId());
                        data.add(input.getText().toString());
                        data.add(app.getCurrentUserId());
                        data.add(commentInfo.getCommentId());
                        data.add(commentId);
                        data.add(longitude);
                        data.add(latitude);
                        data.add("3");
                        requestRefreshWithDelay(408, 2, data);
                        break;
                    case R.id.tv_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        confirm.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        // Assigned only after the listeners are built. The click handlers read the field when
        // clicked, so they see this dialog.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        /**
         * 直接通过在Window中设置flag隐藏状态栏
         */
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
            lp.gravity = Gravity.CENTER;
            // Dialog width is 80% of the screen: for a 1080-pixel screen, 1080 * 8 / 10 gives 864.
            lp.width = screenWidth * 8 / 10;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 设置生效
            dialog.onWindowAttributesChanged(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


    }

    /**
     * Shows a dialog with a message that can't be dismissed by touching outside it. It stores the
     * dialog in the shared field so a 408 handler can close it.
     */
    private void showProgressDialog(String content) {
        final LinearLayout view = new LinearLayout(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, view);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_content);
        textView.setText(content);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        /**
         * 直接通过在Window中设置flag隐藏状态栏
         */
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 设置生效
            dialog.onWindowAttributesChanged(lp);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 408:
                sending = false;
                // Closes the progress dialog opened before the 408 request.
                dialog.dismiss();
                break;
            case 411:
                loading = false;
                // Clearing loading lets the next scroll or pull start a new 411 request.
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 408:
                BaseResponse<CommentInfo> response = (BaseResponse<CommentInfo>) msg.obj;
                CommentInfo item = response.getMsg();
                // The progress dialog is closed before the counters and list change.
                dialog.dismiss();
                // Both the post's comment count and this comment's reply count go up by one. The
                // getter and setter names are used as they stand.
                dynamicInfo.setCommentNum(dynamicInfo.getCommentNum() + 1);
                commentInfo.setReplyNum(commentInfo.getReplayNum() + 1);
                // A new reply is put at position 0, so it appears at the top without reloading.
                commentList.add(0, item);
                commentAdapter.notifyItemInserted(0);
                // Every row is rebound after the insert, because each existing row's position has
                // moved down by one.
                commentAdapter.notifyItemRangeChanged(0, commentAdapter.getItemCount());
                // Only a response with timestamp 1 clears the bottom input and the sending flag.
                // Any other value leaves both as they are.
                if (response.getTimestamp() == 1) {
                    commentInput.setText("");
                    sending = false;
                }
                break;
            case 411:
                BaseResponse<List<CommentInfo>> response1 = (BaseResponse<List<CommentInfo>>) msg.obj;
                // A null or empty page ends paging quietly. The page count stays the same, so a
                // later scroll asks for the same page again.
                if (response1.getMsg() != null && response1.getMsg().size() > 0) {
                    currentPage++;
                    commentList.addAll(response1.getMsg());
                    commentAdapter.notifyDataSetChanged();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_detail;
    }

    @Override
    public void refreshTitle() {
        // Runs whenever the title is refreshed. It reloads only when a different comment arrives.
        dynamicInfo = getArgs().getParcelable("dynamic");
        CommentInfo comment = getArgs().getParcelable("comment");
        if (comment == null) {
            return;
        }
        // If the same comment id is shown again, the loaded replies and scroll state are kept.
        if (commentInfo != null && commentInfo.getCommentId() == comment.getCommentId()) {
            return;
        }
        commentInfo = comment;
        // A comment whose user id is "561" gets the official-reply nickname, the theme colour and
        // the launcher icon, and no distance. Any other comment shows its author's nickname,
        // distance and avatar.
        if (commentInfo.getUserId().equals("561")) {
            distanceView.setText("");
            nicknameView.setText(getString(R.string.q_fit_official_reply));
            nicknameView.setTextColor(getColor(R.color.theme_color));
            headImage.setImageResource(R.mipmap.ic_launcher);
        } else {
            distanceView.setText(getString(R.string.km_with_brackets, commentInfo.getDistance()));
            nicknameView.setText(commentInfo.getNickName());
            nicknameView.setTextColor(0xff383838);
            loadImage("http://www.vr-bike.example/vrbicycle" + commentInfo.getHeadPath(), headImage);
        }
        contentView2.setText(commentInfo.getContent());
        // The creation time in milliseconds is shown as a date only, in yyyy-MM-dd format.
        dateView.setText(DateUtil.formatDate(commentInfo.getCreateDate().getTimeMillis(), "yyyy-MM-dd"));
        commentList.clear();
        currentPage = 0;
        // The spinner is turned on here, because this load does not come from a user pull. The 411
        // handlers turn it off.
        refreshLayout.setRefreshing(true);
        commentAdapter.notifyDataSetChanged();
        // loading is set before the request, so scroll events can't start a second page load while
        // page 1 is pending.
        loading = true;
        List<Object> data = new ArrayList<>(6);
        data.add(commentInfo.getDynamicId());
        data.add(commentInfo.getCommentId());
        data.add("1");
        data.add("10");
        data.add(longitude);
        data.add(latitude);
        requestDefault(411, data);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar is registered as a click but does nothing.
            case R.id.img_head:
                break;
            case R.id.rl_title_back:
                activity.goBack();
                break;
            case R.id.img_send:
                // Exactly one toast is shown unless the request is sent. The checks run in order:
                // already sending, empty input, then no network.
                String content = null;
                if (sending) {
                    content = getString(R.string.releasing_command);
                } else if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    content = getString(R.string.please_input_comment);
                } else if (NetworkUtil.isNetworkAvailable(activity)) {
                    // sending is set before the request so that repeated taps are blocked until a
                    // 408 response or error arrives.
                    sending = true;
                    activity.hideKeyboard();
                    showProgressDialog(getString(R.string.releasing_command));
                    List<Object> data = new ArrayList<>(6);
                    data.add(commentInfo.getDynamicId());
                    data.add(commentInput.getText().toString());
                    data.add(app.getCurrentUserId());
                    data.add(commentInfo.getCommentId());
                    // This is a reply to the comment itself, so the fifth slot has no target reply
                    // id. The reply dialog puts the tapped reply's id in that slot, and the type
                    // is "2" here instead of "3".
                    data.add("");
                    data.add(longitude);
                    data.add(latitude);
                    data.add("2");
                    requestRefreshWithDelay(408, 1, data);
                    return;
                } else {
                    content = getString(R.string.please_connect_network);
                }
                showToast(content);
                break;
        }
    }
}
