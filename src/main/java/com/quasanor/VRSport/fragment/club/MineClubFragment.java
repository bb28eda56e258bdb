/*
 * Lists the clubs linked to the user given by the "userId" argument, sending request 163 with that
 * id, the page number, "10" and the longitude and latitude from the default preferences. Tapping a
 * club opens its detail screen with the club, "isjoin" true and "isnew" 1. The title comes from
 * the "userName" argument. refreshTitle and swipe-to-refresh reload page "1", and LoadMoreListener
 * asks for pageIndex + 1 near the end. canLoadMore lets only one load-more out at a time, and
 * pageIndex counts the pages received.
 */
package com.quasanor.VRSport.fragment.club;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.MoreClubAdapter;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MineClubFragment extends
		BaseFragment implements
		View.OnClickListener {
	private MoreClubAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayoutManager layoutManager;
	private boolean refreshing;
	private boolean canLoadMore;
	private int pageIndex;
	/**
	 * Read from the arguments in refreshTitle and sent unchanged; no emptiness check is made
	 * before requesting.
	 */
	private String userId;
	/**
	 * longitude and latitude are read once in initViews, with "" when the key is absent;
	 * refreshTitle sends them, so initViews has to run first.
	 */
	private String longitude;
	private String latitude;
	private List<ClubInfo> clubs = new ArrayList<ClubInfo>();

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MoreClubAdapter(activity, clubs);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("clubinfo", (Parcelable) clubs.get(position));
				bundle.putBoolean("isjoin", true);
				bundle.putInt("isnew", 1);
				activity.startFragmentWithArgs(CommunityClubDetialFragment1.class, bundle);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new LoadMoreListener());
		SharedPreferences pref = getDefaultPrefs();
		longitude = pref
				.getString("longitude", "");
		latitude = pref
				.getString("latitude", "");
		refreshLayout = (SwipeRefreshLayout) findView(R.id.ly_swipe);
		refreshLayout.setColorSchemeResources(R.color.theme_color);
		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.back_ground);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						clubs.clear();
						adapter.notifyDataSetChanged();
						pageIndex = 0;
						refreshing = true;
						canLoadMore = false;
						List<Object> params = new ArrayList<Object>();
						// Seven values: empty, user id, empty, page "1", "10", longitude,
						// latitude.
						params.add("");
						params.add(userId);
						params.add("");
						params.add("1");
						params.add("10");
						params.add(longitude);
						params.add(latitude);
						requestDefault(163, params);
					}
				});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_community_article;
	}
	
	@Override
	public int getBackgroundResId() {
		return R.color.white;
	}

	@Override
	public String getTitle() {
		Bundle bundle = getArgs();
		String name = bundle.getString("userName", "");
		// A name equal to the localized "me" text gives the fixed my-club title.
		if (name.equals(getString(R.string.me))) {
			return getString(R.string.my_club);
		}
		// Names of 7 or more characters are cut to their first 7, then "..." is added. Example:
		// "ABCDEFGH" gives "ABCDEFG..." plus the suffix, and a 7-character name gets "..." too. A
		// missing name gives "" plus the suffix.
		if (name.length() > 6) {
			return name.substring(0, 7) + "..." + getString(R.string.someone_s_club);
		}
		return name + getString(R.string.someone_s_club);
	}

	@Override
	public void refreshTitle() {
		super.refreshTitle();
		Bundle bundle = getArgs();
		userId = bundle.getString("userId");
		clubs.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 0;
		// Unlike the other fragments' refreshTitle, this one sets the flags. refreshing stays true
		// in the shown code, so every 163 reply or error hides the spinner.
		refreshing = true;
		// Blocks load-more until the first reply or error re-opens it.
		canLoadMore = false;
		List<Object> params = new ArrayList<Object>();
		params.add("");
		params.add(userId);
		params.add("");
		params.add("1");
		params.add("10");
		params.add(longitude);
		params.add(latitude);
		requestDefault(163, params);
	}

	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 163:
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
		case 163:
			BaseResponse response = (BaseResponse) msg.obj;
			if (response != null) {
				// canLoadMore is set only by received items; an empty page keeps loading closed
				// while pageIndex still advances. Example: 10 clubs on page 1 give pageIndex 1,
				// and the next scroll asks for "2".
				for (ClubInfo club : (List<ClubInfo>) response.getMsg()) {
					clubs.add(club);
					adapter.notifyDataSetChanged();
					canLoadMore = true;
				}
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
					// With 10 rows, the last visible position must be 6 or more; the request is
					// the same as a refresh except for the page slot.
					if (lastItem >= total - 4
							&& canLoadMore) {
						canLoadMore = false;
						List<Object> params = new ArrayList<Object>();
						params.add("");
						params.add(userId);
						params.add("");
						params.add(pageIndex + 1 + "");
						params.add("10");
						params.add(longitude);
						params.add(latitude);
						requestDefault(163, params);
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
