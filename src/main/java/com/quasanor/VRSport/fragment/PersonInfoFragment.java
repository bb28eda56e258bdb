/*
 * Lets the user edit their profile: avatar, nickname, sex, birthday, height, weight and signature.
 * refreshTitle copies the stored values from the default SharedPreferences into String fields and
 * views. Each row opens a dialog that changes one field and its TextView, and nothing is stored
 * until the Complete action sends every field as request 21. A successful response writes the
 * server's values back to the preferences and leaves the screen. The avatar goes through a
 * chooser, then the camera or a picked image, then a system crop, and is uploaded as request 6.
 * All popups share the single dialog field, and the response handlers dismiss whatever that field
 * holds at that moment.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so that one onClick handles the profile rows and also the two options
 * of the photo chooser dialog, which registers this fragment as its listener.
 */
public class PersonInfoFragment extends BaseFragment implements OnClickListener {

    /**
     * onActivityResult also tests for the literal 0 to pick the camera branch, so this constant
     * must keep the value 0 or the two checks drift apart.
     */
    public static final int HEAD_IMAGE_REQUEST_CODE = 0x00;// 拍照
    public static final int HEAD_IMAGE_REQUEST_CODE2 = 0x01;// 从相册选择
    /**
     * Result of the crop activity, which is started from onActivityResult once a camera or gallery
     * image is available.
     */
    public static final int HEAD_IMAGE_REQUEST_CODE3 = 0x02;// 截图完成显示图片

    /**
     * 判断是否正在上传，用于控制完成按钮的点击事件 true正在上传，false上传结束
     */
    private boolean uploading;

    /**
     * Assigned in initViews and read in refreshTitle, so refreshTitle must not run before
     * initViews. It is written only after request 21 succeeds.
     */
    private SharedPreferences prefs;

    /**
     * These String fields hold the user's unsaved edits. The dialogs change only these fields and
     * the views, and the upload in the Complete action sends them.
     */
    private String headUrl;// 头像url地址
    private String nickname;// 昵称
    private String sex;// 性别
    private String birthday;// 生日
    private String height;// 身高（cm）
    private String weight;// 体重（kg）
    private String signature;// 个性签名

    private ImageView headImage;// 头像
    private TextView nicknameView;// 昵称
    private TextView sexView;// 性别
    private TextView birthdayView;// 生日
    private TextView heightView;// 身高（cm）
    private TextView weightView;// 体重（kg）
    private TextView autographView;// 个性签名

    /**
     * Holds the popup most recently built by any show*Dialog method, each of which replaces it.
     * Handlers dismiss this field, so the order in which dialogs are created decides which one a
     * later dismiss closes.
     */
    private Dialog dialog;

    /**
     * Content Uri made by FileProvider in takePhoto. It is handed to the camera as the output
     * target and later to the crop intent as its input.
     */
    private Uri photoUri;// 拍照获取的图片的Uri地址
    private String photoPath;// 拍照获取的图片的实际路径
    /**
     * True only between takePhoto and the crop result. The gallery path clears it, so the crop
     * branch deletes photoPath only when that file was created by this fragment.
     */
    private boolean tempPhotoPending;//是否有临时拍照的照片文件需要删除

    private final int zeroValue = 0x00;
    private final int oneValue = 0x01;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoUri = savedInstanceState.getParcelable("photoUri");
            tempPhotoPending = savedInstanceState.getBoolean("tempPhotoPending");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoUri", photoUri);
        outState.putBoolean("tempPhotoPending", tempPhotoPending);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_info;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public String getTitle() {
        return getString(R.string.personal_info);
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightAction(getString(R.string.complete), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an upload is running, further taps are ignored. The flag is cleared only
                // by the success or error handler for request 21.
                if (uploading) {
                    return;
                }

                // The progress dialog is created before the request is sent, so the dialog field
                // points to it when onMessageReceived or onErrorMessage dismisses it.
                showProgressDialog(getString(R.string.uploading_data));
                uploading = true;
                // 存储服务器
                String userId = ((BaseApplication) activity.getApplication()).getCurrentUserId();
                // Values are passed by position only, with no keys. The empty strings and the "1"
                // fill fixed slots, so inserting or reordering entries changes which slot each
                // value lands in.
                List<Object> values = new ArrayList<>(13);
                values.add(nickname);// 用户昵称
                values.add("");
                values.add("");
                values.add(headUrl);// 用户头像
                values.add(userId);// 用户ID
                values.add(weight);// 用户体重
                values.add(height);// 用户身高
                values.add(sex);// 用户性别
                values.add("");
                values.add(signature);// 个性签名
                values.add(birthday);// 生日
                values.add("1");
                values.add("");
                requestRefresh(21, values);
                activity.refreshPage();
            }
        });

        // Both the read path in refreshTitle and the write path in onMessageReceived use these
        // default preferences.
        prefs = getDefaultPrefs();

        headImage = (ImageView) findView(R.id.img_head);// 头像
        nicknameView = (TextView) findView(R.id.tv_nickname);// 昵称
        sexView = (TextView) findView(R.id.tv_sex);// 性别
        birthdayView = (TextView) findView(R.id.tv_birthday);// 生日
        heightView = (TextView) findView(R.id.tv_height);// 身高
        weightView = (TextView) findView(R.id.tv_weight);// 体重
        autographView = (TextView) findView(R.id.tv_autograph);// 个性签名

        TextView reviseHeadView = (TextView) findView(R.id.tv_revise_head);// 修改照片
        RelativeLayout nicknameLayout = (RelativeLayout) findView(R.id.ly_nickname);// 修改昵称
        RelativeLayout sexLayout = (RelativeLayout) findView(R.id.ly_sex);// 修改性别
        RelativeLayout birthdayLayout = (RelativeLayout) findView(R.id.ly_birthday);// 修改出生年月
        RelativeLayout heightLayout = (RelativeLayout) findView(R.id.ly_height);// 修改身高
        RelativeLayout weightLayout = (RelativeLayout) findView(R.id.ly_weight);// 修改体重
        LinearLayout autographLayout = (LinearLayout) findView(R.id.ly_autograph);// 个性签名

        // The head image and the revise label lead to the same chooser, as onClick shows.
        headImage.setOnClickListener(this);
        reviseHeadView.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        autographLayout.setOnClickListener(this);
    }

    @Override
    public void refreshTitle() {
        headUrl = prefs.getString("headUrl", "");
        nickname = prefs.getString("nickname", "");
        birthday = prefs.getString("birthday", "");
        weight = new BigDecimal(prefs.getFloat("weightFloat", 0f)).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        height = new BigDecimal(prefs.getFloat("heightFloat", 0f)).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        sex = prefs.getString("sex", "");// 男士：1，女士：2
        signature = prefs.getString("signature", "");

        nicknameView.setText(nickname);
        // The stored headUrl is a path that is appended to a fixed server prefix; the same prefix
        // is used for the newly uploaded avatar in onMessageReceived.
        activity.loadImage("http://www.sportserver.example/vrbicycle" + headUrl, headImage);
        // Only "2" shows female; "1", an empty value and any other value all show male.
        switch (sex) {
            case "1":
                sexView.setText(getString(R.string.male));
                break;
            case "2":
                sexView.setText(getString(R.string.female));
                break;
            default:
                sexView.setText(getString(R.string.male));
        }
        // An empty birthday leaves the text the layout already had, instead of clearing the view.
        if (!birthday.equals("")) {
            birthdayView.setText(birthday);
        }
        weightView.setText(weight);
        heightView.setText(height);
        autographView.setText(signature);
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Request 6 failures only close the avatar progress dialog. Request 21 failures also clear
        // uploading, so Complete can be tapped again.
        switch (msg.what) {
            case 6:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 21:
                // The flag is reset before the showing check, so it is cleared even when the
                // dialog is already gone.
                uploading = false;
                if (!dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 6:
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    // The new path is kept only in the headUrl field. It reaches the preferences
                    // only when a later Complete upload succeeds and the response echoes it back.
                    headUrl = (String) response.getMsg();// 保存图片地址
                    String headImgUrl = "http://www.sportserver.example/vrbicycle" + response.getMsg();
                    activity.loadImage(headImgUrl, headImage);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 21:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                // On success, each stored value is taken from the server's UserInfo rather than
                // from the local fields, except the signature.
                if (baseResponse != null) {
                    // 返回数据准确，保存到本地
                    SharedPreferences.Editor paramsEditor = prefs.edit();
                    paramsEditor.putString("nickname", ((UserInfo) baseResponse.getMsg()).getUserNickName());// 昵称
                    paramsEditor.putString("headUrl", ((UserInfo) baseResponse.getMsg()).getUserLogo());// 头像
                    paramsEditor.putString("sex", ((UserInfo) baseResponse.getMsg()).getUserSex());// 性别
                    paramsEditor.putString("age", ((UserInfo) baseResponse.getMsg()).getUserAge());// 年龄
                    paramsEditor.putString("birthday", ((UserInfo) baseResponse.getMsg()).getUserBirthDay());// 生日
                    paramsEditor.putFloat("heightFloat", ((UserInfo) baseResponse.getMsg()).getUserHeight());// 身高
                    paramsEditor.putFloat("weightFloat", ((UserInfo) baseResponse.getMsg()).getUserWeight());// 体重
                    // The signature is written from the local field, not from the response.
                    paramsEditor.putString("signature", signature);// 个性签名
                    paramsEditor.apply();

                    showToast(getString(R.string.revise_info_success));

                    // Static handoff. PersonalFragment reads these flags after this screen
                    // closes.
                    if (baseResponse.getGrowth() != null) {
                        PersonalFragment.hasPendingGrowth = true;
                        PersonalFragment.pendingGrowthText = baseResponse.getGrowth();
                    }

                    // Closes the progress dialog and leaves the screen, so PersonalFragment can
                    // read the growth flags set just above.
                    dialog.dismiss();
                    activity.goBack();
                }
                // 上传结束
                uploading = false;
                break;
        }
    }

    /**
     * Builds the two-option chooser. Its option views report to this fragment's onClick as tv_one
     * (camera) and tv_two (album).
     */
    private void showPhotoChooseDialog() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout contentLayout = new LinearLayout(activity);
        View contentView = inflater.inflate(R.layout.dialog_two_choose_one, contentLayout);

        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        TextView oneView = (TextView) contentView.findViewById(R.id.tv_one);
        TextView twoView = (TextView) contentView.findViewById(R.id.tv_two);

        titleView.setText(getString(R.string.choose_obtain_mode));
        oneView.setText(getString(R.string.take_photo));
        twoView.setText(getString(R.string.choose_form_photo_album));
        // Both options use the fragment as their listener, so their ids must not collide with the
        // row ids handled in onClick.
        oneView.setOnClickListener(this);
        twoView.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int porWidth = metrics.widthPixels;

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog width is 80% of the screen width in integer math; for example, a 1080 px
        // screen gives 1080 * 8 / 10 = 864 px.
        params.width = porWidth * 8 / 10;// 弹框宽度设置为屏幕的80%
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Creates a timestamped JPEG path, marks it for deletion and asks the camera to write the full
     * image there. The result comes back to onActivityResult with request code 0.
     */
    private void takePhoto() {
        tempPhotoPending = true;
        // The timestamp is fourteen digits down to the second, so two captures in the same second
        // map to the same file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String time = dateFormat.format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + time + ".jpg";

        // The authority string must match the FileProvider declared for the app. The returned
        // content Uri replaces a file Uri, which newer Android versions reject when it is shared
        // with other apps.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app use photoUri for the duration of the request.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, HEAD_IMAGE_REQUEST_CODE);
    }

    /**
     * One input dialog serves both text fields. isNickname chooses the title, the starting text,
     * the length limit and the field that a confirm writes to.
     */
    private void showInputDialog(final boolean isNickname) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout contentLayout = new LinearLayout(activity);
        View contentView = inflater.inflate(R.layout.dialog_input_one_text, contentLayout);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        final EditText editText = (EditText) contentView.findViewById(R.id.edit_input);

        // 初始化标题和提示内容
        if (isNickname) {
            titleView.setText(getString(R.string.please_input_nickname));
            // Only the nickname is limited to 10 characters; the signature has no length filter.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            if (!TextUtils.isEmpty(nickname)) {
                editText.setText(nickname);
                // The filter may have cut a longer nickname (e.g. one from a third-party account).
                editText.setSelection(editText.length());
            }
        } else {
            titleView.setText(getString(R.string.please_input_signature));
            if (!TextUtils.isEmpty(signature)) {
                editText.setText(signature);
                editText.setSelection(signature.length());
            }
        }

        // 初始化按钮
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel falls through to the shared dismiss below. Any other id returns early and
                // leaves the dialog open.
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break;
                    case R.id.tv_confirm:

                        if (editText.getText().toString().equals("")) {
                            if (isNickname) {
                                showToast(getString(R.string.please_input_nickname));
                            } else {
                                showToast(getString(R.string.please_input_signature));
                            }
                            // This break leaves only the switch, so the dismiss at the end still
                            // runs. The toast appears, the dialog closes, and the field keeps its
                            // old value.
                            break;
                        }

                        // On a valid confirm the dialog is dismissed here and again after the
                        // switch; the second call has no further effect.
                        dialog.dismiss();

                        if (isNickname) {
                            nicknameView.setText(editText.getText().toString());
                            nickname = editText.getText().toString();
                        } else {
                            autographView.setText(editText.getText().toString());
                            signature = editText.getText().toString();
                        }

                        break;
                    default:
                        return;
                }
                dialog.dismiss();
            }
        };
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(onClickListener);
        confirmView.setOnClickListener(onClickListener);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int porWidth = metrics.widthPixels;
        int porHeight = metrics.heightPixels;

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width and height are percentages of the screen; for example, 1080 x 1920 px gives 1080 *
        // 94 / 100.0 = 1015 px wide and 1920 * 36 / 100.0 = 691 px tall after truncation.
        params.width = (int) (porWidth * 94 / 100.0F);
        params.height = (int) (porHeight * 36 / 100.0F);
        dialog.onWindowAttributesChanged(params);

        dialog.show();
    }

    /**
     * Shows a two-button radio dialog for sex. The radio listener writes sex at once, before any
     * button is pressed.
     */
    private void showSexDialog() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout contentLayout = new LinearLayout(activity);
        View contentView = inflater.inflate(R.layout.dialog_choose_sex, contentLayout);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.choose_sex));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and confirm share this listener, so both close the dialog and show
                // whichever value the radio group last wrote to sex.
                dialog.dismiss();

                switch (sex) {
                    case "1":
                        sexView.setText(getString(R.string.male));
                        break;
                    case "2":
                        sexView.setText(getString(R.string.female));
                        break;
                    default:
                        sexView.setText(getString(R.string.male));
                }
            }
        };
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(onClickListener);
        confirmView.setOnClickListener(onClickListener);

        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
        // The listener is attached before the initial check(), so pre-selecting male for an empty
        // or unknown value writes "1" into sex, as a tap would.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_male:
                        sex = "1";
                        break;
                    case R.id.rb_female:
                        sex = "2";
                        break;
                }
            }
        });
        // Maps the stored string to a radio choice. Any value other than "1" or "2" falls back to
        // male, which matches the display rule in refreshTitle.
        int sexInt;
        switch (sex) {
            case "1":
                sexInt = 1;
                break;
            case "2":
                sexInt = 2;
                break;
            default:
                sexInt = -1;
        }
        switch (sexInt) {
            case 1:
                radioGroup.check(R.id.rb_male);
                break;
            case 2:
                radioGroup.check(R.id.rb_female);
                break;
            default:
                radioGroup.check(R.id.rb_male);
                break;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int porWidth = metrics.widthPixels;
        int porHeight = metrics.heightPixels;

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (porWidth * 94 / 100.0F);
        params.height = (int) (porHeight * 36 / 100.0F);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Shows a date picker for the birthday. Only confirm replaces the birthday field and its view.
     */
    private void showBirthdayDialog() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout contentLayout = new LinearLayout(activity);
        View contentView = inflater.inflate(R.layout.dialog_date_picker, contentLayout);

        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.birthday));

        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_picker);
        // 限制生日不能超过当前时间
        datePicker.setMaxDate(System.currentTimeMillis());

        // 隐藏日期选择器上的日历视图
        datePicker.setCalendarViewShown(false);

        // The length check guards the fixed-position substrings below. The default date is 15 June
        // 1990, because DatePicker months start at 0, so 5 means June.
        if (TextUtils.isEmpty(birthday) || birthday.length() < 10) {
            datePicker.updateDate(1990, 5, 15);
        } else {
            // Expects year, month and day at fixed offsets; for example, "1990-06-15" gives 1990,
            // 6 - 1 = 5 and 15. The separator characters are skipped rather than checked, and
            // non-digit text in these places makes parseInt throw.
            datePicker.updateDate(Integer.parseInt(birthday.substring(0, 4)),
                    Integer.parseInt(birthday.substring(5, 7)) - 1,
                    Integer.parseInt(birthday.substring(8, 10)));
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break;
                    case R.id.tv_confirm:
                        int year = datePicker.getYear();
                        // Converts back from the zero-based month of DatePicker, so June is passed
                        // to DateUtil.formatDate as 6.
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        birthday = DateUtil.formatDate(year, month, day);
                        birthdayView.setText(birthday);
                        break;
                    default:
                        return;
                }
                dialog.dismiss();
            }
        };
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(onClickListener);
        confirmView.setOnClickListener(onClickListener);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int porWidth = metrics.widthPixels;
        int porHeight = metrics.heightPixels;

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (porWidth * 94 / 100.0F);
        params.height = (int) (porHeight * 36 / 100.0F);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Lets the user pick height or weight as an integer part plus a single decimal digit, with two
     * NumberPickers. The type decides the range, the unit, the starting value and which field a
     * confirm writes to.
     */
    private void showNumberPickerDialog(final DialogType type) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout contentLayout = new LinearLayout(activity);
        View contentView = inflater.inflate(R.layout.dialog_number_picker_two, contentLayout);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        TextView unitView = (TextView) contentView.findViewById(R.id.tv_unit);
        final NumberPicker intPicker = (NumberPicker) contentView.findViewById(R.id.num_picker_int);
        final NumberPicker decimalPicker = (NumberPicker) contentView.findViewById(R.id.num_picker_decimal);

        intPicker.setDescendantFocusability(393216);// FOCUS_BLOCK_DESCENDANTS，禁止输入框获取焦点编辑
        decimalPicker.setDescendantFocusability(393216);

        // The decimal picker covers one digit from 0 to 9 and starts at 5 unless a stored value
        // overrides it below.
        decimalPicker.setMaxValue(9);
        decimalPicker.setMinValue(0);
        decimalPicker.setValue(5);
        switch (type) {
            case HEIGHT:
                titleView.setText(getString(R.string.height));
                unitView.setText(getString(R.string.cm));
                intPicker.setMaxValue(250);
                intPicker.setMinValue(30);
                // An empty height starts at 170 for sex "1" and at 160 otherwise. The same
                // sex-based defaults apply when a whole-number value falls outside the picker
                // range.
                if (TextUtils.isEmpty(height)) {
                    if (sex.equals("1")) {
                        intPicker.setValue(170);
                    } else {
                        intPicker.setValue(160);
                    }
                } else {
                    // Values from refreshTitle always carry one decimal, so they take the two-part
                    // branch; for example, "175.5" sets 175 and 5. Both parts go through parseInt,
                    // which throws on non-numeric text.
                    String[] numberStrings = height.split("\\.");
                    if (numberStrings.length == 2) {
                        intPicker.setValue(Integer.parseInt(numberStrings[0]));
                        decimalPicker.setValue(Integer.parseInt(numberStrings[1]));
                    } else {
                        int number = Integer.parseInt(height);
                        // These bounds match the picker range of 30 to 250 cm, so only values the
                        // picker can show are applied.
                        if (number > 29 && number < 251) {
                            intPicker.setValue(number);
                        } else {
                            if (sex.equals("1")) {
                                intPicker.setValue(170);
                            } else {
                                intPicker.setValue(160);
                            }
                        }
                    }

                }
                break;
            case WEIGHT:
                titleView.setText(getString(R.string.weight));
                unitView.setText(getString(R.string.kg));
                intPicker.setMaxValue(150);
                intPicker.setMinValue(1);
                if (TextUtils.isEmpty(weight)) {
                    if (sex.equals("1")) {
                        intPicker.setValue(60);
                    } else {
                        intPicker.setValue(50);
                    }
                } else {
                    String[] numberStrings = weight.split("\\.");
                    if (numberStrings.length == 2) {
                        intPicker.setValue(Integer.parseInt(numberStrings[0]));
                        decimalPicker.setValue(Integer.parseInt(numberStrings[1]));
                    } else {
                        int number = Integer.parseInt(weight);
                        // These bounds match the weight picker range of 1 to 150 kg; anything else
                        // falls back to 60 for sex "1" and 50 otherwise.
                        if (number > 0 && number < 151) {
                            intPicker.setValue(number);
                        } else {
                            if (sex.equals("1")) {
                                intPicker.setValue(60);
                            } else {
                                intPicker.setValue(50);
                            }
                        }
                    }

                }
                break;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break;
                    case R.id.tv_confirm:
                        switch (type) {
                            case HEIGHT:
                                // Combines both pickers into one float; for example, 172 and 3
                                // give 172 + 0.3 = 172.3f, stored as the string "172.3".
                                float f = intPicker.getValue() + decimalPicker.getValue() * 1f / 10;
                                height = String.valueOf(f);
                                heightView.setText(height);
                                break;
                            case WEIGHT:
                                float f2 = intPicker.getValue() + decimalPicker.getValue() * 1f / 10;
                                weight = String.valueOf(f2);
                                weightView.setText(weight);
                                break;
                        }
                        break;
                    default:
                        return;
                }
                dialog.dismiss();
            }
        };
        TextView cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(onClickListener);
        confirmView.setOnClickListener(onClickListener);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int porWidth = metrics.widthPixels;
        int porHeight = metrics.heightPixels;

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (porWidth * 94 / 100.0F);
        params.height = (int) (porHeight * 36 / 100.0F);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Builds a wrap-content progress popup showing msg. It is stored in dialog so the message
     * handlers can dismiss it.
     */
    private void showProgressDialog(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout contentLayout = new LinearLayout(activity);
        View contentView = inflater.inflate(R.layout.dialog_progress, contentLayout);

        TextView textView = (TextView) contentView.findViewById(R.id.tv_content);
        textView.setText(msg);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        // Touches outside the popup cannot close it, so it stays up until a response or error
        // handler dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @SuppressWarnings("all")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == HEAD_IMAGE_REQUEST_CODE || requestCode == HEAD_IMAGE_REQUEST_CODE2) {
            Uri uri;
            // The camera returns no Uri of its own, so the Uri and the existence check both rely
            // on the restored photoUri and photoPath.
            if (requestCode == 0) {
                uri = photoUri;
                // 判断照片文件是否存在
                File file = new File(photoPath);
                // If the camera wrote nothing to photoPath, the file is missing and the flow stops
                // here with a toast, before any crop is attempted.
                if (!file.exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    Log.w("PersonInfo", "The file is not exists!");
                    return;
                }
            } else {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                // The picked content Uri is passed on as is; a null Uri is only logged and still
                // goes to the crop intent.
                uri = data.getData();
                Log.i("PersonInfo", "The uri from pick is " + (uri == null ? "null" : uri.toString()));
            }

            // Asks a system crop activity for a square 200 x 200 px result. The catch below
            // handles devices that have no activity for this action.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 宽高比例，1：1表示宽高相等
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);// 宽高实际像素
            intent.putExtra("outputY", 200);
            // return-data makes the crop activity return the cropped bitmap in the extras under
            // "data", which the crop branch below reads.
            intent.putExtra("return-data", true);
            try {
                startActivityForResult(intent, HEAD_IMAGE_REQUEST_CODE3);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        } else if (requestCode == HEAD_IMAGE_REQUEST_CODE3) {
            // A null result, for example from a cancelled crop, is only logged, but the temporary
            // file is still deleted below.
            if (data == null) {
                Log.w("Personal", "Data is null when crop image");
            } else {
                // Shown once the extras are present and closed by the response to request 6.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    showProgressDialog(getString(R.string.uploading_head_img));
                    Bitmap bitmap = extras.getParcelable("data");// 在这得到的bitmap已经是经过裁剪的小图
                    /* 上传头像到服务器 */
                    String bmpStr;
                    try {
                        // The bitmap is sent as Base64 and then URL-encoded. UTF-8 is supported on
                        // every Java platform, so the empty-string fallback is not expected to
                        // run.
                        bmpStr = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        bmpStr = "";
                    }
                    List<Object> params = new ArrayList<>(1);
                    params.add(bmpStr);
                    // The progress dialog opened just above is closed by the request 6 handlers in
                    // onMessageReceived or onErrorMessage.
                    requestRefresh(6, params);
                }
            }

            // 删除临时照片文件
            if (tempPhotoPending && photoPath != null) {
                // Runs after every crop result, with or without data, because the crop has already
                // read the file through photoUri. Clearing the flag keeps a later gallery crop
                // from deleting it again.
                Log.i("Personal", "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                tempPhotoPending = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head:
            case R.id.tv_revise_head:
                showPhotoChooseDialog();// 设置头像的按钮的监听事件
                break;
            // 昵称
            case R.id.ly_nickname:
                showInputDialog(true);
                break;
            case R.id.ly_autograph:
                showInputDialog(false);
                break;
            // 性别
            case R.id.ly_sex:
                showSexDialog();
                break;
            // 出生年月
            case R.id.ly_birthday:
                showBirthdayDialog();
                break;
            // 身高
            case R.id.ly_height:
                showNumberPickerDialog(DialogType.HEIGHT);
                break;
            // 体重
            case R.id.ly_weight:
                showNumberPickerDialog(DialogType.WEIGHT);
                break;
            case R.id.tv_one:
                dialog.dismiss();
                // 6.0系统开始权限需要动态申请
                int isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                if (isGranted == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                    return;
                }
                // 是否需要向用户解释申请权限的原因
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
                // The rationale result is only logged; both branches send the same permission
                // request.
                if (shouldShow) {
                    Log.i("PersonInfo", "This need some explain");
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                }
                break;
            case R.id.tv_two:
                dialog.dismiss();
                // 打开相册
                tempPhotoPending = false;
                Intent intent3 = new Intent(Intent.ACTION_PICK);
                intent3.setType("image/*");
                intent3.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent3, HEAD_IMAGE_REQUEST_CODE2);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }

    /**
     * Chooses which field, range and defaults showNumberPickerDialog uses.
     */
    private enum DialogType {
        WEIGHT, HEIGHT
    }

}
