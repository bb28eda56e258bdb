/*
 * Collects sex, birthday, height and weight on a registration screen and submits them as one
 * request. Tapping the birthday, height or weight row opens a modal dialog, and its confirm button
 * writes the picked value into a field and into that row's label. The complete button checks that
 * all three are set, then shows a summary dialog. Confirming the summary sends request 21 with a
 * 13-slot positional list and swaps in a progress dialog. onMessageReceived saves the returned
 * profile to default preferences and opens HomeFragment. All four show methods assign the single
 * dialog field, so each one replaces the dialog that later dismiss calls act on.
 */
package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RegisterResultFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Defaults to false, so male is assumed until rb_female is checked; it also picks the picker's
	 * starting value and the sex code sent in the request.
	 */
	private boolean isFemale;
	/**
	 * Month is stored 1-based. birthDay stays 0 until a date is confirmed, and onClick treats 0 as
	 * "not chosen", since a picked day of month is never 0.
	 */
	private int birthYear, birthMonth, birthDay;
	/**
	 * 0 means not picked yet. The picker ranges keep any confirmed value at 1.0 or more, so 0
	 * cannot come from a real pick.
	 */
	private float weightKg, heightCm;

	private TextView tvBirthday, tvHeight, tvWeight;

	/**
	 * Chooses the title, unit, range, starting value and target field that showPickerDialog uses.
	 */
	private enum DialogType{
		WEIGHT,HEIGHT
	}

	/**
	 * Builds two pickers, an integer part and a tenths digit from 0 to 9 that starts at 5, and
	 * confirm adds them into one float.
	 */
	private void showPickerDialog(final DialogType type){
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup viewGroup = new LinearLayout(activity);
		// With a non-null root, inflate attaches the layout to the new LinearLayout and returns
		// that wrapper, so dialogView is the wrapper and the lookups below search inside it.
		View dialogView = inflater.inflate(R.layout.dialog_number_picker_two, viewGroup);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tvUnit = (TextView) dialogView.findViewById(R.id.tv_unit);
		NumberPicker picker1 = (NumberPicker) dialogView.findViewById(R.id.num_picker_int);
		final NumberPicker picker2 = (NumberPicker) dialogView.findViewById(R.id.num_picker_decimal);
		// 关闭 NumberPicker 控件的输入框弹出键盘功能
		picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker2.setMaxValue(9);
		picker2.setMinValue(0);
		picker2.setValue(5);
		// The final alias lets the anonymous listener read picker1.
		final NumberPicker picker = picker1;
		switch (type){
			case WEIGHT:
				tvTitle.setText(getString(R.string.weight));
				tvUnit.setText(getString(R.string.kg));
				picker.setMaxValue(150);
				picker.setMinValue(1);
				// Sets the starting value, so male weight opens at 60 plus 5 tenths, shown as
				// 60.5.
				picker.setValue(isFemale ? 50 : 60);
				break;
			case HEIGHT:
				tvTitle.setText(getString(R.string.height));
				tvUnit.setText(getString(R.string.cm));
				picker.setMaxValue(250);
				picker.setMinValue(30);
				picker.setValue(isFemale ? 160 : 170);
				break;
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.tv_cancel:
						break;
					case R.id.tv_confirm:
						switch (type){
							case WEIGHT:
								// For example, 72 on the integer picker and 3 on the tenths picker
								// gives 72 + 3/10F = 72.3, and the label becomes the float's text
								// plus "kg".
								weightKg = picker.getValue() + picker2.getValue()/10F;
								String weightText = weightKg + "kg";
								tvWeight.setText(weightText);
								break;
							case HEIGHT:
								heightCm = picker.getValue() + picker2.getValue()/10F;
								String heightText = heightCm + "cm";
								tvHeight.setText(heightText);
								break;
						}
						break;
					// Clicks from any other view return here without closing the dialog.
					default:
						return;
				}
				// Both cancel and confirm reach this line. It dismisses whatever the shared field
				// holds, which is this dialog because it was the last one assigned.
				dialog.dismiss();
			}
		};
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
		tvCancel.setOnClickListener(listener);
		tvConfirm.setOnClickListener(listener);

		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(dialogView);
		Window window;
		if ((window = dialog.getWindow()) != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// Sizes the dialog from screen percentages, so a 1080x1920 screen gives
		// (int)(94*1080/100F) = 1015 px wide and (int)(36*1920/100F) = 691 px high.
		params.width = (int) (94 * display.widthPixels / 100F);
		params.height = (int) (36 * display.heightPixels / 100F);
		// Pushes the edited attributes back to the dialog's window so the gravity and size take
		// effect.
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private Dialog dialog;
	/**
	 * Touching outside does not close this dialog. It stays open until request 21 reports back in
	 * onMessageReceived.
	 */
	private void showProgressDialog(String content){
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup viewGroup = new LinearLayout(activity);
		View dialogView = inflater.inflate(R.layout.dialog_progress, viewGroup);
		TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);

		tvContent.setText(content);

		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(dialogView);
		Window window;
		if ((window = dialog.getWindow()) != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		// Sizes the dialog to its content, unlike the picker dialogs, which use screen
		// percentages.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showBirthdayDialog(){
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup viewGroup = new LinearLayout(activity);
		View dialogView = inflater.inflate(R.layout.dialog_date_picker, viewGroup);

		TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);

		tvTitle.setText(getString(R.string.birthday));
		final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
		// Caps the picker at the current moment, so no future birthday can be chosen.
		datePicker.setMaxDate(System.currentTimeMillis());
		datePicker.setCalendarViewShown(false);
		// DatePicker months are zero-based, so 5 is the sixth month. The confirm handler adds 1 to
		// store a 1-based month.
		datePicker.updateDate(1990, 5, 15);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.tv_cancel:
						break;
					case R.id.tv_confirm:
						birthYear = datePicker.getYear();
						birthMonth = datePicker.getMonth() + 1;
						birthDay = datePicker.getDayOfMonth();
						// The label shows the same formatDate text that the summary dialog shows
						// and that is later sent in the request.
						tvBirthday.setText(DateUtil.formatDate(birthYear,birthMonth,birthDay));
						break;
					default:
						return;
				}
				dialog.dismiss();
			}
		};

		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
		tvCancel.setOnClickListener(listener);
		tvConfirm.setOnClickListener(listener);

		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(dialogView);
		Window window;
		if ((window = dialog.getWindow()) != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int) (94 * display.widthPixels / 100F);
		params.height = (int) (36 * display.heightPixels / 100F);
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Builds a summary from the current field values. Its local tvBirthday, tvHeight and tvWeight
	 * shadow the fields, so the screen's row labels are left unchanged.
	 */
	private void showConfirmDialog(){
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup viewGroup = new LinearLayout(activity);
		View dialogView = inflater.inflate(R.layout.dialog_confirm_user_info, viewGroup);

		TextView tvSex = (TextView) dialogView.findViewById(R.id.tv_sex);
		TextView tvBirthday = (TextView) dialogView.findViewById(R.id.tv_birthday);
		TextView tvHeight = (TextView) dialogView.findViewById(R.id.tv_height);
		TextView tvWeight = (TextView) dialogView.findViewById(R.id.tv_weight);

		tvSex.setText(getString(isFemale ? R.string.female : R.string.male));
		tvBirthday.setText(DateUtil.formatDate(birthYear,birthMonth,birthDay));
		String heightText = heightCm + "cm";
		String weightText = weightKg + "kg";
		tvHeight.setText(heightText);
		tvWeight.setText(weightText);

		TextView btnCancel = (TextView) dialogView.findViewById(R.id.btn_cancel);
		TextView btnOK = (TextView) dialogView.findViewById(R.id.btn_ok);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.btn_cancel:
						dialog.dismiss();
						break;
					case R.id.btn_ok:
						// The dialog is dismissed first because showProgressDialog overwrites the
						// dialog field. Without this step, no later call would close the summary
						// dialog.
						dialog.dismiss();
						String email = ((BaseApplication) activity.getApplication()).getCurrentUserId();
						// The list has 13 positional slots whose order matters. Slot 4 holds the
						// user id, 5 the weight, 6 the height, 7 the sex code, 10 the birth date
						// and 11 the value "1", and the rest are blank. The revise screens fill
						// the same layout but put "2", "3" or "4" in slot 11.
						List params = new ArrayList<>(13);
						params.add("");
						params.add("");
						params.add("");
						params.add("");
						params.add(email);//用户号码
						params.add(Float.valueOf(weightKg));//体重
						params.add(Float.valueOf(heightCm));//身高
						params.add(Integer.valueOf(isFemale ? 2 : 1));//性别:1, 男；2，女
						params.add("");
						params.add("");
						params.add(DateUtil.formatDate(birthYear,birthMonth,birthDay));//出生日期
						params.add("1");
						params.add("");
						// Request code 21 is the one matched by msg.what == 21 in onMessageReceived.
						requestRefresh(21,params);
						showProgressDialog(getString(R.string.uploading_data));
						break;
					default:

						break;
				}
			}
		};
		btnCancel.setOnClickListener(listener);
		btnOK.setOnClickListener(listener);

		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.setContentView(dialogView);
		Window window;
		if ((window = dialog.getWindow()) != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int) (94 * display.widthPixels / 100F);
		// The width follows the screen, but the height wraps the content.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void initViews() {
		tvBirthday = (TextView) findView(R.id.tv_birthday);
		tvHeight = (TextView) findView(R.id.tv_height);
		tvWeight = (TextView) findView(R.id.tv_weight);

		RadioGroup radioGroup = (RadioGroup) findView(R.id.radio_group);
		TextView btnComplete = (TextView) findView(R.id.btn_complete);
		RelativeLayout layBirthday = (RelativeLayout) findView(R.id.ly_birthday);
		RelativeLayout layHeight = (RelativeLayout) findView(R.id.ly_height);
		RelativeLayout layWeight = (RelativeLayout) findView(R.id.ly_weight);

		radioGroup.setOnCheckedChangeListener(this);

		btnComplete.setOnClickListener(this);
		layBirthday.setOnClickListener(this);
		layHeight.setOnClickListener(this);
		layWeight.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_register_result;
	}

	@Override
	public String getTitle() {
		return getString(R.string.personal_data);
	}

	@Override
	public int getBackgroundResId() {
		return R.color.white;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checked ids other than the two sex buttons leave isFemale unchanged.
		switch (checkedId){
			case R.id.rb_male:
				isFemale = false;
				break;
			case R.id.rb_female:
				isFemale = true;
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_complete:
				// resId stays 0 only when everything is set. The checks run in the order birthday,
				// height, weight, so only the first missing item is shown in the toast.
				int resId = 0;
				if (birthDay == 0){
					resId = R.string.no_choose_birthday;
				}else if (heightCm == 0){
					resId = R.string.no_choose_height;
				}else if (weightKg == 0){
					resId = R.string.no_choose_weight;
				}
				if (resId != 0){
					showToast(getString(resId));
				}else {
					showConfirmDialog();
				}
				break;
			case R.id.ly_birthday:
				showBirthdayDialog();
				break;
			case R.id.ly_height:
				showPickerDialog(DialogType.HEIGHT);
				break;
			case R.id.ly_weight:
				showPickerDialog(DialogType.WEIGHT);
				break;
		}
	}

	@Override
	public void onMessageReceived(Message msg) {
		if (msg.what == 21){
			BaseResponse response = (BaseResponse) msg.obj;
			// A null response does nothing, so the progress dialog stays on screen.
			if (response != null){
				// The cast assumes that a response to request 21 carries a UserInfo.
				UserInfo info = (UserInfo) response.getMsg();
				SharedPreferences.Editor editor = getDefaultPrefs().edit();
				editor.putString("sex",info.getUserSex());
				editor.putString("age",info.getUserAge());
				editor.putString("birthday",info.getUserBirthDay());
				editor.putFloat("heightFloat",info.getUserHeight());
				editor.putFloat("weightFloat",info.getUserWeight());
				// apply commits the edits in the background without blocking the UI thread.
				editor.apply();
				// Dismisses the progress dialog, which is the last dialog stored in the field.
				dialog.dismiss();
				// 直接跳转到主页
				HomeFragment.pendingTab = 2;
				activity.startFragment(HomeFragment.class);
			}
		}
	}
}
