/*
 * Signs a user in with a phone number, an email, WeChat or QQ, stores the returned profile, then
 * opens HomeFragment. initViews wires the buttons and either starts LocationUtil or asks for
 * location permission, and the fix fills longitude and latitude for every login request. onClick
 * validates input and sends request 2, or sends request 3 after ShareSDK authorization.
 * onMessageReceived saves the profile and sends request 117 for the unread count, and only that
 * reply finishes the login. isLoggingIn and progressDialog are shared by all of these steps, and
 * onErrorMessage resets both when request 2, 3 or 117 fails.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.httpbean.message.NoReadMsgCountInfo;
import com.quasanor.VRSport.util.LocationUtil;
import com.quasanor.VRSport.util.NetworkUtil;
import com.quasanor.VRSport.util.PermissionUtil;
import com.quasanor.VRSport.util.VerifyCodeHelper;
import com.solrolin.framework.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录Fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEditText;
    private EditText passwordEditText;
    /**
     * Holds whichever dialog was shown last, either the permission prompt or the login progress,
     * so every later dismiss call acts on that latest one.
     */
    private Dialog progressDialog;
    private SharedPreferences preferences;

    /**
     * Coordinates kept as strings. initViews seeds them from preferences, with an empty string if
     * none were saved, and each location fix replaces them. They are sent as they stand in every
     * login request, so they can be empty.
     */
    private String longitude;
    private String latitude;

    /**
     * Set just before a login request or third-party authorization starts. It is cleared on error,
     * on cancel or after the unread-count reply, so repeated taps on a login button are ignored in
     * between.
     */
    private boolean isLoggingIn;

    /**
     * 弹出申请权限对话框
     *
     * @param type 申请权限类型：1-定位权限 2-相机权限 3-读写权限
     */
    private void showPermissionDialog(int type) {
        // The layout is attached to a temporary LinearLayout. Because inflate with a non-null root
        // returns that root, layout is the wrapper that becomes the dialog content.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout emptyLayout = new LinearLayout(activity);
        View layout = inflater.inflate(R.layout.dialog_permission, emptyLayout);

        TextView promptTextView = (TextView) layout.findViewById(R.id.tv_prompt);
        TextView titleTextView = (TextView) layout.findViewById(R.id.tv_title);
        final TextView confirmTextView = (TextView) layout.findViewById(R.id.tv_go_setting);

        // Any type other than 1, 2 or 3 leaves the title and prompt as the layout file defines
        // them.
        if (type == 1){
            titleTextView.setText(R.string.open_phone_location_permission);
            promptTextView.setText(R.string.location_permission);
        }else if (type == 2){
            titleTextView.setText(R.string.camera);
            promptTextView.setText(R.string.camera_permission);
        }else if (type == 3){
            titleTextView.setText(R.string.readandwrite);
            promptTextView.setText(R.string.readandwrite_permission);
        }

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is stored in progressDialog, so this closes it before opening the
                // system settings screen for this app, where the permission can be switched on.
                progressDialog.dismiss();
                PermissionUtil.openAppSettings(activity);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(layout);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width, computed in integer pixels: a 1080-pixel-wide
        // screen gives 1080 * 8 / 10 = 864.
        params.width = metrics.widthPixels * 8 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Pushes the edited gravity and size onto the window before show is called.
        progressDialog.onWindowAttributesChanged(params);
        progressDialog.show();
    }

    /**
     * 显示登录进度弹框
     */
    private void showProgressDialog(String content) {
        // Builds a new centered, wrap-sized dialog with the given text and stores it in
        // progressDialog, replacing any earlier reference. Touches outside it do not cancel it, so
        // it stays until a callback dismisses it.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout emptyLayout = new LinearLayout(activity);
        View progressLayout = inflater.inflate(R.layout.dialog_progress, emptyLayout);

        TextView contentTextView = (TextView) progressLayout.findViewById(R.id.tv_content);
        contentTextView.setText(content);

        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(progressLayout);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(params);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 请求位置信息
     */
    private void requestLocation() {
        // A new LocationUtil is made on each call and results come back through the callback. A
        // failure only logs, so the previous longitude and latitude stay in place.
        LocationUtil locationUtil = new LocationUtil(activity);
        locationUtil.startLocation(new LocationUtil.LocationCallback() {
            @Override
            public void onLocationFailed() {
                Log.w("LoginFragment", "Location util get location fail!");
            }

            @Override
            public void onLocationReceived(LocationUtil.LocationInfo locationInfo) {
                longitude = String.valueOf(locationInfo.getLongitude());
                latitude = String.valueOf(locationInfo.getLatitude());

                // Saves the fix so that the next initViews starts from these coordinates before a
                // fresh fix arrives.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("longitude", locationInfo.getLongitude());
                editor.putString("latitude", locationInfo.getLatitude());
                editor.apply();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);

        nameEditText = (EditText) findView(R.id.edit_text_name);
        passwordEditText = (EditText) findView(R.id.edit_text_pwd);
        TextView resetPwdTextView = (TextView) findView(R.id.tv_reset_pwd); // 忘记密码
        TextView loginTextView = (TextView) findView(R.id.img_login); // 登录按钮
        TextView registerTextView = (TextView) findView(R.id.btn_register); // 注册按钮
        ImageView weChatImageView = (ImageView) findView(R.id.img_weChat); // 微信登录
        ImageView qqImageView = (ImageView) findView(R.id.img_qq); // qq登录

        resetPwdTextView.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        weChatImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);

        // Restores the last saved coordinates, so a login sent before a new fix still carries
        // them.
        preferences = getDefaultPrefs();
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");

        // 1.获取LocationManager对象
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // 2.判断网络位置信息是否可用
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // With network location on, only coarse permission is checked and requested. GPS and
            // fine permission are used only when network location is off. With both providers off,
            // nothing is requested and the stored coordinates stay as they are.
            Log.i("LoginFragment", "The network provider is enable");
            // 判断当前用户是否已经给了敏感权限
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                // 如果用户已经给了权限
                requestLocation();
            } else {
                // 如果用户没有给权限，那么我们需要主动向用户申请权限。
                // 判断用户是否拒绝过我们的权限申请，（如果返回true：那么说明用户之前拒绝过）
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // When a rationale should be shown, this logs and requests the permission again.
                    Log.i("LoginFragment", "This need some explain");
                    // Both branches send the same request with code 200.
                    // onRequestPermissionsResult handles 200 in its else branch, together with any
                    // other code except 100.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
                }
            }
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // 3.判断GPS位置信息是否可用
            Log.i("LoginFragment", "The GPS has open");
            // 判断当前用户是否已经给了敏感权限
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                // 如果用户已经给了权限
                requestLocation();
            } else {
                // 如果用户没有给权限，那么我们需要主动向用户申请权限。
                // 判断用户是否拒绝过我们的权限申请，（如果返回true：那么说明用户之前拒绝过）
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.i("LoginFragment", "This need some explain");
                    // Code 100 marks the fine-location request, and both branches make it in the
                    // same way.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            }
        }
    }


    @Override
    public String getTitle() {
        return getString(R.string.login);
    }

    @Override
    public void refreshTitle() {
        // Empties both inputs so that the screen shows a blank form again.
        nameEditText.setText("");
        passwordEditText.setText("");
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.white);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reset_pwd: // 忘记密码
                Bundle args = new Bundle();
                args.putString("from", "login");
                activity.startFragmentWithArgs(RevisePwdFragment.class, args);
                break;
            case R.id.img_login: // 登录
                // 判断当前用户是否已经给了定位权限，没有则弹框提示
                if (!PermissionUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !PermissionUtil.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Either fine or coarse permission is enough to continue. With neither
                    // granted, the prompt points the user to settings and no request is sent.
                    showPermissionDialog(1);
                    return;
                }
                String account = nameEditText.getText().toString(); // 登录账号
                String pwd = passwordEditText.getText().toString(); // 登录密码
                // Checks run in this order: empty password, password over 50 characters, no
                // network, then a login already running. The first one that fails shows a toast or
                // logs, and stops the login.
                if (pwd.equals("")) {
                    showToast(getString(R.string.password_empty));
                    return;
                } else if (pwd.length() > 50) {
                    showToast(getString(R.string.password_too_long));
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    showToast(getString(R.string.please_connect_network));
                    return;
                }
                // This guard comes after input validation, so a bad-input toast can still appear
                // while a login is in flight.
                if (isLoggingIn) {
                    Log.w("LoginFragment", "The login button may be has clicked!");
                    return;
                }
                // The version name falls back to an empty string if the package lookup throws.
                String versionName = "";
                PackageManager manager = activity.getPackageManager();
                try {
                    PackageInfo infos = manager.getPackageInfo(activity.getPackageName(), 0);
                    versionName = infos.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // An account that passes the email check is sent as an email with no length rule.
                // Anything else must be exactly 11 characters and pass the phone check, so a
                // 10-character entry stops at the length toast.
                if (VerifyCodeHelper.isEmail(account)) {
                    // 电子邮箱登录
                    isLoggingIn = true;
                    showProgressDialog(getString(R.string.login_ing));
                    // Both account branches build the same nine items. They differ only in whether
                    // the account fills the first slot or the fifth, with the other slot left
                    // empty. Brand and model fall back to empty strings when blank.
                    List<Object> params = new ArrayList<>(9);
                    params.add(""); // 手机号
                    params.add(pwd); // 登录密码
                    params.add(longitude);
                    params.add(latitude);
                    params.add(account); // 邮箱账号
                    params.add("1");
                    params.add(versionName);
                    params.add(TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
                    params.add(TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
                    // The reply is handled under code 2, in onMessageReceived on success or in
                    // onErrorMessage on failure.
                    requestRefresh(2, params);
                } else {
                    // 手机号登录
                    if (account.length() != 11) {
                        showToast(getString(R.string.phone_number_length_error));
                        return;
                    } else if (!VerifyCodeHelper.isPhone(account)) {
                        showToast(getString(R.string.phone_number_error));
                        return;
                    }
                    // The flag and dialog are set only after every check passes, so a rejected
                    // entry leaves no dialog open.
                    isLoggingIn = true;
                    showProgressDialog(getString(R.string.login_ing));
                    List<Object> params = new ArrayList<>(9);
                    params.add(account); // 手机号
                    params.add(pwd); // 登录密码
                    params.add(longitude);
                    params.add(latitude);
                    params.add(""); // 邮箱账号
                    params.add("1");
                    params.add(versionName);
                    params.add(TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
                    params.add(TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
                    requestRefresh(2, params);
                }
                break;
            case R.id.btn_register: // 注册
                activity.startFragment(RegisterFragment.class);
                break;
            case R.id.img_weChat: // 微信登录
                if (isLoggingIn) {
                    return;
                }
                isLoggingIn = true;
                showProgressDialog(getString(R.string.login_ing));
                // onError and onCancel below undo the flag and dialog set just above. onComplete
                // leaves both in place for the server reply to clear.
                Platform weChatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                weChatPlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Rereads the version name and builds thirteen items for request 3. The
                        // unionid from the returned map goes in the first slot, the second slot is
                        // empty and the third is "1".
                        String versionName = "";
                        PackageManager manager = activity.getPackageManager();
                        try {
                            PackageInfo infos = manager.getPackageInfo(activity.getPackageName(), 0);
                            versionName = infos.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        List<Object> params = new ArrayList<>(13);
                        params.add(hashMap.get("unionid"));
                        params.add("");
                        params.add("1");
                        params.add(platform.getDb().getUserName());
                        params.add(platform.getDb().getUserIcon());
                        // Gender becomes "1" when it is missing or "m", and "2" for any other
                        // value, so "f" gives "2".
                        params.add(platform.getDb().getUserGender() == null || platform.getDb().getUserGender().equals("m") ? "1" : "2");
                        params.add("");
                        params.add(longitude);
                        params.add(latitude);
                        params.add("1");
                        params.add(versionName);
                        params.add(TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
                        params.add(TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
                        requestRefresh(3, params);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        throwable.printStackTrace();
                        isLoggingIn = false;
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        isLoggingIn = false;
                        progressDialog.dismiss();
                    }
                });
                // Starts the platform authorization, whose outcome arrives only through the
                // listener set above.
                weChatPlatform.showUser(null);
                break;
            case R.id.img_qq: // qq登录
                if (isLoggingIn) {
                    return;
                }
                isLoggingIn = true;
                showProgressDialog(getString(R.string.login_ing));
                Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                qqPlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        String versionName = "";
                        PackageManager manager = activity.getPackageManager();
                        try {
                            PackageInfo infos = manager.getPackageInfo(activity.getPackageName(), 0);
                            versionName = infos.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Same thirteen-item layout as the WeChat branch, except that the platform
                        // user id goes in the second slot, the first slot is empty and the third
                        // is "2".
                        List<Object> params = new ArrayList<>(13);
                        params.add("");
                        params.add(platform.getDb().getUserId());
                        params.add("2");
                        params.add(platform.getDb().getUserName());
                        params.add(platform.getDb().getUserIcon());
                        params.add(platform.getDb().getUserGender() == null || platform.getDb().getUserGender().equals("m") ? "1" : "2");
                        params.add("");
                        params.add(longitude);
                        params.add(latitude);
                        params.add("1");
                        params.add(versionName);
                        params.add(TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
                        params.add(TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
                        requestRefresh(3, params);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        throwable.printStackTrace();
                        isLoggingIn = false;
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        isLoggingIn = false;
                        progressDialog.dismiss();
                    }
                });
                qqPlatform.showUser(null);
                break;
        }
    }

    @Override
    public void onErrorMessage(Message message) {
        // A failure of the login, third-party login or unread-count request ends the whole
        // attempt: the flag is cleared so the buttons work again, and the progress dialog closes.
        switch (message.what) {
            case 117:
            case 2:
            case 3:
                isLoggingIn = false;
                progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        BaseResponse response;
        switch (message.what) {
            case 2: // 登录
                // The account-login reply carries its profile in getMsg, while the third-party
                // reply below uses getUserMsg.
                response = (BaseResponse) message.obj;
                if (response != null) {
                    UserInfo userInfo = (UserInfo) response.getMsg();
                    // 记录登录信息
                    BaseApplication app = (BaseApplication) activity.getApplication();
                    // The user id is set on the application object first, because request 117
                    // below reads it back through getCurrentUserId.
                    app.setUserId(((UserInfo) response.getMsg()).getUserId());

                    // 设置极光推送别名
                    JPushInterface.setAlias(activity, 0, userInfo.getUserId());

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("userId", userInfo.getUserId()); // 会员id
                    editor.putString("nickname", userInfo.getUserNickName()); // 昵称
                    editor.putString("headUrl", userInfo.getUserLogo()); // 头像
                    editor.putString("sex", userInfo.getUserSex()); // 性别
                    editor.putString("age", userInfo.getUserAge()); // 年龄
                    editor.putString("birthday", userInfo.getUserBirthDay()); // 生日
                    editor.putString("signature", userInfo.getUserSignature()); // 签名
                    editor.putString("levelName", userInfo.getLevelName()); // 等级名称
                    editor.putFloat("heightFloat", userInfo.getUserHeight()); // 身高
                    editor.putFloat("weightFloat", userInfo.getUserWeight()); // 体重
                    editor.putInt("levelId", userInfo.getLevelId()); // 等级
                    editor.putInt("currentGrowth", userInfo.getUserGrowthValue()); // 当前成长值
                    // Total growth is the current growth plus the points still needed for the next
                    // level: 120 current and 80 to go stores 200.
                    editor.putInt("countGrowth", userInfo.getUserGrowthValue() + userInfo.getNextLevelExp()); // 总成长值
                    editor.putBoolean("isLogin", true);
                    editor.apply();

                    // 获取未读消息数
                    List<Object> params = new ArrayList<>(1);
                    // The login is not finished here: the dialog stays up and isLoggingIn stays
                    // set until the reply to request 117 arrives.
                    params.add(app.getCurrentUserId());
                    requestDefault(117, params);
                }
                break;
            case 3: // 第三方登录
                response = (BaseResponse) message.obj;
                if (response != null) {
                    // Same storing steps as the account login above; only the getter that supplies
                    // the profile differs.
                    UserInfo userInfo = (UserInfo) response.getUserMsg();
                    // 记录登录信息
                    BaseApplication app = (BaseApplication) activity.getApplication();
                    app.setUserId(userInfo.getUserId());

                    // 设置极光推送别名
                    JPushInterface.setAlias(activity, 0, userInfo.getUserId());

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("userId", userInfo.getUserId()); // 会员id
                    editor.putString("nickname", userInfo.getUserNickName()); // 昵称
                    editor.putString("headUrl", userInfo.getUserLogo()); // 头像
                    editor.putString("sex", userInfo.getUserSex()); // 性别
                    editor.putString("age", userInfo.getUserAge()); // 年龄
                    editor.putString("birthday", userInfo.getUserBirthDay()); // 生日
                    editor.putString("signature", userInfo.getUserSignature()); // 签名
                    editor.putString("levelName", userInfo.getLevelName()); // 等级名称
                    editor.putFloat("heightFloat", userInfo.getUserHeight()); // 身高
                    editor.putFloat("weightFloat", userInfo.getUserWeight()); // 体重
                    editor.putInt("levelId", userInfo.getLevelId()); // 等级
                    editor.putInt("currentGrowth", userInfo.getUserGrowthValue()); // 当前成长值
                    editor.putInt("countGrowth", userInfo.getUserGrowthValue() + userInfo.getNextLevelExp()); // 总成长值
                    editor.putBoolean("isLogin", true);
                    editor.apply();

                    // 获取未读消息数
                    List<Object> params = new ArrayList<>(1);
                    params.add(app.getCurrentUserId());
                    requestDefault(117, params);
                }
                break;
            case 117: // 获取未读消息数
                response = (BaseResponse) message.obj;
                NoReadMsgCountInfo noReadMsgCountInfo = (NoReadMsgCountInfo) response.getUserMsg();
                SharedPreferences.Editor editor = preferences.edit();
                // hasNoReadMessage is true only when the sum is positive, so a count of 0 stores
                // false and 0.
                editor.putBoolean("hasNoReadMessage", noReadMsgCountInfo.getSumCount() > 0);
                editor.putInt("noReadMessageCount", noReadMsgCountInfo.getSumCount());
                editor.apply();

                // Only at this point is the login complete: show the toast, clear the flag, close
                // the dialog, then set pendingTab to 2 before starting HomeFragment.
                showToast(getString(R.string.login_success));
                isLoggingIn = false;
                progressDialog.dismiss();
                HomeFragment.pendingTab = 2;
                activity.startFragment(HomeFragment.class);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 for fine location and every other code, including 200 for coarse, take the same
        // path. If the first result is granted, location starts; a denial or an empty result array
        // does nothing.
        if (100 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 表示用户同意了。
                requestLocation();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 表示用户同意了。
                requestLocation();
            }
        }
    }
}
