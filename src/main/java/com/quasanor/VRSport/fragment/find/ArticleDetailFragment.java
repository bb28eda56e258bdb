/*
 * Shows one article with its comment list and lets the user add a comment or share the article.
 * refreshTitle reads the article from the fragment arguments, hands it to the adapter and fires
 * request 88, with the theme id as its delay key, and request 91. Replies come back through
 * onMessageReceived and onErrorMessage, switched on msg.what. The comments list is the instance
 * given to the adapter, so the handlers edit it in place and then notify. One progressDialog field
 * is shared by the share download and the comment send, and each finishing path dismisses it.
 */
package com.quasanor.VRSport.fragment.find;

import android.app.Dialog;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.ArticleDetailAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.ArticleComment;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.util.DownloadUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArticleDetailFragment extends BaseFragment implements View.OnClickListener {

    private DynamicOld article;
    private ArticleDetailAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initViews; it is cleared, refilled or
     * appended to in onMessageReceived and never reassigned.
     */
    private List<ArticleComment> comments = new ArrayList<>();
    private BaseApplication application;
    private EditText commentInput;
    /**
     * Article shown on the previous refreshTitle call; its theme id is compared with the new one
     * to decide whether the unsent comment draft belongs to another article.
     */
    private DynamicOld lastArticle;
    /**
     * Most recently created progress dialog; showProgressDialog replaces it on each call, and the
     * download callbacks and the 86 handlers dismiss it.
     */
    private Dialog progressDialog;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_detail;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
        setRightIcon(R.drawable.community_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing needs the article picture as a local file, so without a network only a
                // toast is shown and nothing is downloaded.
                if (NetworkUtil.isNetworkAvailable(activity)) {

                    showProgressDialog(getString(R.string.glean_share_data));

                    // Saves the picture as <themeId>.jpg under the article/ folder, so theme id 42
                    // gives 42.jpg; the share sheet opens only once the file is on disk, using the
                    // path passed back to onSuccess.
                    new DownloadUtil(activity).download(article.getPicUrl(), article.getThemeId() + ".jpg", "article/", new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onProgress(int fileSize, int downLoadFileSize, int progress) {
                        }

                        @Override
                        public void onSuccess(String fileName) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showShareDialog(article, fileName);
                        }

                        @Override
                        public void onFailure() {
                            // On failure the dialog is closed and neither a share sheet nor a
                            // message follows.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    showToast(getString(R.string.please_connect_network));
                }
            }
        });

        application = (BaseApplication) getApp();
        ((RelativeLayout) findView(R.id.ly_send)).setOnClickListener(this);
        commentInput = (EditText) findView(R.id.edit_input);
        // article is assigned only in refreshTitle, which also passes it to the adapter through
        // setArticle, so the value here may still be null.
        adapter = new ArticleDetailAdapter(activity, article, comments);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public String getTitle() {
        return this.getString(R.string.article_detail);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void refreshTitle() {

        article = getArgs().getParcelable("article");
        if (article != null) {

            // Clears the comment draft only when moving to a different theme id; reopening the
            // same article keeps whatever was typed.
            if (lastArticle != null && article.getThemeId() != lastArticle.getThemeId()) {
                commentInput.setText("");

            }
            lastArticle = article;

            adapter.setArticle(article);

            List<Object> params2 = new ArrayList<>(1);
            params2.add(article.getThemeId());
            // Loads the comment list; the theme id given here is compared with the response
            // timestamp in onMessageReceived.
            requestWithDelay(88, article.getThemeId(), params2);

            List<Object> params3 = new ArrayList<>(1);
            params3.add(article.getThemeId());
            // Second request for the same theme id; neither message handler in this class has a
            // case for code 91.
            requestDefault(91, params3);

            // Raises the click count on the local article object by one after both requests are
            // sent.
            article.setClickAmount(article.getClickAmount() + 1);
        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 86:
                // A failed send only closes the dialog, and the draft stays in the input so it can
                // be sent again.
                progressDialog.dismiss();
                break;
            case 88:
                // On a failed load the list keeps its previous contents and the adapter is simply
                // redrawn.
                adapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 86:
                BaseResponse response1 = (BaseResponse) msg.obj;

                // A reply is applied only when its timestamp equals the current article's theme
                // id, so a reply for an article that has since been replaced is ignored.
                if (response1.getTimestamp() == article.getThemeId()) {
                    ((List) comments).add(response1.getMsg());
                    adapter.notifyDataSetChanged();
                    commentInput.setText("");
                    progressDialog.dismiss();
                }
                break;
            case 88:
                BaseResponse response2 = (BaseResponse) msg.obj;

                if (response2.getTimestamp() == article.getThemeId()) {

                    // Replaces the whole list instead of appending, so loading the same article
                    // again does not duplicate comments.
                    comments.clear();
                    comments.addAll((Collection<ArticleComment>) response2.getMsg());
                    adapter.notifyDataSetChanged();

                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示带提示文字的进度对话框
     */
    private void showProgressDialog(String content) {
        // When the parent is not null, inflate attaches the layout to the throwaway LinearLayout
        // and returns that parent; findViewById still reaches tv_content inside it.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView tv = (TextView) dialogView.findViewById(R.id.tv_content);
        tv.setText(content);
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The attributes object is edited in place, so the centred position and content-sized
        // width and height take effect when the dialog is shown.
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(lp);
        // Touching outside closes the dialog; nothing in this class links that to the download or
        // request still running.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    private void showShareDialog(DynamicOld mdd, String fileName) {
        // The share link is the web share page with the article's theme id as the id query value;
        // the same link is used for the main, site and title URLs below.
        String url = "http://www.sportapp.example/vrbicycle/webapp/share/article_share.html?id=" + mdd.getThemeId();
        OnekeyShare oks = new OnekeyShare();

        oks.setTitle(mdd.getPassageTitle());
        oks.setSite(this.getString(R.string.app_name));
        // Local path of the picture downloaded by the share button, so the shared post carries the
        // article image.
        oks.setImagePath(fileName);
        oks.setText(this.getString(R.string.share_text_two));
        oks.setUrl(url);
        oks.setSiteUrl(url);
        oks.setTitleUrl(url);
        oks.show(activity);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_send:

                // r holds the string resource for the toast at the end of the case; the sending
                // path returns before it gets there.
                int r = 0;
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    r = R.string.please_input_comment;
                } else if (!application.getCurrentUserId().equals("")) {
                    // If no article has been loaded yet, the tap is ignored without a toast.
                    if (article == null) return;
                    activity.hideKeyboard();
                    showProgressDialog(getString(R.string.releasing_command));
                    List<Object> params1 = new ArrayList<>(3);
                    params1.add(article.getThemeId());
                    params1.add(application.getCurrentUserId());
                    params1.add(commentInput.getText().toString());
                    // Sends theme id, user id and text in that order; the theme id is also the
                    // value compared with the 86 reply's timestamp.
                    requestRefreshWithDelay(86, article.getThemeId(), params1);
                    return;
                } else {
                    r = R.string.please_login;
                }
                showToast(getString(r));
                break;
            default:
                break;
        }
    }

}
