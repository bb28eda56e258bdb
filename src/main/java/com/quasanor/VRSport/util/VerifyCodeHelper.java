package com.quasanor.VRSport.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanor.VRSport.R;
import com.solrolin.framework.BaseActivity;
import com.solrolin.framework.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Verification by a code sent to the account: a phone number gets it by SMS (request 4), an
 * e-mail address by mail (request 5). The send view asks for it and counts down before it may
 * ask again; the code that came back is kept in the package's preferences under "verify" (the
 * screens clear it once their request went through). The submit button calls onVerified only when
 * the code typed matches the one sent to the account typed.
 */
public class VerifyCodeHelper implements View.OnClickListener {

    public interface VerifyCallback {
        void onVerified();
    }

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final int COUNTDOWN_SECONDS = 60;

    private final Context context;
    private final VerifyCallback callback;
    private final SharedPreferences preferences;
    private final Handler handler;
    private EditText accountEdit;
    private EditText codeEdit;
    private TextView sendView;
    /**
     * The account the last code was sent to.
     */
    private String codeAccount;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                resetSendButton();
                return;
            }
            sendView.setText(secondsLeft + context.getString(R.string.second));
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    public VerifyCodeHelper(Context context, VerifyCallback callback) {
        this.context = context;
        this.callback = callback;
        // the screens' default preferences, where they clear "verify"
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.handler = new ReplyHandler(this);
    }

    public static boolean isPhone(String account) {
        return account != null && PHONE.matcher(account.trim()).matches();
    }

    public static boolean isEmail(String account) {
        return account != null && EMAIL.matcher(account.trim()).matches();
    }

    /**
     * A phone number or an e-mail address.
     */
    public static boolean isValidAccount(String account) {
        return isPhone(account) || isEmail(account);
    }

    /**
     * Binds the account and code inputs, the view that sends the code and the submit button.
     */
    public void bind(EditText accountEdit, EditText codeEdit, TextView sendView, Button submitButton) {
        this.accountEdit = accountEdit;
        this.codeEdit = codeEdit;
        this.sendView = sendView;
        sendView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Clears the code typed and makes the send view ready again.
     */
    public void reset() {
        codeEdit.setText("");
        resetSendButton();
    }

    /**
     * Stops the countdown and lets a code be asked for again.
     */
    public void resetSendButton() {
        handler.removeCallbacks(tick);
        secondsLeft = 0;
        sendView.setEnabled(true);
        sendView.setText(R.string.label_get_verify_code);
    }

    @Override
    public void onClick(View v) {
        String account = accountEdit.getText().toString().trim();
        if (v == sendView) {
            sendCode(account);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast(context.getString(R.string.hint_verify_code));
            return;
        }
        String sent = preferences.getString("verify", "");
        if (TextUtils.isEmpty(sent) || !code.equals(sent) || codeAccount == null || !codeAccount.equals(account)) {
            showToast(context.getString(R.string.verify_code_error));
            return;
        }
        callback.onVerified();
    }

    private void sendCode(String account) {
        if (!isValidAccount(account)) {
            showToast(context.getString(R.string.phone_number_error));
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showToast(context.getString(R.string.please_connect_network));
            return;
        }
        codeAccount = account;
        preferences.edit().remove("verify").apply();
        List<Object> params = new ArrayList<>(1);
        params.add(account);
        ((BaseActivity) context).requestWithHandler(isPhone(account) ? 4 : 5, true, params, handler);
        sendView.setEnabled(false);
        secondsLeft = COUNTDOWN_SECONDS;
        handler.post(tick);
    }

    private void onReply(Message msg) {
        Result result = (Result) msg.obj;
        if (result != null && result.isSuccess()) {
            preferences.edit().putString("verify", result.getMessage()).apply();
            return;
        }
        resetSendButton();
        String error = result == null ? null : result.getMessage();
        showToast(TextUtils.isEmpty(error) ? context.getString(R.string.network_state_bad) : error);
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gets the replies of requests 4 and 5; weak, so a pending reply keeps no screen alive.
     */
    private static class ReplyHandler extends Handler {
        private final WeakReference<VerifyCodeHelper> helperRef;

        private ReplyHandler(VerifyCodeHelper helper) {
            super(Looper.getMainLooper());
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            VerifyCodeHelper helper = helperRef.get();
            if (helper != null && (msg.what == 4 || msg.what == 5)) {
                helper.onReply(msg);
            }
        }
    }
}
