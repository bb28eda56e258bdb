/*
 * Lists a club's courses ten per page with request code 170, sending the club id from the "clubId"
 * argument, the current user id, a page number and the size "10". refreshTitle and a
 * swipe-to-refresh both clear the list and ask for page 1. The scroll listener asks for
 * currentPage + 1 near the end, gated by canLoadMore, which a non-empty 170 reply sets again. A
 * row tap opens ClubCurriclumDetialFragment with that course, and a row's appoint button sends
 * code 172, whose reply triggers a full reload from page 1.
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
import com.quasanor.VRSport.adapter.club.ClubCurriculumAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ClubCurriclumFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayoutManager layoutManager;
	private ClubCurriculumAdapter adapter;

	/**
	 * Cleared before each scroll request and by the appoint button; only a 170 reply with at least
	 * one course sets it again, so an empty page ends paging.
	 */
	private boolean canLoadMore;
	private List<ClubCourseInfo> courses = new ArrayList<ClubCourseInfo>();

	private int currentPage;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set by a swipe so that 170 replies stop the refresh spinner.
	 */
	private boolean isRefreshing;
	
	private int clickedPosition;// 记录要预约的那一个item的position。
	
	public String clubId = "";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_community_article;
	}

	@Override
	protected int getBackgroundColor() {
		return 0xfffafafa;
	}

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, null);
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ClubCurriculumAdapter(activity, courses);
		adapter.setItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				Bundle args = new Bundle();
				args.putParcelable("clubCourseInfo", courses.get(position));
				activity.startFragmentWithArgs(ClubCurriclumDetialFragment.class, args);
				
			}
		});
		adapter.setAppointListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// Pausing paging here keeps a scroll request from being sent while the booking is
				// pending; the page reload after the 172 reply re-enables it.
				canLoadMore = false;
				//申请加入课程1，取消加入课程0，
				clickedPosition = position;
				ClubCourseInfo courseInfo = courses.get(position);
				List<Object> args = new ArrayList<Object>();
				args.add(courseInfo.getCourseId());
				args.add(courseInfo.getClubId());
				args.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
				// Status 0 asks to join and status 1 asks to cancel; for any other status only
				// three arguments are sent.
				if(courseInfo.getUserStatus()==0){
					String joinStatus = "1";
					args.add(joinStatus);
				}else if(courseInfo.getUserStatus()==1){
					String joinStatus = "0";
					args.add(joinStatus);
				}
				requestDefault(172, args);
				
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new LoadMoreScrollListener());
		currentPage = 0;
		refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
		refreshLayout.setColorSchemeResources(R.color.theme_color);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				courses.clear();
				adapter.notifyDataSetChanged();
				currentPage = 0;
				isRefreshing = true;
				canLoadMore = false;
				// TextUtils.isEmpty also covers a null clubId, in which case no page is requested
				// and the list stays empty.
				if(!TextUtils.isEmpty(clubId)){
					List<Object> args = new ArrayList<Object>();
					args.add(clubId);
					args.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
					args.add("1");
					args.add("10");
					requestDefault(170, args);
				}
			}
		});
	}

	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		// A failed 164 request re-enables paging and ends a swipe refresh.
		case 164:
			canLoadMore = true;
			if(isRefreshing){
				refreshLayout.setRefreshing(false);
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 170:
			BaseResponse<List<ClubCourseInfo>> response = (BaseResponse<List<ClubCourseInfo>>) msg.obj;
			if(response!=null){
				for(ClubCourseInfo course : response.getMsg()){
					courses.add(course);
					adapter.notifyDataSetChanged();
					// Because this is set inside the loop, it becomes true only when the page
					// holds at least one course.
					canLoadMore = true;
				}
				// Worked example: after refreshTitle asks for "1", the reply moves currentPage
				// from 0 to 1 and the next scroll request sends "2".
				currentPage ++ ;
			}
			if(isRefreshing){
				refreshLayout.setRefreshing(false);
			}
			break;
		case 172:
			BaseResponse<String> bookCourseResponse = (BaseResponse<String>) msg.obj;
			if (bookCourseResponse != null) {
				showToast(bookCourseResponse.getMsg());
				ClubCourseInfo clubCourseInfo = courses.get(clickedPosition);
				if(!bookCourseResponse.getMsg().equals("预约取消成功")){
					bookCourseResponse.getMsg().equals("预约成功");
				}
				// Rather than editing the tapped row, the whole list is reloaded from page 1, so
				// each course's userStatus comes from the server.
				if(!TextUtils.isEmpty(clubId)){
					courses.clear();
					adapter.notifyDataSetChanged();
					currentPage = 0;
					List<Object> args1 = new ArrayList<Object>();
					args1.add(clubId);
					args1.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
					args1.add("1");
					args1.add("10");
					requestDefault(170, args1);
				}
			}
			break;
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.club_curriculum);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void refreshTitle() {
		// getString may return null for a missing key; TextUtils.isEmpty treats that like an empty
		// id and no request is sent.
		clubId = getArgs().getString("clubId");
		if(!TextUtils.isEmpty(clubId)){
			courses.clear();
			adapter.notifyDataSetChanged();
			currentPage = 0;
			List<Object> args = new ArrayList<Object>();
			args.add(clubId);
			args.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
			args.add("1");
			args.add("10");
			requestDefault(170, args);
		}
	}

	private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

		boolean isScrollingDown = false;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs only once the list has come
			// to rest.
			if (newState != 0)
				return;

			int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
			int lastVisibleItem = layoutManager.getItemCount();
			// Worked example: with 20 courses loaded the bound is 16, so the next page is
			// requested once position 16 or later is the last visible one and the last movement
			// was downward.
			if (isScrollingDown) {
				// 提前5个item开始加载下一页
				lastVisibleItem = lastVisibleItem - 4;
				if (firstVisibleItem >= lastVisibleItem && canLoadMore) {
					canLoadMore = false;
					// 加载下一页
					if(!TextUtils.isEmpty(clubId)){
						List<Object> args = new ArrayList<Object>();
						args.add(clubId);
						args.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
						args.add(String.valueOf(currentPage+1));
						args.add("10");
						requestDefault(170, args);
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// dy > 0 means the content moved toward later items; dy == 0 keeps the previous
			// direction.
			if (dy > 0)
				isScrollingDown = true;
			else if (dy < 0)
				isScrollingDown = false;
		}
	}

}
