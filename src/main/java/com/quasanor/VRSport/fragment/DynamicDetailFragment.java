/*
 * Shows one post with its author header, its likes and its paged comments, and lets the user like,
 * unlike and post a comment. refreshTitle takes the post from the arguments, either a whole
 * DynamicInfo or a bare id, and starts the loads. Replies come back through onMessageReceived and
 * onErrorMessage, keyed by request code: 404 post, 407 likes, 410 comments, 405 and 406 like and
 * unlike, 408 new comment. The likes and comments lists are shared with DynamicDetailAdapter, so
 * each change to them is followed by a notify call, and loadedCount decides when a multi-part load
 * is done.
 */
package com.quasanor.VRSport.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Guideline;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.DynamicDetailAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.dynamic.ClickLikeInfo;
import com.quasanor.VRSport.httpbean.dynamic.CommentInfo;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 */
public class DynamicDetailFragment extends BaseFragment implements View.OnClickListener {

	private BaseApplication app;
	private LinearLayoutManager layoutManager;
	private DynamicDetailAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;
	private ImageView headImage;
	private TextView nicknameText;
	private TextView distanceText;
	private TextView dateText;
	private EditText commentEdit;
	private String longitude;
	private String latitude;
	/**
	 * Set while a 408 comment post is pending, so a second tap on send only shows a toast; the 408
	 * reply or its error clears it.
	 */
	private boolean releasing;
	/**
	 * Number of comment pages received so far; load-more asks for commentPage + 1.
	 */
	private int commentPage;
	/**
	 * True while a 410 request is pending, so scrolling cannot queue a second one.
	 */
	private boolean loadingComments;

	private DynamicInfo dynamicInfo;
	/**
	 * Counts finished parts of a load: the 404 reply, the 407 reply and a refresh-mode 410 reply
	 * each add one, and the spinner stops with a full redraw at 3. Callers preset it to skip parts
	 * they don't request, for example 1 when the post came in the arguments, or 2 when only likes
	 * or only comments are reloaded.
	 */
	private int loadedCount;
	/**
	 * Tags sent with 410 requests; the tag returns as the reply's timestamp, so a load-more page
	 * (0) can be told from a refresh page (1) that counts toward loadedCount.
	 */
	private final long loadMoreMode = 0;
	private final long refreshMode = 1;

	private Dialog progressDialog;
	/**
	 * Adapter row of the comment opened in CommentDetailFragment, or -1 for none.
	 */
	private int clickedPosition = -1;

	private ArrayList<ClickLikeInfo> likes = new ArrayList<>();
	private ArrayList<CommentInfo> comments = new ArrayList<>();

	@Override
	protected void initViews() {
		setTitleBarHidden(true);

		Guideline guidelineTitle = findView(R.id.guide_line_title);
		guidelineTitle.setGuidelineBegin(getTitleView().getTitleBarHeight());

		RelativeLayout back = findView(R.id.rl_title_back);
		ImageView send = findView(R.id.img_send);
		back.setOnClickListener(this);
		send.setOnClickListener(this);

		headImage = findView(R.id.img_head);
		nicknameText = findView(R.id.tv_nickname);
		distanceText = findView(R.id.tv_distance);
		dateText = findView(R.id.tv_date);
		commentEdit = findView(R.id.et_comment);
		headImage.setOnClickListener(this);

		layoutManager = new LinearLayoutManager(activity);
		adapter = new DynamicDetailAdapter(this, likes, comments);
		adapter.setLikeClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					showToast(getString(R.string.please_connect_network));
					return;
				}
				showProgressDialog(getString(R.string.clicking_like));
				List<Object> parameters = new ArrayList<>(2);
				parameters.add(app.getCurrentUserId());
				parameters.add(dynamicInfo.getDynamicId());
				// Like or unlike is chosen from the post's current state.
				requestWithDelay(dynamicInfo.hasClickLike() ? 406 : 405, position, parameters);
			}
		});
		adapter.setReplyClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				clickedPosition = position;

				Bundle bundle = new Bundle();
                bundle.putParcelable("dynamic", dynamicInfo);
                // Adapter rows start with the post header, plus one likes row when likes exist, so
                // the comment index drops one or two rows; for example position 3 with likes maps
                // to comments index 1.
                bundle.putParcelable("comment", comments.get(position - (likes.size() > 0 ? 2 : 1)));
				activity.startFragmentWithArgs(CommentDetailFragment.class, bundle);
			}
		});
		final RecyclerView list = findView(R.id.recyclerView);
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		list.addOnScrollListener(new DynamicDetailScrollListener());

		swipeRefresh = findView(R.id.ly_swipe);
		swipeRefresh.setColorSchemeResources(R.color.theme_color);
		swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reloads all three parts from zero; dynamicInfo stays set, so the 404
				// reply only refreshes its counts and like state.
				commentPage = 0;
				loadedCount = 0;
				likes.clear();
				comments.clear();
				adapter.setDynamicInfo(null);
				adapter.notifyDataSetChanged();

				List<Object> parameters = new ArrayList<>(4);
				parameters.add(app.getCurrentUserId());
				parameters.add(longitude);
				parameters.add(latitude);
				parameters.add(dynamicInfo.getDynamicId());
				requestDefault(404, parameters);

				loadLikesAndComments(dynamicInfo.getDynamicId());
			}
		});

		app = (BaseApplication) getApp();
        SharedPreferences preferences = getDefaultPrefs();
        // Coordinates fall back to empty strings when none were saved and are sent as they are
        // with the 404 and 410 requests.
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dynamic_detail;
	}

	@Override
	public int getBackgroundResId() {
		return R.color.white;
	}

	/**
	 * Runs each time the fragment is shown. It returns early when the shown post already has the
	 * requested id, so coming back from a child screen only redraws the comment row opened there,
	 * together with row 0, which holds the post's counts.
	 */
	@Override
	public void refreshTitle() {
		int dynamicId;

		// 刷新评论
		if (clickedPosition > 0) {
			adapter.notifyItemChanged(0);
			adapter.notifyItemChanged(clickedPosition);
			clickedPosition = -1;
		}

		// When the list passed the whole post, no 404 request is sent and loadedCount starts at 1,
		// so the likes and comments replies alone finish the load.
		if (getArgs().getBoolean("hasDynamicInfo")) {
			DynamicInfo info = getArgs().getParcelable("dynamic");
			if (info == null) {
				return;
			}
			if (dynamicInfo != null && dynamicInfo.getDynamicId() == info.getDynamicId()) {
				return;
			}
			dynamicInfo = info;

			nicknameText.setText(dynamicInfo.getNickName());
			distanceText.setText(getString(R.string.km_with_brackets, dynamicInfo.getDistance()));
			dateText.setText(DateUtil.formatDate(dynamicInfo.getCreateDate().getTimeMillis(), "yyyy-MM-dd"));
			loadImage("http://www.sport-server.example/vrbicycle" + dynamicInfo.getHeadPath(), headImage);

			swipeRefresh.setRefreshing(true);
			loadedCount = 1;
			commentPage = 0;

			likes.clear();
			comments.clear();
			adapter.setDynamicInfo(dynamicInfo);
			adapter.notifyDataSetChanged();
			dynamicId = dynamicInfo.getDynamicId();
		} else {
			// With only an id, the post is cleared and fetched by 404; because dynamicInfo is
			// null, the reply fills the header.
			dynamicId = getArgs().getInt("dynamicId");
			if (dynamicInfo != null && dynamicInfo.getDynamicId() == dynamicId) {
				return;
			}

			swipeRefresh.setRefreshing(true);
			loadedCount = 0;
			commentPage = 0;

			dynamicInfo = null;
			likes.clear();
			comments.clear();
			adapter.setDynamicInfo(null);
			adapter.notifyDataSetChanged();

			List<Object> parameters = new ArrayList<>(4);
			parameters.add(app.getCurrentUserId());
			parameters.add(longitude);
			parameters.add(latitude);
			parameters.add(dynamicId);
			requestDefault(404, parameters);
		}

		loadLikesAndComments(dynamicId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_back:
				activity.goBack();
				break;
			case R.id.img_send:
				if (dynamicInfo == null) {
					return;
				}
				String toastContent = null;
				// Checks run in order, so only the first failing reason is shown.
				if (releasing) {
					toastContent = getString(R.string.releasing_command);
				} else if (TextUtils.isEmpty(commentEdit.getText().toString())) {
					toastContent = getString(R.string.please_input_comment);
				} else if (!NetworkUtil.isNetworkAvailable(activity)) {
					toastContent = getString(R.string.please_connect_network);
				}
				if (toastContent != null) {
					showToast(toastContent);
					return;
				}

				releasing = true;
				activity.hideKeyboard();
				showProgressDialog(getString(R.string.releasing_command));

				List<Object> parameters = new ArrayList<>(6);
				parameters.add(dynamicInfo.getDynamicId());
				parameters.add(commentEdit.getText().toString());
				parameters.add(app.getCurrentUserId());
				parameters.add("");
				parameters.add("");
				parameters.add(longitude);
				parameters.add(latitude);
				parameters.add("1");
				requestRefresh(408, parameters);
				break;
            case R.id.img_head:
                if (dynamicInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("targetId", dynamicInfo.getDynamicUserId());
				activity.startFragmentWithArgs(OtherUserInfoFragment.class, bundle);
                break;
			default:
				break;
		}
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void onErrorMessage(Message message) {
		switch (message.what) {
			case 405:
			case 406:
				// A failed like or unlike only closes the dialog; the like state is left
				// unchanged.
				progressDialog.dismiss();
				break;
			case 404:
			case 407:
				// A failed post or likes load stops the spinner but leaves loadedCount as it is.
				swipeRefresh.setRefreshing(false);
				break;
			case 410:
				loadingComments = false;
				swipeRefresh.setRefreshing(false);
				break;
			case 408:
				progressDialog.dismiss();
				releasing = false;
				break;
			default:
				break;
		}
	}

	@Override
	public void onMessageReceived(Message message) {
		switch (message.what) {
			case 404:
				BaseResponse<DynamicInfo> resp = (BaseResponse<DynamicInfo>) message.obj;
				// dynamicInfo is null only when the post was opened by id, so only then the header
				// is filled from the reply; otherwise the existing object just takes the fresh
				// counts.
				if (dynamicInfo == null) {
					dynamicInfo = resp.getMsg();
					nicknameText.setText(dynamicInfo.getNickName());
					distanceText.setText(getString(R.string.km_with_brackets, dynamicInfo.getDistance()));
					dateText.setText(DateUtil.formatDate(dynamicInfo.getCreateDate().getTimeMillis(), "yyyy-MM-dd"));
					loadImage("http://www.sport-server.example/vrbicycle" + dynamicInfo.getHeadPath(), headImage);
				} else {
					dynamicInfo.setClickLikeNum(resp.getMsg().getClickLikeNum());
					dynamicInfo.setCommentNum(resp.getMsg().getCommentNum());
					dynamicInfo.setHasClickLike(resp.getMsg().hasClickLike());
				}
				adapter.setDynamicInfo(dynamicInfo);
				++loadedCount;
				// Example: opened by id, loadedCount starts at 0, and the 404, 407 and 410 replies
				// bring it to 3 in any order, so the list is redrawn once.
				if (loadedCount == 3) {
					swipeRefresh.setRefreshing(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case 405:
				BaseResponse<ClickLikeInfo> resp405 = (BaseResponse<ClickLikeInfo>) message.obj;
				progressDialog.dismiss();
				dynamicInfo.setHasClickLike(true);
				dynamicInfo.setClickLikeNum(dynamicInfo.getClickLikeNum() + 1);
				// The new like goes to the front. With more than one like the likes row already
				// existed, so only rows 0 and 1 change; the first like adds that row, which needs
				// a full redraw.
				likes.add(0, resp405.getMsg());
				if (likes.size() > 1) {
					adapter.notifyItemRangeChanged(0, 2);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 406:
				progressDialog.dismiss();
				dynamicInfo.setHasClickLike(false);
				dynamicInfo.setClickLikeNum(dynamicInfo.getClickLikeNum() - 1);
				boolean hasCurrentUser = false;
				for (ClickLikeInfo item : likes) {
					if (item.getUserId().equals(app.getCurrentUserId())) {
						hasCurrentUser = true;
						break;
					}
				}
				// If the current user's entry is among the loaded likes, the likes are reloaded
				// from page 1 rather than edited in place; loadedCount set to 2 lets the single
				// 407 reply finish the load. Otherwise only the header count changes.
				if (hasCurrentUser) {
					loadedCount = 2;
					swipeRefresh.setRefreshing(true);
					likes.clear();
					adapter.notifyDataSetChanged();

					List<Object> parameters = new ArrayList<>(3);
					parameters.add(dynamicInfo.getDynamicId());
					parameters.add("1");
					parameters.add("10");
					requestDefault(407, parameters);
				} else {
					adapter.notifyItemChanged(0);
				}
				break;
			case 407:
				BaseResponse<List<ClickLikeInfo>> resp407 = (BaseResponse<List<ClickLikeInfo>>) message.obj;
				List<ClickLikeInfo> likeList = resp407.getMsg();
				if (likeList != null && likeList.size() > 0) {
					likes.addAll(likeList);
				}
				++loadedCount;
				if (loadedCount == 3) {
					swipeRefresh.setRefreshing(false);
					adapter.notifyDataSetChanged();
				}
				break;
			case 410:
				BaseResponse<List<CommentInfo>> resp410 = (BaseResponse<List<CommentInfo>>) message.obj;
				if (resp410.getMsg() != null && resp410.getMsg().size() > 0) {
					// The page counter grows only on a non-empty page, so an empty page is
					// requested again on the next scroll; load-more pages (tag 0) are shown at
					// once.
					++commentPage;
					comments.addAll(resp410.getMsg());
					if (resp410.getTimestamp() == 0) {
						adapter.notifyDataSetChanged();
					}
				}
				loadingComments = false;
				if (resp410.getTimestamp() == refreshMode) {
					++loadedCount;
					if (loadedCount == 3) {
						swipeRefresh.setRefreshing(false);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 408:
				progressDialog.dismiss();
				releasing = false;
				// After posting, comments reload from page 1 with loadedCount at 2, so the one
				// refresh-mode 410 reply ends the load; the comment count is raised locally by
				// one.
				commentPage = 0;
				loadedCount = 2;
				swipeRefresh.setRefreshing(true);
				commentEdit.setText("");
				comments.clear();
				dynamicInfo.setCommentNum(dynamicInfo.getCommentNum() + 1);
				adapter.notifyDataSetChanged();

				loadingComments = true;
				List<Object> parameters = new ArrayList<>(5);
				parameters.add(dynamicInfo.getDynamicId());
				parameters.add(longitude);
				parameters.add(latitude);
				parameters.add("1");
				parameters.add("10");
				requestWithDelay(410, refreshMode, parameters);
				break;
			default:
				break;
		}
	}

	/**
	 * Requests the first ten likes and the first ten comments. The comments request is tagged
	 * refreshMode so its reply counts toward loadedCount, and loadingComments blocks load-more
	 * until it returns.
	 */
	private void loadLikesAndComments(int dynamicId) {
		List<Object> parameters = new ArrayList<>(3);
		parameters.add(dynamicId);
		parameters.add("1");
		parameters.add("10");
		requestDefault(407, parameters);

		loadingComments = true;
		List<Object> parameters1 = new ArrayList<>(5);
		parameters1.add(dynamicId);
		parameters1.add(longitude);
		parameters1.add(latitude);
		parameters1.add("1");
		parameters1.add("10");
		requestWithDelay(410, refreshMode, parameters1);
	}

	private void showProgressDialog(String message) {
        // The two-argument inflate attaches the layout to the new LinearLayout and returns that
        // wrapper, which becomes the dialog content.
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView messageText = dialogView.findViewById(R.id.tv_content);
        messageText.setText(message);
        // Each call builds a new dialog and overwrites the field, so later dismiss calls reach
        // only the latest one.
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            progressDialog.onWindowAttributesChanged(lp);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
	}

	private class DynamicDetailScrollListener extends RecyclerView.OnScrollListener {
		boolean scrollingDown = false;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				// These hold the last visible row and the item count. Example: with 20 items and
				// row 16 visible, 16 >= 20 - 4, so the next comment page is requested.
				int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				int lastVisiblePosition = layoutManager.getItemCount();

				// Only after a downward scroll, tracked in onScrolled, so scrolling back up near
				// the end fetches nothing.
				if (scrollingDown) {
					// 最后一个不全数据项可见时
					if (firstVisibleItemPosition >= (lastVisiblePosition - 4)) {
						if (!loadingComments) {
							loadingComments = true;
							List<Object> parameters = new ArrayList<>(5);
							parameters.add(dynamicInfo.getDynamicId());
							parameters.add(longitude);
							parameters.add(latitude);
							parameters.add(String.valueOf(commentPage + 1));
							parameters.add("10");
							requestWithDelay(410, loadMoreMode, parameters);
						}
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// 0表示横向滑动
			if (dy > 0) {
				scrollingDown = true;
			} else if (dy < 0) {
				scrollingDown = false;
			}
		}
	}
}
