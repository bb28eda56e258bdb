/*
 * Form for creating a club course. The user fills in a name, a start and end date-time, a head
 * count from 20 to 150, an introduction, a coach and a cover image, and the release action sends
 * them all as request 171. The cover image comes from the camera or the album and passes through
 * the system crop activity at 2:1. The cropped bitmap is then Base64- and URL-encoded and uploaded
 * as request 190, and the reply sets imageUrl. Coach, introduction and extra image paths are read
 * from the fragment arguments in refreshTitle. All pop-ups share the single dialog field, so each
 * new dialog replaces the one that the button handlers and the upload reply dismiss.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.httpbean.club.ClubMember;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.DateUtil2;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReleaseCurriclumFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * 添加图片
	 */
	private ImageView addImageView;
	/**
	 * 课程名称
	 */
	private EditText nameEdit;
	/**
	 * 开始时间
	 */
	private TextView startTimeText;
	/**
	 * 开始时间布局
	 */
	private LinearLayout startTimeLayout;
	/**
	 * 结束时间
	 */
	private TextView endTimeText;
	/**
	 * 结束时间布局
	 */
	private LinearLayout endTimeLayout;
	/**
	 * 人数
	 */
	private TextView personNumberText;
	/**
	 * 人数布局
	 */
	private LinearLayout personNumberLayout;
	/**
	 * 课程介绍布局
	 */
	private LinearLayout introduceLayout;
	/**
	 * 教练
	 */
	private TextView coachText;
	/**
	 * 教练布局
	 */
	private LinearLayout coachLayout;
	/**
	 * 课程介绍
	 */
	private TextView introduceText;
	/**
	 * Preview slots for the extra image paths; refreshTitle fills them in reverse order of the
	 * path list.
	 */
	private ImageView photoView1;
	private ImageView photoView2;
	private ImageView photoView3;
	/**
	 * 开始时间
	 */
	private String startTime;
	/**
	 * 结束时间
	 */
	private String endTime;
	/**
	 * 人数
	 */
	private String personNumber;

	/**
	 * Shared by the time, number, photo-source and progress dialogs; whichever was shown last is
	 * the one any later dismiss call closes.
	 */
	private Dialog dialog;

	/**
	 * 拍照相关
	 */
	/** 拍照图片Uri */
	private Uri photoUri;
	/** 拍照图片Path */
	private String photoPath;
	/** 指示是否有拍照或选择图片挂起 */
	private boolean photoPending;
	/** 拍照请求码 */
	private final int cameraRequestCode = 0;
	/** 相册请求码 */
	private final int albumRequestCode = 1;
	/** 课程图片地址 */
	private String imageUrl = "";
	/**
	 * clubinfo
	 */
	private ClubInfo clubInfo;
	/**
	 * 教练
	 */
	private ClubMember coach;
	/**
	 * 介绍
	 */
	private String introduction;
	/**
	 * imagepaths
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Milliseconds from start to end, recomputed on each confirmed time pick; a value of zero or
	 * less clears the end time.
	 */
	private long duration;
	/**
	 * 选择时间目标 1:开始时间 2:结束时间
	 */
	private int timeTarget = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_release_curriclum;
	}

	@Override
	protected int getBackgroundColor() {
		// Opaque ARGB value: alpha ff followed by the light grey fafafa.
		return 0xfffafafa;
	}

	@Override
	protected void initViews() {
		// Back arrow clears the visible form before leaving, the same as the hardware back key in
		// onKeyDown.
		setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetForm();
				activity.goBack();
			}
		});
		setRightAction(getString(R.string.release), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (name, head count, introduction, image, start, end,
				// coach), and only the first missing field is reported.
				if (TextUtils.isEmpty(nameEdit.getText().toString())) {
					showToast(getString(R.string.please_input_curriculum_name));
					return;
				}
				if (TextUtils.isEmpty(personNumberText.getText().toString())) {
					showToast(getString(R.string.please_input_curriculum_num));
					return;
				}
				if (TextUtils.isEmpty(introduction)) {
					showToast(getString(R.string.please_input_curriculum_introduction));
					return;
				}
				// imageUrl is set only by a successful 190 upload reply, so a course cannot be
				// released until the cropped image has been uploaded.
				if (TextUtils.isEmpty(imageUrl)) {
					showToast(getString(R.string.please_add_curriculum_img));
					return;
				}
				if (TextUtils.isEmpty(startTimeText.getText().toString())){
					showToast(getString(R.string.please_input_curriculum_start_time));
					return;
				}
				if (TextUtils.isEmpty(endTimeText.getText().toString())){
					showToast(getString(R.string.please_input_curriculum_end_time));
					return;
				}
				if (coach == null) {
					showToast(getString(R.string.please_choose_coach));
					return;
				}
				// The server reads these values by position, so their order must not change: an
				// empty leading value, club id, current user id, coach id, name, cover image,
				// extra paths, introduction, head count, start, end, then the two fixed values.
				List<Object> objects = new ArrayList<Object>();
				String integralPrice = "20";
				String cid = "1";
				objects.add("");
				objects.add(clubInfo.getClubId());
				objects.add((((BaseApplication) activity.getApplication()).getCurrentUserId()));
				objects.add(coach.getUserId());
				objects.add(nameEdit.getText().toString());
				objects.add(imageUrl);
				// Extra paths are joined into one comma-separated string; with no paths an empty
				// string keeps the position filled.
				objects.add(imagePaths != null && imagePaths.size() > 0 ? DateUtil2.joinWithComma(imagePaths) : "");
				objects.add(introduction);
				objects.add(personNumberText.getText().toString());
				// The picked time has minutes only, so ":00" is appended for the seconds; for
				// example "… 09:30" is sent as "… 09:30:00".
				objects.add(startTimeText.getText().toString()+":00");
				objects.add(endTimeText.getText().toString()+":00" );
				objects.add(integralPrice);
				objects.add(cid);
				// The reply arrives in onMessageReceived under the same code 171.
				requestRefresh(171, objects);
			}
		});
		nameEdit = (EditText) findView(R.id.ed_curric_name);
		addImageView = (ImageView) findView(R.id.img_add);
		addImageView.setOnClickListener(this);
		startTimeText = (TextView) findView(R.id.tv_curric_start_time);
		startTimeLayout = (LinearLayout) findView(R.id.ll_curric_start_time);
		startTimeLayout.setOnClickListener(this);
		endTimeText = (TextView) findView(R.id.tv_curric_end_time);
		endTimeLayout = (LinearLayout) findView(R.id.ll_curric_end_time);
		endTimeLayout.setOnClickListener(this);
		personNumberText = (TextView) findView(R.id.tv_curric_person_number);
		personNumberLayout = (LinearLayout) findView(R.id.ll_curric_person_number);
		personNumberLayout.setOnClickListener(this);
		introduceLayout=(LinearLayout)findView(R.id.ll_curric_introduce);
		introduceLayout.setOnClickListener(this);
		coachText = (TextView) findView(R.id.tv_curric_choose_coach);
		coachLayout = (LinearLayout) findView(R.id.ll_curric_choose_coach);
		coachLayout.setOnClickListener(this);
		introduceText = (TextView) findView(R.id.tv_curriclum_introduce);
		photoView1 = (ImageView) findView(R.id.imageView1);
		photoView2 = (ImageView) findView(R.id.imageView2);
		photoView3 = (ImageView) findView(R.id.imageView3);
	}

	/**
	 * *@method 展示开始结束时间选择框
	 */
	 private void showTimePicker() {
		// Built fresh on every tap, so the pickers never keep state from an earlier opening.
		View view = getLayoutInflater().inflate(R.layout.dialog_time_picker, new LinearLayout(activity));
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		 if (timeTarget == 1) {
			 title.setText(getString(R.string.start_time));
		 }
		 else if (timeTarget == 2) {
			 title.setText(getString(R.string.end_time));
		 }
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		// Hides the calendar so the date is chosen with spinners only.
		datePicker.setCalendarViewShown(false);
		/**
		 * 用已选时间初始化选择器，否则用当前日期
		 */
		 String now = DateUtil2.currentDateTime();
		 // The texts are re-read here because the user may have changed them since the last
		 // opening.
		 startTime = startTimeText.getText().toString();
		 endTime = endTimeText.getText().toString();
		 if (TextUtils.isEmpty(startTime)) {
			 // Fixed offsets 0-4, 5-7 and 8-10 assume a string starting in yyyy-MM-dd form.
			 // DatePicker months are 0-based, so a month text of "03" becomes 2.
			 int year = Integer.parseInt(now.substring(0, 4));
			 int month = Integer.parseInt(now.substring(5, 7)) - 1;
			 int date = Integer.parseInt(now.substring(8, 10));
			 datePicker.updateDate(year, month, date);
		 }
		 else {
			 int year = Integer.parseInt(startTime.substring(0, 4));
			 int month = Integer.parseInt(startTime.substring(5, 7)) - 1;
			 int date = Integer.parseInt(startTime.substring(8, 10));
			 // Offsets 11-13 and 14-16 read HH and mm, so the start text must be at least 16
			 // characters long; "09:30" gives hour 9 and minute 30.
			 int hour = Integer.parseInt(startTime.substring(11, 13));
			 int minute = Integer.parseInt(startTime.substring(14, 16));
			 datePicker.updateDate(year, month, date);
			 timePicker.setHour(hour);
			 timePicker.setMinute(minute);
		 }
		 // For the end-time picker, this block runs after the start-time block, so a set end time
		 // wins. When the end time is empty, the date is reset to today while the start hour and
		 // minute are kept.
		 if (timeTarget == 2 && !TextUtils.isEmpty(endTime) && endTime.length() >= 16) {
			 int year = Integer.parseInt(endTime.substring(0, 4));
			 int month = Integer.parseInt(endTime.substring(5, 7)) - 1;
			 int date = Integer.parseInt(endTime.substring(8, 10));
			 int hour = Integer.parseInt(endTime.substring(11, 13));
			 int minute = Integer.parseInt(endTime.substring(14, 16));
			 datePicker.updateDate(year, month, date);
			 timePicker.setHour(hour);
			 timePicker.setMinute(minute);
		 }
		 else if (timeTarget == 2) {
			 int year = Integer.parseInt(now.substring(0, 4));
			 int month = Integer.parseInt(now.substring(5, 7)) - 1;
			 int date = Integer.parseInt(now.substring(8, 10));
			 datePicker.updateDate(year, month, date);
		 }
		// One listener serves both buttons. Cancel only falls through to the dismiss at the end;
		// confirm writes the field chosen by timeTarget.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_cancel:
						break;
					case R.id.tv_confirm:
						int year = datePicker.getYear();
						int month = datePicker.getMonth()+1;
						int day = datePicker.getDayOfMonth();
						int hour = timePicker.getHour();
						int minute = timePicker.getMinute();
						if (timeTarget == 1) {
							// The parsing at the top of this method reads this text back at fixed
							// offsets, so it must keep the same yyyy-MM-dd HH:mm layout.
							startTimeText.setText(DateUtil.formatDate(year, month, day) + " " + DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
						}
						else if (timeTarget == 2) {
							endTimeText.setText(DateUtil.formatDate(year, month, day) + " " + DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
						}
						// Both texts are re-read after the write, so the check compares the value
						// just chosen with the other field's current value.
						startTime = startTimeText.getText().toString();
						endTime = endTimeText.getText().toString();
						if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
							// Equal times give 0, so they are rejected like an end before the
							// start; for example, a start and end both at 10:00 on the same day
							// clears the end.
							duration = DateUtil2.parseDateToMillis(endTime) - DateUtil2.parseDateToMillis(startTime);
							if (duration <= 0) {
								showToast(getString(R.string.end_time_can_not_before_start_time));
								endTimeText.setText("");
							}
						}
						break;
				}
				// Reached by both buttons, so every press closes the picker.
				dialog.dismiss();
			}
		};
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
		cancel.setOnClickListener(listener);
		confirm.setOnClickListener(listener);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(view);
		if (dialog.getWindow() != null) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// Dialog size is a share of the screen; on a 1080 px wide screen, 1080 * 94 / 100f =
		// 1015.2, which truncates to 1015 px.
		lp.width = (int) (dm.widthPixels * 94 / 100f);
		lp.height = (int) (dm.heightPixels * 60 / 100f);
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * *@method 展示选值框
	 */
	private void showNumberPicker() {
		View view = getLayoutInflater().inflate(R.layout.dialog_number_person, new LinearLayout(activity));
		final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.num_picker_int);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// The count is limited to 20 through 150.
		numberPicker.setMaxValue(150);
		numberPicker.setMinValue(20);
		 personNumber = personNumberText.getText().toString();
		 // An empty field opens at 60; otherwise the stored text is parsed back to an int, so the
		 // field must hold digits only, as the confirm branch writes.
		 numberPicker.setValue(TextUtils.isEmpty(personNumber) ? 60 : Integer.parseInt(personNumber));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv_cancel:
						break;
					case R.id.tv_confirm:
						int num = numberPicker.getValue();
						 personNumber = String.valueOf(num);
						 personNumberText.setText(personNumber);
						break;
				}
				dialog.dismiss();
			}
		};
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
		cancel.setOnClickListener(listener);
		confirm.setOnClickListener(listener);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(view);
		if (dialog.getWindow() != null) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (dm.widthPixels * 94 / 100.0f);
		// 36% of the height, for example 1920 * 36 / 100f = 691.2, which becomes 691 px on a 1920
		// px tall screen.
		lp.height = (int) (dm.heightPixels * 36 / 100.0f);
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}





	/**
	 * *@method 重置表单
	 */
	private void resetForm() {
		// Restores the add-image placeholder and clears every visible text and preview. The fields
		// imageUrl, coach, introduction and imagePaths keep their values.
		addImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tianjiatupian));
		nameEdit.setText("");
		startTimeText.setText("");
		endTimeText.setText("");
		coachText.setText("");
		personNumberText.setText("");
		introduceText.setText("");
		photoView1.setImageDrawable(null);
		photoView2.setImageDrawable(null);
		photoView3.setImageDrawable(null);
	}

	/**
	 * *@method 转调系统拍照
	 */
	private void takePhoto() {
		// Marks a camera capture in progress so the crop branch of onActivityResult deletes the
		// temporary file afterwards.
		photoPending = true;
		// Timestamp name such as yyyyMMddHHmmss.jpg, 14 digits plus the extension, so captures a
		// second or more apart get different files.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Calendar.getInstance().getTime());
		photoPath = FileUtil.getSavePath(activity) + fileName + ".jpg";
		// A content Uri from the app's FileProvider authority lets the camera app write to the
		// private path.
		photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));
		Log.i("Personal", "The take photo path is " + photoPath);
		Log.i("Personal", "The take photo uri is " + photoUri.toString());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// EXTRA_OUTPUT makes the camera save the full image at photoPath instead of returning a
		// thumbnail; onActivityResult checks that this file exists.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, cameraRequestCode);
	}

	/**
	 * *@method 展示图片来源选择框
	 */
	private void showPhotoChooser() {
		View view = getLayoutInflater().inflate(R.layout.dialog_two_choose_one, new LinearLayout(activity));
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView one = (TextView) view.findViewById(R.id.tv_one);
		TextView two = (TextView) view.findViewById(R.id.tv_two);
		title.setText(getString(R.string.choose_obtain_mode));
		one.setText(getString(R.string.take_photo));
		two.setText(getString(R.string.choose_form_photo_album));
		// Both choices go to this fragment's onClick as tv_one and tv_two.
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(view);
		if (dialog.getWindow() != null) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// Integer arithmetic: 1080 * 8 / 10 gives 864 px width; the height follows the content.
		lp.width = dm.widthPixels * 8 / 10;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int numRes = 4;
		// 4 is the value of KeyEvent.KEYCODE_BACK, so only the back key is consumed here; every
		// other key returns false and is left to the caller.
		if (keyCode == numRes) {
			resetForm();
			activity.goBack();
			return true;
		}
		return false;
	}

	@Override
	public String getTitle() {
		return getString(R.string.release_curriculum);
	}

	@Override
	public void onMessageReceived(Message msg) {
		switch (msg.what) {
			// Reply to the release request. On a non-null reply the server message is shown as a
			// toast and the screen closes; a null reply leaves the form open.
			case 171:
				BaseResponse response2 = (BaseResponse) msg.obj;
				if (response2 != null) {
					showToast((String) response2.getMsg());
					activity.goBack();
				}
				break;
			// Reply to the image upload. Its message is the stored image path that the release
			// request needs.
			case 190:
				BaseResponse response = (BaseResponse) msg.obj;
				if (response != null) {
					imageUrl = (String) response.getMsg();
					// The returned path is appended to the fixed image-host prefix to show the
					// uploaded cover in place of the placeholder.
					activity.loadImage("http://www.image-host.example/vrbicycle" + imageUrl, addImageView);
				}
				// Runs even when the reply is null. The progress dialog cannot be closed by
				// touching outside, so without this it would stay on screen.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void refreshTitle() {
		// The club info is read on every call, and the upload, release and row taps all use its
		// club id.
		clubInfo = getArgs().getParcelable("clubinfo");
		// Coach, introduction and paths overwrite the current values only when the arguments carry
		// them, so values picked earlier survive a call without them.
		if (getArgs().getParcelable("clubMember") != null) {
			coach = getArgs().getParcelable("clubMember");
			coachText.setText(coach.getUserName());
		}
		if (!TextUtils.isEmpty(getArgs().getString("curriclum_introduce"))) {
			introduction = getArgs().getString("curriclum_introduce");
			introduceText.setText(introduction);
		}
		// A missing or empty list leaves imagePaths as it was.
		if (getArgs().getStringArrayList("paths") != null && getArgs().getStringArrayList("paths").size() > 0) {
			imagePaths = getArgs().getStringArrayList("paths");
			if (imagePaths.size() > 0) {
				// The cases deliberately fall through. With three paths, index 2 goes to
				// photoView1, index 1 to photoView2 and index 0 to photoView3; with two, only
				// photoView2 and photoView3 are filled.
				switch (imagePaths.size()) {
					case 3:
						activity.loadImage("http://www.image-host.example/vrbicycle" + imagePaths.get(2), photoView1);
					case 2:
						activity.loadImage("http://www.image-host.example/vrbicycle" + imagePaths.get(1), photoView2);
					case 1:
						activity.loadImage("http://www.image-host.example/vrbicycle" + imagePaths.get(0), photoView3);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 both feed the crop step; code 2 is the crop result.
		if (requestCode == cameraRequestCode || requestCode == albumRequestCode) {
			Uri uri = null;
			if (requestCode == cameraRequestCode) {
				// The camera returns nothing useful in data because the image was written to
				// photoUri, so the saved Uri is used and the file is checked on disk.
				uri = photoUri;
				if (photoPath == null || !new File(photoPath).exists()) {
					showToast(getString(R.string.cannot_get_photo));
					return;
				}
			} else {
				if (data == null) {
					showToast(getString(R.string.get_photo_fail));
					return;
				}
				// The album returns the picked image as the Intent's data Uri.
				uri = data.getData();
			}
			// 调用系统截图
			Intent intent = new Intent("com.android.camera.action.CROP");
			// The crop activity needs read access to a FileProvider or content Uri it does not
			// own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予读取Uri权限
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框比例
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			// 输出图片大小
			intent.putExtra("outputX", 360);
			intent.putExtra("outputY", 180);
			// Asks the crop activity to return the bitmap in the result extras under "data", which
			// the code-2 branch reads.
			intent.putExtra("return-data", true);
			try {
				// If no app handles this crop action, a toast is shown and the image is not
				// uploaded.
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				showToast(getString(R.string.get_photo_fail));
			}
		} else if (requestCode == 2) {
			if (data == null) {
				Log.w("Personal", "Data is null when crop image");
			} else {
				// Shows the progress dialog and stores it in dialog; the 190 branch of
				// onMessageReceived dismisses it once the upload returns.
				showProgressDialog(getString(R.string.uploading_picture));
				Bundle extras = data.getExtras();
				Bitmap photo = null;
				if (extras != null) {
					photo = extras.getParcelable("data");
					// If the encoding throws, path stays empty and the request is still sent with
					// it.
					String path = "";
					try {
						path = URLEncoder.encode(ImageUtil.bitmapToBase64(photo), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					List<Object> objects = new ArrayList<Object>();
					objects.add(path);
					// Upload parameters are the encoded image, the club id and the current user
					// id; the reply comes back as message 190.
					objects.add(clubInfo.getClubId());
					objects.add((((BaseApplication) activity.getApplication()).getCurrentUserId()));
					requestRefresh(190, objects);
				}
			}
			// Runs whether or not the crop returned data, so the temporary camera file is removed
			// in both cases; an album pick cleared photoPending, so there is nothing to delete.
			if (photoPending) {
				if (photoPath != null) {
					Log.i("Personal", "Now will be delete file by uri");
					FileUtil.deleteRecursively(new File(photoPath));
					photoPending = false;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		String[] requestPermissions;
		Bundle bundle;
		switch (v.getId()) {
			case R.id.img_add:
				showPhotoChooser();
				break;
			case R.id.tv_one:
				// Closes the photo-source dialog before the camera or the permission prompt opens.
				dialog.dismiss();
				if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					takePhoto();
				} else {
					// The permission is requested on each tap until granted. Granting permission
					// does not start the camera from here, so the user taps again.
					requestPermissions = new String[]{Manifest.permission.CAMERA};
					ActivityCompat.requestPermissions(this.activity, requestPermissions, 300);
				}
				break;
			case R.id.tv_two:
				dialog.dismiss();
				// An album pick creates no temporary file, so the crop step must not try to delete
				// photoPath.
				photoPending = false;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, albumRequestCode);
				break;
			case R.id.ll_curric_start_time:
				// timeTarget must be set before showTimePicker, which reads it for the title, the
				// initial values and the field to write.
				timeTarget = 1;
				showTimePicker();
				break;
			case R.id.ll_curric_end_time:
				timeTarget = 2;
				showTimePicker();
				break;
			case R.id.ll_curric_person_number:
				showNumberPicker();
				break;
			case R.id.ll_curric_choose_coach:
				// The coach and introduction screens each receive the club info under the key
				// "clubinfo".
				bundle = new Bundle();
				bundle.putParcelable("clubinfo", clubInfo);
				activity.startFragmentWithArgs(ClubCoachFragment.class, bundle);
				break;
			case R.id.ll_curric_introduce:
				bundle = new Bundle();
				bundle.putParcelable("clubinfo", clubInfo);
				activity.startFragmentWithArgs(AddClubCurriclumFragment.class, bundle);
				break;
		}
	}

	/**
	 * *@method 上传图片后的弹出框
	 */
	private void showProgressDialog(String str) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_progress, new LinearLayout(activity));
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvContent.setText(str);
		// Replaces the shared dialog reference, so the 190 reply closes this dialog and not the
		// photo chooser.
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(view);
		if (dialog.getWindow() != null) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(lp);
		// Touching outside does not close it, so only the upload reply removes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
