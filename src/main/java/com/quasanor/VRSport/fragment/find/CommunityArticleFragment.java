/*
 * Shows a paged, pull-to-refresh list of articles and lets the user like, open or share each one.
 * refreshTitle and the swipe listener clear the list and send request 84 for the first page.
 * onMessageReceived appends each reply to articles, advances page and opens hasMore, and the
 * scroll listener asks for page + 1 once the user stops near the end. A like sends request 89 and
 * stores likedPosition, so its reply can add one to that article's count. Sharing first downloads
 * the article picture, then passes its local path to the share sheet.
 */
package com.quasanor.VRSport.fragment.find;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.CommunityArticleAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.DynamicOld;
import com.quasanor.VRSport.util.DownloadUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章界面
 */
public class CommunityArticleFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayoutManager layoutManager;
    private CommunityArticleAdapter adapter;
    /**
     * Passed to the adapter at creation and changed in place here, and each change is followed by
     * a notify call so the list redraws.
     */
    private List<DynamicOld> articles = new ArrayList<>();
    private SharedPreferences prefs;
    /**
     * Gate for loading the next page. It is set true only when a reply to request 84 holds at
     * least one article, or when onErrorMessage gets 84. It is cleared just before each page
     * request, so a second idle scroll can't send the same request twice.
     */
    private boolean hasMore;
    /**
     * Number of pages received so far; a scroll load asks for page + 1, so after the first reply
     * (page 1) the next load asks for page 2.
     */
    private int page;
    /**
     * Set by a swipe refresh; while it is true, each 84 reply or error stops the refresh spinner.
     */
    private boolean refreshing;
    /**
     * Location read once in initViews with an empty default and sent only by refreshTitle; the
     * swipe and scroll paths read prefs again with their own defaults.
     */
    private String longitude;
    private String latitude;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Index into articles (adapter position minus one) of the last liked row, read back when the
     * 89 reply arrives; a second like before the first reply replaces it.
     */
    private int likedPosition;
    private ArrayList<String> stringList = new ArrayList<>();

    private Dialog progressDialog;
    /**
     * Stored as adapter position minus one, the same offset the other row listeners use.
     */
    private int selectedPosition;//点击的文章位置
    /**
     * Builds a share sheet for one article: a fixed share page with the article's theme id
     * appended serves as link, site link and title link, and imgPath is the local picture
     * downloaded just before this call.
     */
    private void shareArticle(DynamicOld article, String imgPath) {
        String url = "http://www.bike-server.example/vrbicycle/webapp/share/article_share.html?id=" + article.getThemeId();
        OnekeyShare shares = new OnekeyShare();
        shares.setTitle(article.getPassageTitle());
        shares.setSite(getString(R.string.app_name));
        shares.setImagePath(imgPath);

        shares.setText(getString(R.string.share_text_two));
        shares.setUrl(url);
        shares.setSiteUrl(url);
        shares.setTitleUrl(url);
        shares.show(activity);
    }

    /**
     * Inflates the progress layout with hint as its text and shows it as a centred, wrap-content
     * dialog with the full-screen flag, which outside touches can't dismiss. Each call makes a new
     * dialog and overwrites progressDialog, which the reply and download handlers dismiss.
     */
    private void showProgressDialog(String hint) {
        View layout = getLayoutInflater()
                .inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        tv_content.setText(hint);
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(layout);

        //设置dialog铺满全屏
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();


        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Hands the changed gravity and size back to the dialog so its window uses them.
        progressDialog.onWindowAttributesChanged(lp);

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityArticleAdapter(activity, articles);
        // Like: nothing happens for an empty user id; otherwise the progress dialog shows and
        // request 89 goes out with an empty first value, the user id and the theme id. The adapter
        // position is one more than the list index, so row 3 maps to articles index 2.
        adapter.setLikeListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //点赞
                BaseApplication app = (BaseApplication) activity.getApplication();
                if (app.getCurrentUserId().equals("")) {
                    return;
                }
                showProgressDialog(getString(R.string.clicking_like));
                List<Object> params = new ArrayList<>(3);
                params.add("");
                params.add(app.getCurrentUserId());
                params.add(articles.get(position - 1).getThemeId());

                requestDefault(89, params);
                // Saved so the 89 reply knows which article's count to raise.
                likedPosition = position - 1;
            }
        });
        // Opening a row passes the parcelled article to the detail screen, again using position
        // minus one as the list index.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳转文章详情
                selectedPosition = position - 1;
                Bundle bundle = new Bundle();
                bundle.putParcelable("article", articles.get(position - 1));
                activity.startFragmentWithArgs(ArticleDetailFragment.class, bundle);
            }
        });

        // This listener shares the article: with a network it shows the progress dialog and
        // downloads the picture as <themeId>.jpg into the article folder, opening the share sheet
        // only after a successful download. A failed download just closes the dialog, and with no
        // network only a toast appears.
        adapter.setCommentListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //分享文章,直接跳转到分享页面
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    showProgressDialog(getString(R.string.glean_share_data));
                    final DynamicOld article = articles.get(position);
                    new DownloadUtil(activity).download(article.getPicUrl(), article.getThemeId() + ".jpg", "article/", new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            shareArticle(article, filePath);
                        }

                        @Override
                        public void onFailure() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onProgress(int currentBytes, int totalBytes, int percent) {
                        }
                    });
                } else {
                    showToast(getString(R.string.please_connect_network));
                }
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new CommunityArticleScrollListener());

        // Location strings cached for refreshTitle; an unset key gives an empty string here.
        prefs = getDefaultPrefs();
        longitude = prefs.getString("longitude", "");
        latitude = prefs.getString("latitude", "");
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.ly_swipe);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefresh.setColorSchemeResources(R.color.theme_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Here the default is the text "null", so a refresh before any location is saved
                // just hides the spinner and sends nothing.
                String longitude = prefs.getString("longitude", "null");
                if (longitude.equals("null")) {
                    swipeRefresh.setRefreshing(false);
                } else {
                    //刷新
                    articles.clear();
                    adapter.notifyDataSetChanged();
                    // page and hasMore are reset before asking for page "1", so an idle scroll
                    // during the refresh sends no second request until the reply or error reopens
                    // hasMore.
                    page = 0;
                    refreshing = true;
                    hasMore = false;
                    List<Object> params = new ArrayList<>(4);
                    params.add("1");
                    params.add("10");
                    params.add(longitude);
                    params.add(prefs.getString("latitude", "0"));
                    params.add("4");
                    requestDefault(84, params);
                }

            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_community_article;
    }

    @Override
    public String getTitle() {
        return getString(R.string.article);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reloads the first page each time the framework calls this, using the cached location. It
     * leaves refreshing as it is, and the cleared list redraws on the next notify, when the reply
     * adds rows.
     */
    @Override
    public void refreshTitle() {
        super.refreshTitle();
        // 请求网络数据
        page = 0;
        hasMore = false;
        articles.clear();
        List<Object> params = new ArrayList<Object>(4);
        params.add("1");
        params.add("10");
        params.add(longitude);
        params.add(latitude);
        params.add("4");
        requestDefault(84, params);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // Each article is marked liked before it is added. page rises once per non-null reply,
            // even an empty one, while a null response leaves page, hasMore and the list
            // unchanged.
            case 84:
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    List<DynamicOld> datas = (List<DynamicOld>) response.getMsg();
                    for (DynamicOld data : datas) {
                        data.setIsliked(true);
                        articles.add(data);
                        hasMore = true;
                        adapter.notifyDataSetChanged();
                    }
                    page++;
                }
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;
            // Like reply: closes the dialog and adds one to the stored article's praise count
            // locally, without refetching the list.
            case 89:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                articles.get(likedPosition).setPraiseAmount(articles.get(likedPosition).getPraiseAmount() + 1);
                // The article at index likedPosition sits one row below the banner.
                adapter.notifyItemChanged(likedPosition + 1);
                break;

        }
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            // A failed page load reopens hasMore, so the next idle scroll near the end retries the
            // same page, since page was not advanced.
            case 84:
                hasMore = true;
                if (refreshing)
                    swipeRefresh.setRefreshing(false);
                break;
            // A failed like only closes the dialog and leaves the count as it was.
            case 89:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Loads the next page once scrolling stops near the end, but only if the last movement was
     * downward and hasMore is open.
     */
    private class CommunityArticleScrollListener extends RecyclerView.OnScrollListener {
        boolean isScrollingDown = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // firstPosition holds the last visible adapter position and lastPosition the item
                // count. With 20 items, stopping with row 16 visible meets 16 >= 20 - 4 and loads
                // the next page.
                int firstPosition = layoutManager.findLastVisibleItemPosition();
                int lastPosition = layoutManager.getItemCount();
                if (isScrollingDown) {
                    if (firstPosition >= lastPosition - 4) {
                        if (hasMore) {
                            // Cleared before the request so further idle events wait until the
                            // reply or error reopens it.
                            hasMore = false;
                            // 请求数据
                            List<Object> params = new ArrayList<Object>(4);
                            params.add(String.valueOf(page + 1));
                            params.add("10");
                            // Location is read fresh from prefs with "0" as its default, unlike
                            // the cached fields used by refreshTitle.
                            params.add(prefs.getString("longitude", "0"));
                            params.add(prefs.getString("latitude", "0"));
                            params.add("4");
                            requestDefault(84, params);
                        }
                    }
                }
            }
        }

        /**
         * Remembers the direction of the last non-zero vertical move; a zero dy keeps the previous
         * value.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                isScrollingDown = true;
            } else if (dy < 0) {
                isScrollingDown = false;
            } else {
                return;
            }

        }
    }
}
