/*
 * Lists the activities of the club given by the "clubId" argument, opens an activity's detail on
 * tap, and lets the user pass or reject an activity through a confirmation dialog. Listing uses
 * request code 178 and confirming uses code 176. refreshTitle and swipe-to-refresh load page "1";
 * LoadMoreListener asks for pageIndex + 1 near the end of the list. Here refreshing is the
 * load-more latch: each item received sets it and each load-more clears it. canLoadMore decides
 * whether the response and error handlers hide the spinner.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.MangerAcvitityAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ManageActivityFragment extends
		BaseFragment implements
		View.OnClickListener {
	private MangerAcvitityAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;
	private boolean refreshing;
	private boolean canLoadMore;
	private int pageIndex;
	/**
	 * Holds the dialog most recently built by showConfirmDialog; its confirm handler dismisses it
	 * through this field.
	 */
	private Dialog confirmDialog;
	/**
	 * Requests are sent only while this is non-empty; the empty default and a missing argument
	 * both send nothing.
	 */
	public String clubId = "";
	private List<ClubPartyInfo> activities = new ArrayList<ClubPartyInfo>();

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MangerAcvitityAdapter(activity, activities);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("clubPartyInfo", (Parcelable) activities.get(position));
				activity.startFragmentWithArgs(ClubActivityDetialFragment.class, bundle);
			}
		});
		adapter.setOnPassClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				ClubPartyInfo info = activities.get(position);
				// 1 selects the pass text and 2 the reject text in showConfirmDialog; the value is
				// also sent as the last request parameter.
				showConfirmDialog(info, 1);
			}
		});
		adapter.setOnRejectClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				ClubPartyInfo info = activities.get(position);
				showConfirmDialog(info, 2);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new LoadMoreListener());
		refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
		refreshLayout.setColorSchemeResources(R.color.theme_color);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						activities.clear();
						adapter.notifyDataSetChanged();
						pageIndex = 0;
						// canLoadMore true makes the next response or error hide the spinner;
						// refreshing false blocks scroll-triggered loads until items arrive.
						canLoadMore = true;
						refreshing = false;
						if (!TextUtils.isEmpty(clubId)) {
							List<Object> params = new ArrayList<Object>();
							params.add(clubId);
							params.add("");
							params.add("");
							// Page-number slot; LoadMoreListener puts pageIndex + 1 here, keeping
							// the other five values the same.
							params.add("1");
							params.add("10");
							params.add("1");
							requestDefault(178, params);
						}
					}
				});
	}

	@Override
	public void refreshTitle() {
		Bundle bundle = getArgs();
		// Bundle.getString returns null when the key is absent, and TextUtils.isEmpty treats null
		// as empty, so no request is made then.
		clubId = bundle.getString("clubId");
		if (!TextUtils.isEmpty(clubId)) {
			activities.clear();
			adapter.notifyDataSetChanged();
			pageIndex = 0;
			List<Object> params = new ArrayList<Object>();
			params.add(clubId);
			params.add("");
			params.add("");
			params.add("1");
			params.add("10");
			params.add("1");
			requestDefault(178, params);
		}
	}
	

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_community_article;
	}

	@Override
	protected int getBackgroundColor() {
		return 0xFFFAFAFA;
	}

	@Override
	public String getTitle() {
		return getString(R.string.party_manage);
	}

	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 178:
			// Re-opens the load-more latch so a later scroll retries the same page, as pageIndex
			// was not advanced.
			refreshing = true;
			if (canLoadMore)
				refreshLayout.setRefreshing(false);
			break;
		}
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 178:
			BaseResponse response = (BaseResponse) msg.obj;
			if (response != null) {
				// Each item sets the latch, so an empty page leaves load-more closed while
				// pageIndex still advances. Example: 10 activities on page 1 give pageIndex 1, and
				// the next scroll asks for "2".
				for (ClubPartyInfo club : (List<ClubPartyInfo>) response.getMsg()) {
					activities.add(club);
					adapter.notifyDataSetChanged();
					refreshing = true;
				}
				pageIndex++;
			}
			if (canLoadMore)
				refreshLayout.setRefreshing(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	private class LoadMoreListener extends RecyclerView.OnScrollListener {
		boolean scrollingDown = false;
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				// With 10 rows, load-more needs the last visible position to be 6 or more.
				int lastItem = layoutManager.findLastVisibleItemPosition();
				int total = layoutManager.getItemCount();
				
				if (scrollingDown) {
					// refreshing, not canLoadMore, is the latch tested and cleared here.
					if (lastItem >= total - 4
							&& refreshing) {
						refreshing = false;
						if (!TextUtils.isEmpty(clubId)) {
							List<Object> params = new ArrayList<Object>();
							params.add(clubId);
							params.add("");
							params.add("");
							params.add(pageIndex + 1 + "");
							params.add("10");
							params.add("1");
							requestDefault(178, params);
						}
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (dy > 0) {
				scrollingDown = true;
			} else if (dy < 0) {
				scrollingDown = false;
			}
		}
	}
	/**
	 * Builds and shows a centred dialog asking to confirm the pass (action 1) or reject (action 2)
	 * of the given activity; any other action keeps the layout's own text. Confirming dismisses
	 * the dialog and sends request 176 with 17 values: activity id, club id, current user id,
	 * twelve empty strings, "3", then the action. Tapping outside the dialog closes it without a
	 * request.
	 */
	public void showConfirmDialog(final ClubPartyInfo article, final int action) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_confirm,
				new LinearLayout(activity));
		
		TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
		if (action == 1) {
			// The author name and activity name fill the two placeholders of the format string.
			tvAction.setText(getString(R.string.sure_pass_send, article.getAuthorName(), article.getActivityName()));
		} else if (action == 2) {
			tvAction.setText(getString(R.string.sure_reject_send, article.getAuthorName(), article.getActivityName()));
		}
		view.findViewById(R.id.ly_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						
						List<Object> params = new ArrayList<Object>();
						params.add(article.getActivityId());
						params.add(article.getClubId());
						params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
						// Twelve empty strings keep "3" and the action at the 16th and 17th
						// positions.
						for (int i = 0;i < 12; ++i) {
							params.add("");
						}
						params.add("3");
						params.add(action + "");
						
						requestDefault(176, params);
					}
				});
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		confirmDialog = new Dialog(activity,
				R.style.DialogStyle);
		confirmDialog.setContentView(view);
		if (confirmDialog.getWindow() != null) {
			confirmDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams lp = confirmDialog.getWindow()
				.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The dialog takes 80% of the screen width and 40% of its height: a 1080x1920 display
		// gives 864x768 pixels.
		lp.width = metrics.widthPixels * 8 / 10;
		lp.height = metrics.heightPixels * 4 / 10;
		// Applies the changed gravity and size to the dialog window.
		confirmDialog.onWindowAttributesChanged(lp);
		confirmDialog.setCanceledOnTouchOutside(true);
		confirmDialog.show();
	}
}
