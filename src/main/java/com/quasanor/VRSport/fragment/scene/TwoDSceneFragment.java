/*
 * Shows 2D scenes fetched from the server, with a head image in the title bar that opens
 * HomeFragment. refreshTitle loads the head image from the "headUrl" preference. When no scenes
 * are held yet and the network is available, it also sends request 63. onMessageReceived handles
 * the reply: it saves each item to SQLite on a background thread and, on the calling thread, sorts
 * the items into the four lists the adapter shares. prefs is set in initViews, so initViews must
 * run before refreshTitle.
 */
package com.quasanor.VRSport.fragment.scene;

import android.content.SharedPreferences;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.TwoDSceneAdapter;
import com.quasanor.VRSport.bean.SceneInfo;
import com.quasanor.VRSport.fragment.HomeFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.scene.TwoSceneInfo;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.SQLiteManager;
import com.quasanor.VRSport.view.CircleImageView;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 2D场景界面
 */
public class TwoDSceneFragment extends BaseFragment {
	private TwoDSceneAdapter adapter;

	private SharedPreferences prefs;

	/**
	 * 所有2D场景信息
	 */
	private ArrayList<SceneInfo> allScenes = new ArrayList<>();
	/**
	 * 类型为1和4的场景信息列表
	 */
	private ArrayList<SceneInfo> featuredScenes = new ArrayList<>();
	/**
	 * 类型为2的场景信息列表
	 */
	private ArrayList<SceneInfo> secondGroupScenes = new ArrayList<>();
	/**
	 * 类型为3和4的场景信息列表
	 */
	private ArrayList<SceneInfo> thirdGroupScenes = new ArrayList<>();

	private CircleImageView headImage;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	protected void initViews() {

		headImage = new CircleImageView(activity);
		// The square side is the title bar height minus 16 dp converted to pixels. For example, a
		// 150 px bar on a 3x screen gives 150 - 48 = 102 px.
		int size = getTitleView().getTitleBarHeight() - DensityUtil.dpToPx(activity, 16.0F);
		headImage.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		setLeftView(headImage, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pendingTab is a static field on HomeFragment, set before that fragment is
				// started.
				HomeFragment.pendingTab = 4;
				activity.startFragment(HomeFragment.class);
			}
		});

		// The adapter keeps these four list instances, and onMessageReceived fills them in place, so
		// they must never be reassigned.
		adapter = new TwoDSceneAdapter(activity, allScenes);
		adapter.setRidingList(featuredScenes);
		adapter.setRowingList(secondGroupScenes);
		adapter.setRunningList(thirdGroupScenes);
		RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		prefs = getDefaultPrefs();
	}

	@Override
	public int getBackgroundResId() {
		return R.color.white;
	}

	@Override
	public String getTitle() {
		return getString(R.string.two_scene);
	}

	@Override
	public void refreshTitle() {
		super.refreshTitle();
		final String headUrl = prefs.getString("headUrl", "");
		// An empty stored path skips loading and leaves the image view as it is.
		if (!headUrl.equals("")) {
			activity.loadImage("http://www.host.example/vrbicycle" + headUrl, headImage);
		}
		// Requesting only while allScenes is empty stops repeated refreshes from appending the
		// same scenes twice.
		if (allScenes.size() == 0 && activity != null && NetworkUtil.isNetworkAvailable(activity)) {
			requestDefault(63, new ArrayList<>());
		}
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
			case 63:
				final BaseResponse<List<TwoSceneInfo>> bsResponse = (BaseResponse<List<TwoSceneInfo>>) msg.obj;
				if (bsResponse.getMsg() != null) {
					// Database writes run off the calling thread, which opens its own
					// SQLiteManager and closes it after saving every item.
					new Thread() {
						@Override
						public void run() {
							// 数据存入数据库中
							SQLiteManager manager = new SQLiteManager(activity);
							manager.openDatabase();
							for (TwoSceneInfo sceneInfo : bsResponse.getMsg()) {
								manager.saveTwoScene(sceneInfo);
							}
							manager.close();
						}
					}.start();

					for (TwoSceneInfo sceneInfo : bsResponse.getMsg()) {
						SceneInfo info = new SceneInfo(sceneInfo);
						allScenes.add(info);
						// Type 1 goes to featuredScenes, 2 to secondGroupScenes and 3 to
						// thirdGroupScenes. Type 4 goes to both featuredScenes and
						// thirdGroupScenes by falling through into case 3. Any other type stays
						// only in allScenes.
						switch (info.getType()) {
							case 1:
								featuredScenes.add(info);
								break;
							case 2:
								secondGroupScenes.add(info);
								break;
							case 4:
								featuredScenes.add(info);
								// 类型4同时加入第三组
							case 3:
								thirdGroupScenes.add(info);
								break;
						}
					}
					// A single notify after the loop refreshes all four lists at once.
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}
}
