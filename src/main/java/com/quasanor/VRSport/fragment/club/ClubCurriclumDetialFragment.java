/*
 * Displays one course from the "clubCourseInfo" argument. refreshTitle fills the header, coach,
 * enrolment and image views from it and requests the first seven enrolled members with code 173.
 * The booking button's label holds the user's state: a click sends code 172 with a join or cancel
 * flag chosen from that label. The 172 reply rewrites the label by matching the server message
 * against string resources, then reloads the members. Member and coach taps open
 * OtherUserInfoFragment, the more button opens JoinCurriclumMemberFragment, and both back paths
 * reset the views before leaving.
 */
package com.quasanor.VRSport.fragment.club;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.club.ClubAlbumAdapter1;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.OtherUserInfoFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *课程详情界面
 *
 */
public class ClubCurriclumDetialFragment extends BaseFragment implements View.OnClickListener {

	private ImageView moreButton;// 更多按钮，跳转到报名课程成员。
	private ImageView logoImage;// 课程LOGO
	private TextView nameText;// 课程名称
	private TextView startTimeText;// 课程开始时间
	private TextView endTimeText;// 课程结束时间
	private TextView bespeakButton;// 预约、取消预约按钮。
	private ImageView showImage1;// 显示图片1
	private ImageView showImage2;// 显示图片2
	private ImageView showImage3;// 显示图片3
	private RecyclerView recyclerView;// 已报名成员列表
	private RelativeLayout coachLayout;// 点击翻页到教练信息界面
	private ImageView coachHeadImage;// 教练头像
	private TextView coachNameText;// 教练名字
	private ImageView sexImage;//性别
	private TextView ageText;//教练年龄
	private ProgressBar progressBar;// 已报名人数进度条，表示总报名人数中已报名比例
	private TextView numberText;// 已报名人数
	private TextView introText;// 课程简介

	private GridLayoutManager gridLayoutManager;
	private ClubAlbumAdapter1 albumAdapter;
	
	private Dialog loadingDialog;

	/**
	 * Set only by refreshTitle; the click handlers and the 172 reply read it.
	 */
	private ClubCourseInfo courseInfo;
	/**
	 * Enrolled members shown in the grid; cleared before each 173 request and refilled from its
	 * reply.
	 */
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();

	/**
	 * The cases fall through on purpose. Three entries fill all three views in reverse order:
	 * images[2] goes to showImage1 and images[0] to showImage3. With two entries, showImage1 is
	 * left as it was. With more than three, the first three are loaded. split(",") on a non-empty string
	 * always yields at least one entry.
	 */
	private void loadShowImages(String[] images) {
		switch (Math.min(images.length, 3)) {
		case 3:
			activity.loadImage("http://www.app-server.example/vrbicycle" + images[2], showImage1);
		case 2:
			activity.loadImage("http://www.app-server.example/vrbicycle" + images[1],showImage2);
		case 1:
			activity.loadImage("http://www.app-server.example/vrbicycle" + images[0],showImage3);
			break;
		}
	}

	/**
	 * Restores the placeholders that refreshTitle overwrites only when a value is present, so a
	 * course with an empty name or summary does not show the previous course's text. The coach
	 * views, booking button and member grid are not touched here.
	 */
	private void resetViews() {
		logoImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tu5));
		nameText.setText("");
		startTimeText.setText(getString(R.string.start_time)+":");
		endTimeText.setText(getString(R.string.end_time)+":");
		introText.setText("");
		numberText.setText("(0/0)");
		showImage1.setImageDrawable(null);
		showImage2.setImageDrawable(null);
		showImage3.setImageDrawable(null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_club_curriclum_detial;
	}

	@Override
	protected int getBackgroundColor() {
		return 0xfffafafa;
	}

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting before goBack makes the screen show placeholders rather than this
				// course until the next refreshTitle fills it.
				resetViews();
				activity.goBack();
			}
		});
		logoImage = (ImageView) findView(R.id.iv_curriculum_logo);
		nameText = (TextView) findView(R.id.tv_club_curriclum_name);
		startTimeText = (TextView) findView(R.id.tv_curriclum_start_time);
		endTimeText = (TextView) findView(R.id.tv_curriclum_end_time);
		bespeakButton = (TextView) findView(R.id.tv_curriclum_yuyue);
		bespeakButton.setOnClickListener(this);
		moreButton = (ImageView) findView(R.id.img_more);
		moreButton.setOnClickListener(this);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		// Seven columns match the page size "7" sent with each 173 request, so one page of members
		// fills one row.
		gridLayoutManager = new GridLayoutManager(activity, 7);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addItemDecoration(new SpaceItemDecoration(0, 1));
		albumAdapter = new ClubAlbumAdapter1(activity, users);
		albumAdapter.setItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				// Opens the tapped member's profile under the "targetId" key, the same key the
				// coach tap uses.
				UserInfo userInfo = users.get(position);
				Bundle args = new Bundle();
				args.putString("targetId", userInfo.getUserId());
				activity.startFragmentWithArgs(OtherUserInfoFragment.class, args);
			}
		});
		recyclerView.setAdapter(albumAdapter);
		coachLayout = (RelativeLayout) findView(R.id.rl_curriclum_coach);
		coachLayout.setOnClickListener(this);
		coachHeadImage = (ImageView) findView(R.id.iv_curriclum_coachheadview);
		coachNameText = (TextView) findView(R.id.tv_curriclum_coach_name);
		sexImage = (ImageView) findView(R.id.iv_sex);
		ageText = (TextView) findView(R.id.tv_age);
		progressBar = (ProgressBar) findView(R.id.pb_curriclum_number);
		numberText = (TextView) findView(R.id.tv_curriclum_number);
		introText =(TextView) findView(R.id.tv_club_curriclum_introduce);
		showImage1 = (ImageView) findView(R.id.imageView1);
		showImage2 = (ImageView) findView(R.id.imageView2);
		showImage3 = (ImageView) findView(R.id.imageView3);
	}

	/**
	 * A failed booking (172) or member (173) request only dismisses the loading dialog when one
	 * exists; the button label and the grid keep their values.
	 */
	@Override
	public void onErrorMessage(Message msg) {
		switch (msg.what) {
		case 172:
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			break;
		case 173:
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			break;
		}
	}


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed (returns true) after the same reset the title's back icon performs;
		// every other key returns false.
		case KeyEvent.KEYCODE_BACK:
			resetViews();
			activity.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.curriculum_detail);
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
		case 172:
			@SuppressWarnings("unchecked")
			BaseResponse<String> bookCourseResponse = (BaseResponse<String>) msg.obj;
			// The server message is both the toast text and the state signal. Only an exact match
			// with cancel_bespeak_success or bespeak_success flips the label, and any other
			// message leaves it as it was.
			if (bookCourseResponse != null) {
				showToast(bookCourseResponse.getMsg());
				if(bookCourseResponse.getMsg().equals(getString(R.string.cancel_bespeak_success))){
					bespeakButton.setText(getString(R.string.bespeak));
				}
				if(bookCourseResponse.getMsg().equals(getString(R.string.bespeak_success))){
					bespeakButton.setText(getString(android.R.string.cancel));
				}
				// The grid is not redrawn here; the 173 reply adds the fresh first page and then
				// notifies the adapter.
				users.clear();
				List<Object> args = new ArrayList<Object>();
				args.add(courseInfo.getCourseId());
				args.add("1");
				args.add("7");
				requestDefault(173, args);

			}
			break;
		case 173:
			@SuppressWarnings("unchecked")
			BaseResponse<List<UserInfo>> resultMembers = (BaseResponse<List<UserInfo>>) msg.obj;
			if (resultMembers != null) {
				// Appends, relying on the clear made before each request; a single
				// notifyDataSetChanged after the loop redraws the whole grid.
				for (UserInfo member : resultMembers.getMsg()) {
					users.add(member);
				}
				albumAdapter.notifyDataSetChanged();
			}
			break;
		}
	}


	@Override
	public void refreshTitle() {
		courseInfo = getArgs().getParcelable("clubCourseInfo");
		// Without a course argument nothing is requested and every view keeps its previous
		// content.
		if (courseInfo != null) {
			users.clear();
			List<Object> args = new ArrayList<Object>();
			args.add(courseInfo.getCourseId());
			args.add("1");
			args.add("7");
			requestDefault(173, args);
			if(!TextUtils.isEmpty(courseInfo.getCourseLogo())){
				// The course logo, trainer logo and show images are relative paths appended to the
				// same server base path.
				activity.loadImage("http://www.app-server.example/vrbicycle" + courseInfo.getCourseLogo(),logoImage);
			}else{
				logoImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tu5));
			}
			if(!TextUtils.isEmpty(courseInfo.getCourseName())){
				nameText.setText(courseInfo.getCourseName());
			}
			// Start and end come from getTimeMillis() of the course dates, formatted to minutes by
			// DateUtil2 after the colon-suffixed labels.
			startTimeText.setText(getString(R.string.start_time_colon)+DateUtil2.formatDateTimeMinutes(courseInfo.getCourseStartDate().getTimeMillis()));
			endTimeText.setText(getString(R.string.end_time_colon)+DateUtil2.formatDateTimeMinutes(courseInfo.getCourseEndDate().getTimeMillis()));
			// Status 0 offers booking, 1 offers cancelling, and 2 shows the stopped label on the
			// other background; any other value leaves the button as it was. onClick later decides
			// what to send by this label alone.
			if(courseInfo.getUserStatus()==0){
				bespeakButton.setText(getString(R.string.bespeak));
				bespeakButton.setBackground(activity.getResources().getDrawable(R.drawable.yuyue_detial));
			}else if(courseInfo.getUserStatus()==1){
				bespeakButton.setText(getString(android.R.string.cancel));
				bespeakButton.setBackground(activity.getResources().getDrawable(R.drawable.yuyue_detial));
			}else if(courseInfo.getUserStatus()==2){
				bespeakButton.setText(getString(R.string.has_stop));
				bespeakButton.setBackground(activity.getResources().getDrawable(R.drawable.yuyue_detial1));
			}
			if(!TextUtils.isEmpty(courseInfo.getTrainerName())){
				coachNameText.setText(courseInfo.getTrainerName());
			}
			// Sex codes "1" and "2" pick the male and female icons; any other code keeps the
			// current icon.
			if(courseInfo.getTrainerSex().equals("1")){
				sexImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_male));
			}else if(courseInfo.getTrainerSex().equals("2")){
				sexImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.personal_gender_female));
			}
			if(!TextUtils.isEmpty(courseInfo.getTrainerAge())){
				ageText.setText(courseInfo.getTrainerAge());
			}
			if(!TextUtils.isEmpty(courseInfo.getTrainerLogo())){
				activity.loadImage("http://www.app-server.example/vrbicycle" + courseInfo.getTrainerLogo(),coachHeadImage);
			}
			if(!TextUtils.isEmpty(courseInfo.getCourseSummary())){
				introText.setText(courseInfo.getCourseSummary());
			}
			// Worked example: getCourseNummber() 10 and getHasJoinNum() "3" give a bar at 3 of 10
			// and the text "(3/10)". The join count is a string parsed with Integer.valueOf, and
			// an empty one leaves the bar progress and text unchanged.
			progressBar.setMax(courseInfo.getCourseNummber());
			if(!TextUtils.isEmpty(courseInfo.getHasJoinNum())){
				progressBar.setProgress(Integer.valueOf(courseInfo.getHasJoinNum()));
				numberText.setText("("+courseInfo.getHasJoinNum()+"/"+courseInfo.getCourseNummber()+")");
			}
			// Visibility is set for all three views together, whatever number of paths the
			// comma-separated string holds; for example "a.jpg,b.jpg" still makes showImage1
			// visible.
			if(!TextUtils.isEmpty(courseInfo.getCourseShowImage())){
				showImage1.setVisibility(View.VISIBLE);
				showImage2.setVisibility(View.VISIBLE);
				showImage3.setVisibility(View.VISIBLE);
				loadShowImages(courseInfo.getCourseShowImage().split(","));
			}else{
				showImage1.setVisibility(View.GONE);
				showImage2.setVisibility(View.GONE);
				showImage3.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void hideKeyboard() {
		super.hideKeyboard();
	}


	@Override
	public void onClick(View v) {
		Bundle args;
		switch (v.getId()) {
		case R.id.rl_curriclum_coach:
			args = new Bundle();
			// Uses the trainer's user id as targetId, matching the key the member grid uses for
			// its profiles.
			args.putString("targetId", courseInfo.getTrainerUserId());
			activity.startFragmentWithArgs(OtherUserInfoFragment.class, args);
			break;
		case R.id.tv_curriclum_yuyue://预约，取消预约。
			//申请加入课程1，取消加入课程0，
			List<Object> args1;
			String joinStatus;
			// The button text is the only state checked, and the has_stop label matches neither
			// branch, so a stopped course sends nothing. Both branches send course id, club id,
			// current user id and the flag, in that order.
			if(bespeakButton.getText().toString().equals(getString(R.string.bespeak))){
				joinStatus = "1";
				if (courseInfo == null)
					return;
				args1 = new ArrayList<Object>();
				args1.add(courseInfo.getCourseId());
				args1.add(courseInfo.getClubId());
				args1.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
				args1.add(joinStatus);
				requestDefault(172, args1);
			}else if(bespeakButton.getText().toString().equals(getString(android.R.string.cancel))){
				joinStatus = "0";
				if (courseInfo == null)
					return;
				args1 = new ArrayList<Object>();
				args1.add(courseInfo.getCourseId());
				args1.add(courseInfo.getClubId());
				args1.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
				args1.add(joinStatus);
				requestDefault(172, args1);
			}
			break;
		case R.id.img_more:
			args = new Bundle();
			// Hands the whole course to the member list screen under the same "clubCourseInfo" key
			// this screen reads.
			args.putParcelable("clubCourseInfo", courseInfo);
			activity.startFragmentWithArgs(JoinCurriclumMemberFragment.class, args);
			break;
		}
		
	}

}
