/*
 * Shows the paged feed of posts with pull-to-refresh and loads ten more each time the user nears
 * the end of the list. loadNextPage sends a 403 request tagged with the page it asks for, and a
 * reply is used only while that tag still equals currentPage + 1. Like taps send 405 or 406 tagged
 * with the row, and the reply updates that row's post. Tapping a post opens DynamicDetailFragment;
 * on return, refreshTitle redraws that row, or reloads everything when the static needRefresh flag
 * is set.
 */
package com.quasanor.VRSport.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.DynamicAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.dynamic.DynamicInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态
 */
public class DynamicFragment extends BaseFragment {
	/**
	 * Requests a full reload the next time refreshTitle runs; initViews clears it after its own
	 * first load, so that load is not repeated.
	 */
	public static boolean needRefresh = false;

	private Dialog progressDialog;
	private LinearLayoutManager layoutManager;
	private DynamicAdapter adapter;
	private List<DynamicInfo> dynamics = new ArrayList<>();
	private SwipeRefreshLayout swipeRefresh;

	private BaseApplication app;
	private String longitude;
	private String latitude;
	private int currentPage;
	/**
	 * True while a page request is pending, so the scroll listener won't send another.
	 */
	private boolean loading;

	/**
	 * Row opened in the detail screen, or -1 for none.
	 */
	private int clickedPosition = -1;

	@Override
	protected void initViews() {
		setTitleBarHidden(true);

		layoutManager = new LinearLayoutManager(activity);
		adapter = new DynamicAdapter(this, dynamics);
		adapter.setLikeClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int itemPosition) {
				showProgressDialog(getString(R.string.clicking_like));
				List<Object> parameters = new ArrayList<>(2);
				parameters.add(app.getCurrentUserId());
				parameters.add(dynamics.get(itemPosition).getDynamicId());
				// The row index is the request tag and comes back as the reply's timestamp, which
				// the 405 and 406 handlers use to find the post.
				requestWithDelay(dynamics.get(itemPosition).hasClickLike() ? 406 : 405, itemPosition, parameters);
			}
		});
		adapter.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				clickedPosition = position;

				Bundle bundle = new Bundle();
				bundle.putBoolean("hasDynamicInfo", true);
				// hasDynamicInfo tells the detail screen to use the passed post instead of
				// fetching it by id.
				bundle.putParcelable("dynamic", dynamics.get(position));
				activity.startFragmentWithArgs(DynamicDetailFragment.class, bundle);
			}
		});
		RecyclerView dynamicList = findView(R.id.recyclerView);
		dynamicList.setLayoutManager(layoutManager);
		dynamicList.setAdapter(adapter);
		dynamicList.addOnScrollListener(new DynamicScrollListener());

		swipeRefresh = findView(R.id.ly_swipe);
		swipeRefresh.setSize(1);
		swipeRefresh.setColorSchemeResources(R.color.theme_color);
		swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.back_ground);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With currentPage back at 0, only a reply tagged 1 is accepted, so replies to
				// pages requested before the pull are dropped.
				currentPage = 0;
				dynamics.clear();
				adapter.notifyDataSetChanged();
				loadNextPage();
			}
		});

		SharedPreferences preferences = getDefaultPrefs();
		app = (BaseApplication) getApp();
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");

		swipeRefresh.setRefreshing(true);
		loadNextPage();

		// 第一次打开App不刷新
		if (needRefresh) {
			needRefresh = false;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dynamic;
	}

	@Override
	protected int getBackgroundResId() {
		return R.color.white;
	}

	@Override
	public void refreshTitle() {
		super.refreshTitle();
		if (needRefresh) {
			needRefresh = false;
			swipeRefresh.setRefreshing(true);
			currentPage = 0;
			dynamics.clear();
			adapter.notifyDataSetChanged();
			loadNextPage();
			return;
		}

		// On return from the detail screen, the opened row's counts and like state are redrawn
		// from its current data.
		if (clickedPosition >= 0) {
			refreshItemLikeState(clickedPosition);
			clickedPosition = -1;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.dynamic);
	}

	@Override
	public void onErrorMessage(Message message) {
		switch (message.what) {
			case 405:
			case 406:
				progressDialog.dismiss();
				break;
			case 403:
				// A reply for another page than the awaited one comes from a request a reload replaced.
				if (((BaseResponse) message.obj).getTimestamp() != currentPage + 1) {
					break;
				}
				loading = false;
				swipeRefresh.setRefreshing(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onMessageReceived(Message message) {
		switch (message.what) {
			case 403:
				// Example: after a pull currentPage is 0, so a late reply tagged 3 from before the
				// pull is ignored and only the reply tagged 1 is added.
				if (((BaseResponse) message.obj).getTimestamp() != currentPage + 1) {
					break;
				}
				BaseResponse<List<DynamicInfo>> dynamicResp = (BaseResponse<List<DynamicInfo>>) message.obj;
				List<DynamicInfo> list = dynamicResp.getMsg();
				// An empty page leaves currentPage unchanged, so the same page is requested on the
				// next scroll.
				if (list != null && list.size() > 0) {
					++currentPage;
					dynamics.addAll(list);
					adapter.notifyDataSetChanged();
				}
				// Cleared here and in onErrorMessage so scrolling can trigger the next page.
				loading = false;
				swipeRefresh.setRefreshing(false);
				break;
			case 405:
				BaseResponse likeResp = (BaseResponse) message.obj;
				progressDialog.dismiss();
				// The timestamp is the row sent with the like; that row is updated in place when
				// visible.
				DynamicInfo item = dynamics.get((int) likeResp.getTimestamp());
				item.setHasClickLike(true);
				item.setClickLikeNum(item.getClickLikeNum() + 1);
				refreshItemLikeState((int) likeResp.getTimestamp());
				break;
			case 406:
				BaseResponse unclickLikeResp = (BaseResponse) message.obj;
				progressDialog.dismiss();
				DynamicInfo item1 = dynamics.get((int) unclickLikeResp.getTimestamp());
				item1.setHasClickLike(false);
				item1.setClickLikeNum(item1.getClickLikeNum() - 1);
				// Unlike rebinds the row through the adapter instead of editing its views.
				adapter.notifyItemChanged((int) unclickLikeResp.getTimestamp());
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the current user id, the saved coordinates, the page number currentPage + 1 and a page
	 * size of ten.
	 */
	private void loadNextPage() {
		loading = true;
		List<Object> parameters = new ArrayList<>(7);
		parameters.add(app.getCurrentUserId());
		parameters.add(longitude);
		parameters.add(latitude);
		parameters.add(String.valueOf(currentPage + 1));
		parameters.add("10");
		parameters.add("");
		parameters.add("");
		// The page number comes back as the reply's timestamp.
		requestWithDelay(403, currentPage + 1, parameters);
	}

	private void showProgressDialog(String message) {
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView messageText = dialogView.findViewById(R.id.tv_content);
        messageText.setText(message);
        // Each call builds a new dialog and replaces the field, so the dismiss calls in the reply
        // handlers close the latest one.
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(dialogView);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(lp);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
	}

	// 直接更新可见item的评论数和点赞状态，item不可见时刷新该项
	private void refreshItemLikeState(int position) {
		// findViewByPosition returns null for a row that is not laid out, so an off-screen row is
		// rebound by the adapter, while a visible one has its texts and icon set directly.
		View item = layoutManager.findViewByPosition(position);
		if (item == null) {
			adapter.notifyItemChanged(position);
			return;
		}
		DynamicInfo dynamicInfo = dynamics.get(position);

		TextView comment = item.findViewById(R.id.tv_comment);
		TextView like = item.findViewById(R.id.tv_like);
		ImageView likeImage = item.findViewById(R.id.img_like);

		comment.setText(String.valueOf(dynamicInfo.getCommentNum()));
		like.setText(String.valueOf(dynamicInfo.getClickLikeNum()));
		if (dynamicInfo.hasClickLike()) {
			like.setTextColor(getColor(R.color.theme_color));
			likeImage.setImageResource(R.drawable.dynamic_tag_like_select);
		} else {
			like.setTextColor(0xFF1A1A1A);
			likeImage.setImageResource(R.drawable.dynamic_tag_like_not_select);
		}
	}

	private class DynamicScrollListener extends RecyclerView.OnScrollListener {
		boolean scrollingDown = false;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				// Same end check as the detail list: load when the last visible row is within four
				// of the item count, for example row 6 of 10.
				int firstVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				int lastVisibleItemPosition = layoutManager.getItemCount();

				if (scrollingDown) {
					// 最后一个不全数据项可见时
					if (firstVisibleItemPosition >= (lastVisibleItemPosition - 4)) {
						// 防止重复发送Msg
						if (!loading) {
							loadNextPage();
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
				// dy of 0 leaves the direction as it was.
				scrollingDown = true;
			} else if (dy < 0) {
				scrollingDown = false;
			}
		}
	}
}
