/*
 * Changes the account password after a verification-code step. VerifyCodeHelper is bound to the
 * phone-or-email field, the code field and two buttons, and it invokes onVerified. onVerified
 * checks that the new password is non-empty and matches its confirmation, then sends request 21
 * with the target placed in the phone slot or the email slot. Success clears the "verify"
 * preference, shows a toast and goes back. An error only resets the submitting flag and closes the
 * progress dialog.
 */
package com.quasanor.VRSport.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.util.VerifyCodeHelper;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RevisePwdFragment extends BaseFragment implements View.OnClickListener {
	private EditText editPwd, editConfirmPwd, editPhone, editVerify;
	private VerifyCodeHelper verifyHelper;
	private Dialog progressDialog;
	/**
	 * Set before request 21 is sent and cleared by either reply, so only one request is pending at
	 * a time.
	 */
	private boolean submitting;
	private void showProgressDialog(String content) {
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup viewGroup = new RelativeLayout(activity);
		// inflate attaches the layout to this RelativeLayout and returns it, so lookups search
		// inside the wrapper.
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
		editPwd = (EditText) findView(R.id.edit_pwd);
		editConfirmPwd = (EditText) findView(R.id.edit_confirm_pwd);
		editPhone = (EditText) findView(R.id.edit_phone);
		editVerify = (EditText) findView(R.id.edit_verify);
		TextView btnSend = (TextView) findView(R.id.btn_send);
		Button btnRevise = (Button) findView(R.id.btn_revise);
		RelativeLayout lyFragment = (RelativeLayout) findView(R.id.ly_fragment);

		lyFragment.setOnClickListener(this);

		verifyHelper = new VerifyCodeHelper(activity, new VerifyCodeHelper.VerifyCallback() {
			@Override
			public void onVerified() {
				String pwd = editPwd.getText().toString();
				String confirmPwd = editConfirmPwd.getText().toString();
				// Validation runs before the submitting check, so input that is empty or does not
				// match gets a toast and sends nothing, even while a request is pending.
				if (TextUtils.isEmpty(pwd)) {
					showToast(getString(R.string.password_empty));
					return;
				}
				if (!pwd.equals(confirmPwd)) {
					showToast(getString(R.string.password_not_equal));
					return;
				}
				if (submitting){
					return;
				}
				submitting = true;
				// td may be a phone number or an email, and the checks below sort it into the
				// matching slot.
				String td = editPhone.getText().toString();
				showProgressDialog(getString(R.string.uploading_data));
				String email = ((BaseApplication) activity.getApplication()).getCurrentUserId();
				List<Object> params = new ArrayList<>(13);
				params.add("");
				// A phone number goes in slot 1 and an email in slot 12. Input that is neither
				// leaves both slots blank. Slot 2 carries the new password, slot 4 the current
				// user id and slot 11 the value "2".
				params.add(VerifyCodeHelper.isPhone(td) ? td : "");//电话号码
				params.add(pwd);//密码(S)
				params.add("");
				params.add(email);//用户号码
				params.add("");
				params.add("");
				params.add("");
				params.add("");
				params.add("");
				params.add("");
				params.add("2");
				params.add(VerifyCodeHelper.isEmail(td) ? td : "");
				// Code 21 ties this request to both onMessageReceived and onErrorMessage.
				requestDefault(21, params);
			}
		});
		verifyHelper.bind(editPhone, editVerify, btnSend, btnRevise);
	}

	@Override
	public void onErrorMessage(Message message) {
		if (message.what == 21){
			// Re-enables submission so the user can retry without leaving the screen.
			submitting = false;
			progressDialog.dismiss();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_revise_pwd;
	}

	@Override
	public String getTitle() {
		return getString(R.string.revise_pwd);
	}

	@Override
	protected int getBackgroundColor() {
		return 0xfffcfcfc;
	}

	@Override
	public void onMessageReceived(Message msg) {
		if (msg.what == 21){
			SharedPreferences.Editor editor = getDefaultPrefs().edit();
			// Clears the "verify" preference only after the change has succeeded.
			editor.putString("verify","");
			editor.apply();
			submitting = false;
			progressDialog.dismiss();
			showToast(getString(R.string.revise_pwd_success));
			activity.goBack();
		}
	}

	@Override
	public void refreshTitle() {
		// Empties all four inputs and resets the send button each time the title is refreshed.
		editPwd.setText("");
		editConfirmPwd.setText("");
		editPhone.setText("");
		editVerify.setText("");
		verifyHelper.resetSendButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ly_fragment:
				// Tapping the background hides the soft keyboard, and other ids are ignored.
				activity.hideKeyboard();
				break;
			default:

				break;
		}
	}
}
