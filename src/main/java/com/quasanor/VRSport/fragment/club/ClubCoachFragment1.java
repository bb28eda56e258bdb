/*
 * Shows a club's members for the course passed in the "clubCourseInfo" argument and lets the user
 * pick one, which opens ChangeCurriclumFragment with that course and member. refreshTitle clears
 * the list and requests page "1" with code 166. onMessageReceived appends each reply and advances
 * currentPage, and the scroll listener asks for currentPage + 1 when the user nears the end.
 * canLoadMore is the shared gate: it is cleared before each scroll request and set again by a
 * reply or by a 166 error.
 */
package com.quasanor.VRSport.fragment.club;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubManagerAdapter;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ClubCoachFragment1 extends BaseFragment implements View.OnClickListener {

	private LinearLayoutManager layoutManager;
	private ClubManagerAdapter adapter;
	
	/**
	 * Starts false, so scrolling requests nothing until the first 166 reply or error arrives.
	 */
	private boolean canLoadMore;
	/**
	 * Counts the pages received since the last reset; 0 means none yet, so the next scroll request
	 * asks for currentPage + 1.
	 */
	private int currentPage;
	private ClubCourseInfo courseInfo;
	private List<ClubMember> members = new ArrayList<ClubMember>();
	
	/**
	 * Sent as the last argument of every 166 request, boxed as an Integer while the other
	 * arguments are strings.
	 */
	private int queryType = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_club_ablum;
	}

	@Override
	protected int getBackgroundColor() {
		return 0xfffafafa;
	}

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, null);
		setRightAction(getString(R.string.confirm), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ClubManagerAdapter(activity, members);
		adapter.setItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				ClubMember classMembers = members.get(position);
				Bundle args = new Bundle();
				args.putParcelable("clubCourseInfo", courseInfo);
				args.putParcelable("clubMember", classMembers);
				activity.startFragmentWithArgs(ChangeCurriclumFragment.class, args);
				
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new LoadMoreScrollListener());
	}
	
	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 166:
			canLoadMore = true;
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
	}
	@Override
	public String getTitle() {
		return getString(R.string.choose_coach);
	}
	
	@Override
	public void refreshTitle() {
		// Resets to page 0 and empties the list before asking for page "1" with size "10", so
		// members of a previous course are dropped before the new list loads.
		courseInfo = getArgs().getParcelable("clubCourseInfo");
		if(courseInfo!=null){
			members.clear();
			currentPage = 0;
			adapter.notifyDataSetChanged();
			List<Object> args = new ArrayList<Object>();
			args.add(courseInfo.getClubId());
			args.add("");
			args.add("1");
			args.add("10");
			args.add(queryType);
			requestDefault(166, args);
		}
	}
	
	@Override
	public void hideKeyboard() {
		super.hideKeyboard();
		// Empties the displayed list whenever hideKeyboard runs; a later refreshTitle with a
		// course reloads it.
		members.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 166:
			@SuppressWarnings("unchecked")
			BaseResponse<List<ClubMember>> response = (BaseResponse<List<ClubMember>>) msg.obj;
			if(response!=null){
				for(ClubMember mem : response.getMsg()){
					members.add(mem);
					adapter.notifyDataSetChanged();
				}
				// An empty reply still advances the page and re-enables loading, so the next
				// scroll asks for the page after it.
				currentPage ++ ;
				canLoadMore = true;
			}
			break;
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
			// Worked example: with 10 items the bound becomes 6, so a request goes out once
			// position 6 or later is the last visible one, which leaves three or fewer items below
			// it. When the last movement was upward, nothing is loaded.
			if (isScrollingDown) {
				// 提前5个item开始加载下一页
				lastVisibleItem = lastVisibleItem - 4;
				if (firstVisibleItem >= lastVisibleItem && canLoadMore) {
					// The flag is cleared before sending, so only one page request for 166 is
					// pending. onErrorMessage sets it true again.
					canLoadMore = false;
					// 加载下一页
					if(courseInfo!=null){
						List<Object> args = new ArrayList<Object>();
						args.add(courseInfo.getClubId());
						args.add("");
						args.add(String.valueOf(currentPage+1));
						args.add("10");
						args.add(queryType);
						requestDefault(166, args);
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
