/*
 * Registers a new account. The verification helper drives submission through its onVerified
 * callback, which checks the form and sends request 1 with either a phone number or an email. The
 * reply to 1 sends request 21 with the nickname and any uploaded avatar path, and caches the new
 * user's profile in preferences. The reply to 21 finishes by opening the result screen. An
 * optional avatar comes from the camera or the gallery; it is cropped to 200x200, Base64-encoded
 * and uploaded as request 6, and the returned path is stored in headUrl. One dialog field holds
 * either the progress dialog or the photo chooser, whichever was shown last.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.UserInfo;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.VerifyCodeHelper;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RegisterFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Camera and gallery results use codes 0 and 1; the crop activity started from
     * onActivityResult uses the literal 2, so all three stay distinct.
     */
    private final int takePhotoCode = 0; // 请求码
    private final int pickPhotoCode = 1; // 请求码
    private final int permissionCode = 300; // 申请相机权限的请求码
    private final String logTag = "RegisterFragment";
    private Dialog progressDialog;
    private EditText nicknameEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText nameEdit;
    private ImageView photoView;
    /**
     * Stays empty until an upload reply arrives, so registering without an avatar sends an empty
     * avatar path in request 21.
     */
    private String headUrl = ""; // 上传头像后返回的头像地址,临时存储
    private String nickname; // 注册时填写的昵称
    private SharedPreferences preferences;
    private VerifyCodeHelper validator;

    private Uri photoUri; // 保存相机获得图片的Uri，在onActivityResult方法中进行处理
    private String photoPath; // 保存相机获得图片的绝对路径

    /**
     * Set just before request 1 is sent. It is cleared by an error on request 1 or 21, or by a
     * successful reply to 21, so a successful reply to 1 alone does not reopen submission.
     */
    private boolean submitting; // 标记当前是否正在提交注册请求
    /**
     * True from the moment the camera is launched until the temporary photo file is deleted after
     * cropping; choosing the gallery clears it so no file is deleted.
     */
    private boolean awaitingPhoto; // 标记拍照是否产生了图片文件,删除后置为false

    /*
     * 显示进度对话框
     * @param content 显示内容
     */
    private void showProgressDialog(String content) {
        // Reassigns progressDialog, so any chooser dialog still held in that field is no longer
        // reachable through it.
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(content);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(view);

        // 以下代码用来全屏Dialog
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(layoutParams);
        // Touching outside cannot dismiss it; it closes only from the message handlers.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /*
    * 显示头像提交选择框, 利用二选一选择框
    */
    private void showPhotoChooser() {
        LayoutInflater inflater = this.getLayoutInflater();
        // Both options use this fragment as their click listener, and onClick dismisses the
        // chooser through progressDialog, which this method assigns.
        View view = inflater.inflate(R.layout.dialog_two_choose_one, new LinearLayout(activity));
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvCustom = (TextView) view.findViewById(R.id.tv_one);
        TextView tvOther =  (TextView) view.findViewById(R.id.tv_two);
        tvTitle.setText(getString(R.string.choose_obtain_mode));
        tvCustom.setText(getString(R.string.take_photo));
        tvOther.setText(getString(R.string.choose_form_photo_album));
        tvCustom.setOnClickListener(this);
        tvOther.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        progressDialog = new Dialog(activity, R.style.DialogStyle);
        progressDialog.setContentView(view);

        // 以下代码用来全屏Dialog
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width, for example 1080 px * 8 / 10 = 864 px.
        layoutParams.width = metrics.widthPixels *8/10;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(layoutParams);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    private void takePhoto() {
        awaitingPhoto = true;
        // The timestamp gives each photo a distinct 14-digit file name, so a new capture does not
        // overwrite an earlier one.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timeName = format.format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + timeName + ".jpg";
        // The camera app receives a content URI from the FileProvider rather than a raw file path,
        // and the intent grants it access to that URI.
        photoUri = FileProvider.getUriForFile(activity,
                "com.quasanor.VRSport.fileProvider", new File(photoPath));
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, takePhotoCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending capture, because the activity can be recreated while the camera app
        // is in front; without this, onActivityResult would find photoPath null.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoUri = savedInstanceState.getParcelable("photoUri");
            awaitingPhoto = savedInstanceState.getBoolean("awaitingPhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoUri", photoUri);
        outState.putBoolean("awaitingPhoto", awaitingPhoto);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected int getBackgroundColor() {
        return Color.rgb(229, 229, 229);
    }

    @Override
    public String getTitle() {
        return getString(R.string.user_register);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);

        // The stored longitude and latitude from these preferences go into the registration
        // request.
        preferences = getDefaultPrefs();

        nicknameEdit = (EditText) findView(R.id.edit_text_nickname);
        passwordEdit = (EditText) findView(R.id.edit_text_pwd);
        passwordEdit.setOnFocusChangeListener(this); // 失去焦点时检测输入框内容是否合法
        passwordEdit.addTextChangedListener(this); // addTextChangeListener让程序实时检测密码输入长度
        confirmPasswordEdit = (EditText) findView(R.id.edit_text_confirm_pwd);
        confirmPasswordEdit.setOnFocusChangeListener(this); // 失去焦点时检测输入框内容是否合法
        confirmPasswordEdit.addTextChangedListener(this);
        nameEdit = (EditText) findView(R.id.edit_text_name);
        photoView = (ImageView) findView(R.id.img_take_photo);
        photoView.setOnClickListener(this);
        EditText codeEdit = (EditText) findView(R.id.edit_text_verify);
        TextView btnCode = (TextView) findView(R.id.btn_send);
        Button registerBtn = (Button) findView(R.id.btn_register);
        RelativeLayout relativeLayout = (RelativeLayout) findView(R.id.ly_fragment);
        relativeLayout.setOnClickListener(this);

        // onVerified runs only after the helper has accepted the verification code. It then
        // checks, in order: nickname not empty, both passwords equal, password not empty, password
        // length 6 to 15, and name being an email or a phone number. For example, a five-character
        // password such as "abc12" stops at the length check.
        validator = new VerifyCodeHelper(activity, new VerifyCodeHelper.VerifyCallback() {
            @Override
            public void onVerified() {
                // 防止重复请求
                if (submitting) {
                    return;
                }

                nickname = nicknameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                String name = nameEdit.getText().toString();
                if (nickname.equals("")) {
                    showToast(getString(R.string.nickname_empty));
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    showToast(getString(R.string.password_not_equal));
                    return;
                }

                if (password.equals("")) {
                    showToast(getString(R.string.password_empty));
                    return;
                }

                if (password.length() < 6 || password.length() > 15) {
                    showToast(getString(R.string.password_too_long));
                    return;
                }
                if (!VerifyCodeHelper.isEmail(name) && !VerifyCodeHelper.isPhone(name)) {
                    showToast(getString(R.string.phone_number_error));
                    return;
                }

                // The guard is raised before the request goes out, so a second onVerified during
                // the request returns at the top.
                submitting = true;
                showProgressDialog(getString(R.string.registering));
                // If the package lookup fails, an empty version string is sent.
                String version = "";
                PackageManager manager = activity.getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                    version = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // 注册请求
                if (VerifyCodeHelper.isEmail(name)) {
                    // Both branches send nine entries: phone, password, email, longitude,
                    // latitude, the constant "1", app version, device brand and device model. For
                    // an email address the phone slot is empty; the phone branch below swaps which
                    // slot is empty.
                    List<Object> list = new ArrayList<>(9);
                    list.add("");
                    list.add(password);
                    list.add(name);
                    list.add(preferences.getString("longitude", ""));
                    list.add(preferences.getString("latitude", ""));
                    list.add("1");
                    list.add(version);
                    // 手机品牌参数
                    list.add(TextUtils.isEmpty(android.os.Build.BRAND) ? "" : android.os.Build.BRAND);
                    // 手机型号参数
                    list.add(TextUtils.isEmpty(android.os.Build.MODEL) ? "" : android.os.Build.MODEL);
                    requestRefresh(1, list);
                } else {
                    List<Object> list = new ArrayList<>(9);
                    list.add(name);
                    list.add(password);
                    list.add("");
                    list.add(preferences.getString("longitude", ""));
                    list.add(preferences.getString("latitude", ""));
                    list.add("1");
                    list.add(version);
                    list.add(TextUtils.isEmpty(android.os.Build.BRAND) ? "" : android.os.Build.BRAND);
                    list.add(TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
                    requestRefresh(1, list);
                }
            }
        });
        // The helper takes over the name, code, send-code and register views, so the register
        // button reaches this fragment only through onVerified.
        validator.bind(nameEdit, codeEdit, btnCode, registerBtn);
    }

    @Override
    public void refreshTitle() {
        // Each time the screen is shown, both password fields and the verification state are
        // reset, while the nickname and name fields keep their text.
        passwordEdit.requestFocus();
        passwordEdit.setText("");
        confirmPasswordEdit.setText("");
        validator.reset();
    }

    @Override
    public void onErrorMessage(Message message) {
        // Errors on requests 1 and 21 clear submitting so the user can submit again; every handled
        // code closes the dialog that is currently held.
        switch (message.what) {
            case 1:
                submitting = false;
                progressDialog.dismiss();
                break;
            case 4:
                progressDialog.dismiss();
                break;
            case 6:
                // The upload dialog may already be closed, so it is dismissed only while still
                // showing.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            case 21:
                submitting = false;
                progressDialog.dismiss();
                break;
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        BaseResponse response;
        switch (message.what) {
            case 1: // 注册
                response = (BaseResponse) message.obj;
                if (response != null) {
                    UserInfo userInfo = (UserInfo) response.getMsg();
                    // Sets the push alias to the new user id with sequence 0 before the profile
                    // request is sent.
                    JPushInterface.setAlias(activity, 0, userInfo.getUserId());
                    // Thirteen entries: nickname at index 0, avatar path at 3, user id at 4 and
                    // the constant "1" at 11; all other slots are empty. The progress dialog stays
                    // open until request 21 answers.
                    List<Object> list = new ArrayList<>(13);
                    list.add(nickname); // 用户昵称
                    list.add("");
                    list.add("");
                    list.add(headUrl); // 头像地址
                    list.add(userInfo.getUserId()); // 用户ID
                    list.add("");
                    list.add("");
                    list.add("");
                    list.add("");
                    list.add("");
                    list.add("");
                    list.add("1");
                    list.add("");
                    requestRefresh(21, list);
                    ((BaseApplication) activity.getApplication()).setUserId(userInfo.getUserId());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("userId", userInfo.getUserId());
                    editor.putString("nickname", userInfo.getUserNickName());
                    editor.putString("headUrl", userInfo.getUserLogo());
                    editor.putString("sex", userInfo.getUserSex());
                    editor.putString("age", userInfo.getUserAge());
                    editor.putString("birthday", userInfo.getUserBirthDay());
                    editor.putString("signature", userInfo.getUserSignature());
                    editor.putString("levelName", userInfo.getLevelName());
                    editor.putFloat("heightFloat", userInfo.getUserHeight());
                    editor.putFloat("weightFloat", userInfo.getUserWeight());
                    editor.putInt("levelId", userInfo.getLevelId());
                    editor.putInt("currentGrowth", userInfo.getUserGrowthValue());
                    // The total stored is the growth needed for the next level plus current
                    // growth; for example 40 + 60 gives 100.
                    editor.putInt("countGrowth", userInfo.getNextLevelExp() + userInfo.getUserGrowthValue());
                    editor.putBoolean("isLogin", true);
                    editor.putString("verify", ""); // 注册时将验证码删除
                    editor.apply();
                    break;
                }
                break;
            case 6: // 上传头像
                response = (BaseResponse) message.obj;
                if (response != null) {
                    // The server returns a relative path: it is stored as is for request 21 and
                    // prefixed with the server base only for display.
                    headUrl = (String) response.getMsg();
                    String url = "http://www.app-server.example/vrbicycle" + headUrl;
                    activity.loadImage(url, photoView);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;

            case 21: // 提交注册后的用户资料
                response = (BaseResponse) message.obj;
                if (response != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Overwrites the cached nickname and avatar with the values confirmed by
                    // request 21, replacing those stored from the reply to request 1.
                    editor.putString("nickname", ((UserInfo) response.getMsg()).getUserNickName());
                    editor.putString("headUrl", ((UserInfo) response.getMsg()).getUserLogo());
                    editor.apply();
                    submitting = false;
                    progressDialog.dismiss();
                    showToast(getString(R.string.register_success));
                    activity.startFragment(RegisterResultFragment.class);
                }
                break;

        }
    }

    /**
     * 当密码输入超过长度之后提示用户
     *
     * @param s 改变之后的文本
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Both password fields share this watcher, so the toast appears on every edit while either
        // field holds more than 15 characters.
        if (s.toString().length() > 15) {
            showToast(getString(R.string.password_too_long));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only the camera permission is requested; if it
        // is denied, nothing happens.
        if (requestCode == permissionCode && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop result (code 2) and the camera or gallery results take separate paths;
        // resultCode is not checked on either path.
        if (requestCode != takePhotoCode && requestCode != pickPhotoCode) {
            if (requestCode == 2) {
                if (data == null) {
                    Log.w("Personal", "Data is null when crop image");
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        showProgressDialog(getString(R.string.uploading_head_img));
                        // Because the crop intent sets return-data, the cropped bitmap comes back
                        // in the "data" extra rather than as a file.
                        Bitmap bitmap = bundle.getParcelable("data");
                        String base64 = "";
                        try {
                            String code = ImageUtil.bitmapToBase64(bitmap);
                            // URL-encodes the Base64 text so that characters such as '+' and '/'
                            // survive in the request; if encoding fails, an empty string is
                            // uploaded.
                            base64 = URLEncoder.encode(code, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        List<Object> list = new ArrayList<>(1);
                        list.add(base64);
                        requestRefresh(6, list);
                    }
                }
                // 删除拍照时产生的文件
                if (awaitingPhoto && photoPath != null) {
                    Log.i("Personal", "Now will be delete file by uri");
                    FileUtil.deleteRecursively(new File(photoPath));
                    awaitingPhoto = false;
                }
            }
        } else {
            Uri uri;
            if (requestCode == takePhotoCode) {
                uri = photoUri;
                // 检查拍照文件是否存在
                File file = new File(photoPath);
                if (!file.exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    Log.w(logTag, "The file is not exists!");
                    return;
                }
            } else {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                uri = data.getData();
                Log.i(logTag, "The uri from pick is " + uri.toString());
            }
            // Asks the system crop activity for a 1:1 crop scaled to 200x200 and returned as a
            // bitmap; if no activity handles the action, a toast is shown instead.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_take_photo:
                showPhotoChooser();
                break;
            case R.id.ly_fragment:
                activity.hideKeyboard();
                break;
            case R.id.tv_one:
                // Closes the chooser, which is held in progressDialog, before checking the
                // permission.
                progressDialog.dismiss();
                int check = android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                if (check == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    // Both branches request the camera permission in the same way; the rationale
                    // branch only adds a log line.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        Log.i(logTag, "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionCode);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionCode);
                    }
                }
                break;

            case R.id.tv_two:
                progressDialog.dismiss();
                // A gallery image is not a temporary file, so clearing the flag stops the crop
                // handler from deleting any earlier capture.
                awaitingPhoto = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // setAction replaces ACTION_PICK, so the intent sent is ACTION_GET_CONTENT for
                // images.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, pickPhotoCode);
                break;

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when a field loses focus. The confirm field checks for a mismatch before
        // the length; the password field checks only the length (6 to 15).
        if (!hasFocus) {
            String password = passwordEdit.getText().toString();
            switch (v.getId()) {
                case R.id.edit_text_confirm_pwd:
                    if (!password.equals(confirmPasswordEdit.getText().toString())) {
                        showToast(getString(R.string.password_not_equal));
                    } else if (password.length() < 6 || password.length() > 15) {
                        showToast(getString(R.string.password_too_long));
                    }
                    break;
                case R.id.edit_text_pwd:
                    if (password.length() < 6 || password.length() > 15) {
                        showToast(getString(R.string.password_too_long));
                    }
                    break;
            }
        }
    }

    /**
     * Both TextWatcher methods are required by the interface; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
