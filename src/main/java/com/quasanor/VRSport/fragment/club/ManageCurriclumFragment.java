/*
 * Lists the courses of the club passed in under "clubinfo", and opens a course's detail screen,
 * passing the tapped course under "clubCourseInfo". Each load sends request 170 with the club id,
 * an empty value, the page number and "10". refreshTitle and swipe-to-refresh clear the list and
 * load page "1", and LoadMoreListener asks for pageIndex + 1 near the end. courses, pageIndex and
 * canLoadMore are shared by these paths; canLoadMore lets only one load-more out at a time.
 * refreshing is set only by swipe-to-refresh and makes replies hide the spinner.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ManageCurriculumAdapter;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ManageCurriclumFragment extends
		BaseFragment implements
		View.OnClickListener {
	private ManageCurriculumAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;
	private boolean refreshing;
	private boolean canLoadMore;
	private int pageIndex;
	public String clubId = "";
	private List<ClubCourseInfo> courses = new ArrayList<ClubCourseInfo>();
	/**
	 * Set from the arguments in refreshTitle; the refresh and scroll handlers read its club id.
	 */
	private ClubInfo clubInfo;

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ManageCurriculumAdapter(activity, courses);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Bundle bundle = new Bundle();
				// The adapter was built on courses, so the position indexes it directly.
				bundle.putParcelable("clubCourseInfo", (Parcelable) courses.get(position));
				activity.startFragmentWithArgs(ClubCurriclumDetialFragment.class, bundle);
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
						courses.clear();
						adapter.notifyDataSetChanged();
						pageIndex = 0;
						refreshing = true;
						// Blocks scroll-triggered loads until this reply or an error re-opens the
						// latch.
						canLoadMore = false;
						if (!TextUtils.isEmpty(clubInfo.getClubId())) {
							List<Object> params = new ArrayList<Object>();
							params.add(clubInfo.getClubId());
							params.add("");
							// Page-number slot; load-more sends pageIndex + 1 here.
							params.add("1");
							params.add("10");
							requestDefault(170, params);
						}
					}
				});
	}

	@Override
	public void refreshTitle() {
		Bundle bundle = getArgs();
		// The key is lower-case "clubinfo"; a different key leaves clubInfo null.
		clubInfo = bundle.getParcelable("clubinfo");
		if (!TextUtils.isEmpty(clubInfo.getClubId())) {
			courses.clear();
			adapter.notifyDataSetChanged();
			pageIndex = 0;
			List<Object> params = new ArrayList<Object>();
			params.add(clubInfo.getClubId());
			params.add("");
			params.add("1");
			params.add("10");
			requestDefault(170, params);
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
		return getString(R.string.curriculum_manage);
	}

	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 170:
			// Re-opening the latch lets a later scroll retry the page that failed, since pageIndex
			// did not change.
			canLoadMore = true;
			if (refreshing)
				refreshLayout.setRefreshing(false);
			break;
		}
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 170:
			BaseResponse response = (BaseResponse) msg.obj;
			if (response != null) {
				// The latch opens only when the page had items. Example: 10 courses on page 1 set
				// pageIndex to 1, so the next scroll requests "2"; an empty page still advances
				// pageIndex but leaves loading closed.
				for (ClubCourseInfo club : (List<ClubCourseInfo>) response.getMsg()) {
					courses.add(club);
					adapter.notifyDataSetChanged();
					canLoadMore = true;
				}
				pageIndex++;
			}
			if (refreshing)
				refreshLayout.setRefreshing(false);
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
				int lastItem = layoutManager.findLastVisibleItemPosition();
				int total = layoutManager.getItemCount();
				
				if (scrollingDown) {
					// With 10 rows, the last visible position must reach 6; the gesture must also
					// have ended moving downward.
					if (lastItem >= total - 4
							&& canLoadMore) {
						canLoadMore = false;
						if (!TextUtils.isEmpty(clubInfo.getClubId())) {
							List<Object> params = new ArrayList<Object>();
							params.add(clubInfo.getClubId());
							params.add("");
							params.add(pageIndex + 1 + "");
							params.add("10");
							requestDefault(170, params);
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
}
