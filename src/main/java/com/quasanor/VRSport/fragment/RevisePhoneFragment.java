/*
 * Lets the user change the account's phone number or email after a verification-code step.
 * refreshTitle reads the "target" argument, which defaults to "phone", into phoneMode, clears the
 * inputs and resets the send button. VerifyCodeHelper is bound to the new-value field, the code
 * field and two buttons, and it invokes onVerified. onVerified sends request 21 with the new value
 * in the slot for the chosen mode. onMessageReceived clears the stored "verify" preference and
 * goes back, while onErrorMessage only closes the progress dialog and allows another try.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.util.VerifyCodeHelper;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RevisePhoneFragment extends BaseFragment implements View.OnClickListener {
	private EditText editOldName,editNewName,editVerify;
	private VerifyCodeHelper verifyHelper;
	private Dialog progressDialog;
	/**
	 * phoneMode is set in refreshTitle. uploading blocks a second submission until request 21
	 * succeeds or fails.
	 */
	private boolean phoneMode,uploading;

	/**
	 * Wraps its content and cannot be closed by touching outside, so it stays until a reply to
	 * request 21 dismisses it.
	 */
	private void showProgressDialog(String content){
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup viewGroup = new LinearLayout(activity);
		View dialogView = inflater.inflate(R.layout.dialog_progress, viewGroup);
		TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);

		tvContent.setText(content);

		DisplayMetrics display = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(display);
		progressDialog = new Dialog(activity, R.style.DialogStyle);
		progressDialog.setContentView(dialogView);
		Window window;
		if ((window = progressDialog.getWindow()) != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		progressDialog.onWindowAttributesChanged(params);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected void initViews() {
		setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
		editOldName = (EditText) findView(R.id.edit_old_name);
		editNewName = (EditText) findView(R.id.edit_new_name);
		editVerify = (EditText) findView(R.id.edit_verify);
		TextView btnSend = (TextView) findView(R.id.btn_send);
		Button btnRevise = (Button) findView(R.id.btn_revise);
		RelativeLayout lyFragment = (RelativeLayout) findView(R.id.ly_fragment);

		lyFragment.setOnClickListener(this);

		verifyHelper = new VerifyCodeHelper(activity, new VerifyCodeHelper.VerifyCallback() {
			@Override
			public void onVerified() {
				// Ignores a repeat verification while a request is still pending.
				if (uploading){
					return;
				}
				uploading = true;
				showProgressDialog(getString(R.string.uploading_data));
				String newValue = editNewName.getText().toString();
				// 手机或邮箱的含义是 修改后的
				String email = ((BaseApplication) getApp()).getCurrentUserId();
				List<Object> params = new ArrayList<>(13);
				params.add("");
				// In phone mode the new number goes in slot 1, and otherwise the new email goes in
				// slot 12. Slot 11 is "3" for phone and "4" for email, and slot 4 holds the
				// current user id.
				params.add(phoneMode ? newValue : "");
				params.add("");
				params.add("");
				params.add(email);//用户号码
				params.add("");
				params.add("");
				params.add("");
				params.add("");
				params.add("");
				params.add("");
				params.add(phoneMode ? "3" : "4");
				params.add(phoneMode ? "" : newValue);
				// Code 21 routes both the success and the error reply to the handlers below.
				requestDefault(21,params);
			}
		});
		verifyHelper.bind(editNewName, editVerify, btnSend, btnRevise);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_revise_phone;
	}

	@Override
	public String getTitle() {
		// Reads the argument directly with the same "phone" default as refreshTitle, so the title
		// matches phoneMode.
		return getString(getArgs().getString("target","phone").equals("phone") ? R.string.revise_phone : R.string.revise_mail);
	}

	@Override
	protected int getBackgroundColor() {
		// ARGB value with a full alpha byte, so the background is opaque.
		return 0xfffcfcfc;
	}

	@Override
	public void onMessageReceived(Message msg) {
		if (msg.what == 21){
			SharedPreferences.Editor editor = getDefaultPrefs().edit();
			// Clears the "verify" preference once the change has succeeded.
			editor.putString("verify","");
			editor.apply();
			uploading = false;
			progressDialog.dismiss();
			showToast(getString(phoneMode ? R.string.revise_phone_success : R.string.revise_email_success));
			activity.goBack();
		}
	}

	@Override
	public void refreshTitle() {
		super.refreshTitle();
		editOldName.setText("");
		editNewName.setText("");
		editVerify.setText("");
		verifyHelper.resetSendButton();
		if (getArgs().getString("target","phone").equals("phone")){
			phoneMode = true;
			editOldName.setHint(R.string.input_old_phone);
			editNewName.setHint(R.string.input_new_phone);
		}else {
			phoneMode = false;
			editOldName.setHint(R.string.input_old_email);
			editNewName.setHint(R.string.input_new_email);
		}
	}

	@Override
	public void onErrorMessage(Message message) {
		if (message.what == 21){
			// Clears the flag and dismisses the dialog but stays on this screen, so the user can
			// retry.
			uploading = false;
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ly_fragment:
				// Tapping the background hides the soft keyboard.
				activity.hideKeyboard();
				break;
		}
	}
}
