/*
 * Shows a paged list of the users attached to the course passed in under "clubCourseInfo", and
 * opens a user's profile when a row is tapped. refreshTitle and swipe-to-refresh both clear the
 * list and request page "1" with code 173. LoadMoreListener asks for page pageIndex + 1 when the
 * user stops scrolling downward near the end. Requests, responses and errors share members,
 * pageIndex and canLoadMore; canLoadMore lets only one load-more request out at a time.
 * refreshTitle calls the adapter, so initViews must have run before it.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubCurrlumDetialAdapter;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class JoinCurriclumMemberFragment extends
		BaseFragment implements
		View.OnClickListener {
	private ClubCurrlumDetialAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;
	/**
	 * Set true only by swipe-to-refresh; the response and error handlers then hide the refresh
	 * spinner.
	 */
	private boolean refreshing;
	/**
	 * Latch for load-more: cleared when a refresh or load-more request goes out, and set again by
	 * a page with at least one item or by an error.
	 */
	private boolean canLoadMore;
	/**
	 * Number of pages received since the last reset; the next load-more asks for pageIndex + 1.
	 */
	private int pageIndex;
	private List<UserInfo> members = new ArrayList<UserInfo>();
	private ClubCourseInfo courseInfo;

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ClubCurrlumDetialAdapter(activity, members);
		adapter.setItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The position indexes members directly, because the adapter was built on this
				// same list.
				UserInfo userInfo = members.get(position);
				Bundle args = new Bundle();
				args.putString("targetId", userInfo.getUserId());
				activity.startFragmentWithArgs(OtherUserInfoFragment.class, args);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new LoadMoreListener());
		pageIndex = 0;
		refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		refreshLayout.setColorSchemeResources(R.color.theme_color);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Old rows are dropped before the request so a refreshed list never mixes
						// with stale pages; canLoadMore is cleared so scrolling cannot fire a
						// second request before the reply.
						members.clear();
						adapter.notifyDataSetChanged();
						pageIndex = 0;
						refreshing = true;
						canLoadMore = false;
						if (!TextUtils.isEmpty(courseInfo.getCourseId())) {
							members.clear();
							List<Object> params = new ArrayList<Object>();
							params.add(courseInfo.getCourseId());
							// Third value is the page number; LoadMoreListener sends pageIndex + 1
							// in this slot.
							params.add("1");
							params.add("10");
							requestDefault(173, params);
						}
					}
				});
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
		return getString(R.string.join_curriculum_member);
	}

	@Override
	public void refreshTitle() {
		Bundle bundle = getArgs();
		// The course is re-read from the arguments on each call, and the refresh and scroll
		// handlers use that stored value.
		courseInfo = bundle.getParcelable("clubCourseInfo");
		if (!TextUtils.isEmpty(courseInfo.getCourseId())) {
			members.clear();
			adapter.notifyDataSetChanged();
			pageIndex = 0;
			List<Object> params = new ArrayList<Object>();
			params.add(courseInfo.getCourseId());
			params.add("1");
			params.add("10");
			requestDefault(173, params);
		}
	}

	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 173:
			// Re-opening the latch lets a later scroll retry; pageIndex was not advanced, so the
			// same page is asked for again.
			canLoadMore = true;
			if (refreshing) {
				refreshLayout.setRefreshing(false);
			}
			break;
		}
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 173:
			BaseResponse response = (BaseResponse) msg.obj;
			if (response != null) {
				// canLoadMore is set only inside the loop, so an empty page leaves load-more
				// closed until the next refresh or error. Example: 10 users arrive with pageIndex
				// 0, pageIndex becomes 1, and the next scroll asks for "2".
				for (UserInfo info : (List<UserInfo>) response.getMsg()) {
					members.add(info);
					adapter.notifyDataSetChanged();
					canLoadMore = true;
				}
				// Advances even when the page was empty.
				pageIndex++;
			}
			if (refreshing) {
				refreshLayout.setRefreshing(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	private class LoadMoreListener extends RecyclerView.OnScrollListener {
		boolean scrollingDown = false;
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				// Load-more fires once the last visible row is within 4 of the end: with 10 rows,
				// lastItem must be 6 or more.
				int lastItem = layoutManager.findLastVisibleItemPosition();
				int total = layoutManager.getItemCount();
				
				// Only a gesture whose last movement was downward can trigger a load, so scrolling
				// back up to the end does not.
				if (scrollingDown) {
					if (lastItem >= total - 4
							&& canLoadMore) {
						canLoadMore = false;
						if (!TextUtils.isEmpty(courseInfo.getCourseId())) {
							List<Object> params = new ArrayList<Object>();
							params.add(courseInfo.getCourseId());
							params.add(pageIndex + 1 + "");
							params.add("10");
							requestDefault(173, params);
						}
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// dy of 0 leaves the last direction unchanged.
			if (dy > 0) {
				scrollingDown = true;
			} else if (dy < 0) {
				scrollingDown = false;
			}
		}
	}
}
