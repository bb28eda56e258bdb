/*
 * Edits an existing club course through a form that refreshTitle fills from the ClubCourseInfo
 * argument and from the coach, introduction and image-path arguments. The title bar's complete
 * action checks the fields and sends them through requestRefresh under code 171. The start time,
 * end time and person count come from dialogs built in this class, and the cover image comes from
 * the camera or album, then a crop activity, then a Base64 upload under code 190.
 * onMessageReceived handles both responses and stores the uploaded cover path in coverUrl, which
 * the next submit sends. Every dialog is kept in the single dialog field, so each dismiss acts on
 * the dialog shown last.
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
import android.view.ViewGroup;
import android.view.Window;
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
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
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

public class ChangeCurriclumFragment extends BaseFragment implements View.OnClickListener {
    private EditText nameEdit;
    private ImageView addImage;
    private LinearLayout startTimeLayout;
    private TextView startTime;
    private LinearLayout endTimeLayout;
    private TextView endTime;
    private LinearLayout personNumberLayout;
    private TextView personNumber;
    private LinearLayout introduceLayout;
    private TextView coachName;
    private LinearLayout coachLayout;
    private TextView introduceText;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    /**
     * Coach chosen on the coach page; while null, submit sends the course's existing trainer id
     * instead.
     */
    private ClubMember member;
    /**
     * Course summary sent on submit and required to be non-empty; it starts as the course summary
     * and is replaced by a non-empty curriclum_introduce argument.
     */
    private String introduction;
    /**
     * Relative image paths from the paths argument, joined with commas on submit; stays null when
     * that argument is missing or empty.
     */
    private ArrayList<String> imagePaths;
    /**
     * The one dialog currently on screen; each show method overwrites it, so later dismiss calls
     * reach only the newest dialog.
     */
    private Dialog dialog;
    /**
     * Snapshots of the time texts, whose date and time parts sit at fixed character positions that
     * showDateTimePicker parses by substring.
     */
    private String startTimeText;
    private String endTimeText;
    /**
     * End minus start in milliseconds, computed on confirm; zero or less clears the end time.
     */
    private long durationMillis;
    private String personNumberText;
    private ClubCourseInfo courseInfo;
    private Uri photoUri; // 相机拍照成功后获得的Uri
    private String photoPath; // 相机拍照成功后获得的文件路径
    private boolean photoPending; // 正在等待相机拍照成功的回调
    private final int cameraRequestCode = 0; // 请求代码，用于标识相关Activity发回的Activity Result
    private final int albumRequestCode = 1; // 请求代码，用于标识相关Activity发回的Activity Result
    /**
     * Server path of the cover uploaded in this session, set by the 190 response; sent as an empty
     * string if no cover was uploaded.
     */
    private String coverUrl = "";
    /**
     * 1 for the start time and 2 for the end time, set by onClick just before showDateTimePicker;
     * it picks the dialog title, the initial picker values and the TextView that confirm writes.
     */
    private int timeTarget = 0;

    @Override
    protected int getBackgroundColor() {
        return 0xFFFAFAFA;
    }

    @Override
    public String getTitle() {
        return getString(R.string.revise_curriculum);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_release_curriclum;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shown values before leaving the page.
                resetForm();
                activity.goBack();
            }
        });
        setRightAction(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first missing field is reported; the coach and the images are optional
                // and never block submission.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showToast(getString(R.string.please_input_curriculum_name));
                } else if (TextUtils.isEmpty(personNumber.getText().toString())) {
                    showToast(getString(R.string.please_input_curriculum_num));
                } else if (TextUtils.isEmpty(introduction)) {
                    showToast(getString(R.string.please_input_curriculum_introduction));
                } else if (TextUtils.isEmpty(startTime.getText().toString())) {
                    showToast(getString(R.string.please_input_curriculum_start_time));
                } else if (TextUtils.isEmpty(endTime.getText().toString())) {
                    showToast(getString(R.string.please_input_curriculum_end_time));
                } else {
                    // The list is positional, so its order must match the request for code 171;
                    // inserting or moving an entry shifts every later value.
                    List<Object> params = new ArrayList<>();
                    params.add(courseInfo.getCourseId());
                    params.add(courseInfo.getClubId());
                    params.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    // A coach picked on the coach page wins over the trainer stored on the course.
                    params.add(member != null ? member.getUserId() : courseInfo.getTrainerUserId());
                    params.add(nameEdit.getText().toString());
                    params.add(coverUrl);
                    // For example, paths a and b become "a,b"; with no paths an empty string is
                    // sent.
                    String images = imagePaths != null && imagePaths.size() > 0 ?
                            DateUtil2.joinWithComma(imagePaths) : "";
                    params.add(images);
                    params.add(introduction);
                    params.add(personNumber.getText().toString());
                    // The texts hold only hours and minutes, so ":00" adds the seconds, turning
                    // "HH:MM" into "HH:MM:00".
                    params.add(startTime.getText().toString() + ":00");
                    params.add(endTime.getText().toString() + ":00");
                    params.add("");
                    params.add("3");
                    // The response comes back to onMessageReceived under the same code 171.
                    requestRefresh(171, params);
                }
            }
        });
        nameEdit = (EditText) findView(R.id.ed_curric_name);
        addImage = (ImageView) findView(R.id.img_add);
        addImage.setOnClickListener(this);
        startTime = (TextView) findView(R.id.tv_curric_start_time);
        startTimeLayout = (LinearLayout) findView(R.id.ll_curric_start_time);
        startTimeLayout.setOnClickListener(this);
        endTime = (TextView) findView(R.id.tv_curric_end_time);
        endTimeLayout = (LinearLayout) findView(R.id.ll_curric_end_time);
        endTimeLayout.setOnClickListener(this);
        personNumber = (TextView) findView(R.id.tv_curric_person_number);
        personNumberLayout = (LinearLayout) findView(R.id.ll_curric_person_number);
        personNumberLayout.setOnClickListener(this);
        introduceLayout = (LinearLayout) findView(R.id.ll_curric_introduce);
        introduceLayout.setOnClickListener(this);
        coachName = (TextView) findView(R.id.tv_curric_choose_coach);
        coachLayout = (LinearLayout) findView(R.id.ll_curric_choose_coach);
        coachLayout.setOnClickListener(this);
        introduceText = (TextView) findView(R.id.tv_curriclum_introduce);
        firstImage = (ImageView) findView(R.id.imageView1);
        secondImage = (ImageView) findView(R.id.imageView2);
        thirdImage = (ImageView) findView(R.id.imageView3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the form and returns true to mark the event consumed; unlike the
        // title back icon it does not call goBack. Other keys return false and stay unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetForm();
            return true;
        }
        return false;
    }

    @Override
    public void refreshTitle() {
        // The arguments are read on every call, so coach, introduction and path values placed in
        // them overwrite the course values loaded first.
        courseInfo = getArgs().getParcelable("clubCourseInfo");
        if (courseInfo != null) {
            if (!TextUtils.isEmpty(courseInfo.getCourseLogo())) {
                // The logo is a server-relative path, so it is appended to the image host base
                // address.
                activity.loadImage("http://www.cycling-app.example/vrbicycle" + courseInfo.getCourseLogo(), addImage);
            }
            nameEdit.setText(courseInfo.getCourseName());
            // Formatted to the minute so the text has the layout that the time picker later
            // parses.
            startTime.setText(DateUtil2.formatDateTimeMinutes(courseInfo.getCourseStartDate().getTimeMillis()));
            endTime.setText(DateUtil2.formatDateTimeMinutes(courseInfo.getCourseEndDate().getTimeMillis()));
            coachName.setText(courseInfo.getTrainerName());
            personNumber.setText(courseInfo.getCourseNummber() + "");
            introduceText.setText(courseInfo.getCourseSummary());
            introduction = courseInfo.getCourseSummary();
            // The stored images are one comma-separated string. Splitting "a,b" gives two entries,
            // and an empty string still gives one empty entry, so the length is at least 1.
            String[] imageStrings = courseInfo.getCourseShowImage().split(",");
            if (imageStrings.length > 0) {
                // The cases fall through, so three entries fill all three views in reverse: entry
                // 2 goes to firstImage, entry 1 to secondImage and entry 0 to thirdImage. Math.min
                // keeps any entries beyond the third out.
                switch (Math.min(imageStrings.length, 3)) {
                    case 3:
                        activity.loadImage("http://www.cycling-app.example/vrbicycle" + imageStrings[2], firstImage);
                    case 2:
                        activity.loadImage("http://www.cycling-app.example/vrbicycle" + imageStrings[1], secondImage);
                    case 1:
                        activity.loadImage("http://www.cycling-app.example/vrbicycle" + imageStrings[0], thirdImage);
                        break;
                    default:
                        break;
                }
            }
        }
        if (getArgs().getParcelable("clubMember") != null) {
            member = getArgs().getParcelable("clubMember");
            // The chosen coach's name replaces the trainer name shown from the course.
            coachName.setText(member.getUserName());
        }
        // The intro page's argument replaces the course summary taken above.
        if (!TextUtils.isEmpty(getArgs().getString("curriclum_introduce"))) {
            introduction = getArgs().getString("curriclum_introduce");
        }
        // Paths from the arguments replace the images shown from the course, using the same
        // reversed fall-through. Only lists of one to three paths load anything here.
        if (getArgs().getStringArrayList("paths") != null && getArgs().getStringArrayList("paths").size() > 0) {
            imagePaths = getArgs().getStringArrayList("paths");
            if (imagePaths.size() > 0) {
                switch (imagePaths.size()) {
                    case 3:
                        activity.loadImage("http://www.cycling-app.example/vrbicycle" + imagePaths.get(2), firstImage);
                    case 2:
                        activity.loadImage("http://www.cycling-app.example/vrbicycle" + imagePaths.get(1), secondImage);
                    case 1:
                        activity.loadImage("http://www.cycling-app.example/vrbicycle" + imagePaths.get(0), thirdImage);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Responses are told apart by the code given to requestRefresh: 171 is the course submit
        // and 190 the cover upload.
        switch (msg.what) {
            case 171:
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    // Any non-null response shows the server message and leaves the page; a null
                    // response leaves the form open with no feedback.
                    showToast((String) response.getMsg());
                    activity.goBack();
                }
                break;
            case 190:
                response = (BaseResponse) msg.obj;
                if (response != null) {
                    // For code 190 the message field carries the uploaded image path, which is
                    // kept for submit and shown in the add-image view.
                    coverUrl = (String) response.getMsg();
                    activity.loadImage("http://www.cycling-app.example/vrbicycle" + coverUrl, addImage);
                }
                // Here dialog is the progress dialog opened before the upload, and it is closed
                // whether or not a response arrived.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Clears only the views; courseInfo, member, introduction, imagePaths and coverUrl keep their
     * values.
     */
    private void resetForm() {
        // Puts back the add-image placeholder in place of a loaded logo or cover.
        addImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tianjiatupian));
        nameEdit.setText("");
        startTime.setText("");
        endTime.setText("");
        coachName.setText("");
        personNumber.setText("");
        introduceText.setText("");
        firstImage.setImageDrawable(null);
        secondImage.setImageDrawable(null);
        thirdImage.setImageDrawable(null);
    }

    /**
     * 开始拍照
     */
    private void takePhoto() {
        photoPending = true; // 拍照需要等待结果回调
        // 以系统时间来命名图片文件
        String filename = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA).format(Calendar.getInstance().getTime());
        // 拼出保存图片文件的全路径
        photoPath = FileUtil.getSavePath(activity) +
                filename + ".jpg";
        // 获取ContentProvider方式的保存地址
        photoUri = FileProvider.getUriForFile(activity,
                "com.quasanor.VRSport.fileProvider", new File(photoPath));
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 发起的是拍照的动作
        // 临时赋予读取Uri内容的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 指定拍照成功后的文件保存地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The camera writes the picture to photoPath rather than returning it, so onActivityResult
        // checks that file, not the intent data.
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * Both choices send clicks to this fragment's onClick as tv_one and tv_two, which dismiss the
     * dialog through the shared field.
     */
    private void showPhotoChoiceDialog() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = new LinearLayout(activity);
        // With a non-null root, inflate attaches the layout to the new LinearLayout and returns
        // that wrapper, which becomes the dialog content.
        View view = inflater.inflate(R.layout.dialog_two_choose_one, linearLayout);
        TextView title = view.findViewById(R.id.tv_title);
        TextView choiceOne = view.findViewById(R.id.tv_one);
        TextView choiceTwo = view.findViewById(R.id.tv_two);
        title.setText(getString(R.string.choose_obtain_mode));
        choiceOne.setText(getString(R.string.take_photo));
        choiceTwo.setText(getString(R.string.choose_form_photo_album));
        choiceOne.setOnClickListener(this);
        choiceTwo.setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The dialog takes 80 percent of the screen width; for example, 1080 pixels gives 864.
        params.width = dm.widthPixels * 8 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the changed gravity and size to the dialog window.
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works in stages: camera or album results start a crop, and the crop result under code 2
        // starts the upload. Success is judged by the photo file existing for the camera and by
        // data being present for the album.
        if (requestCode == cameraRequestCode || requestCode == albumRequestCode) {
            // 得到的Uri
            Uri uri;
            if (requestCode == cameraRequestCode) {
                uri = photoUri;
                // 检查照片是否拍摄成功
                File photo = photoPath == null ? null : new File(photoPath);
                // The camera creates the file only when a photo is actually taken, so a missing
                // file means there is nothing to crop.
                if (photo == null || !photo.exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    return;
                }
            } else {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                // The album returns the chosen image as a content Uri in the data intent.
                uri = data.getData();
            }

            // 发起剪切
            Intent intent = new Intent("com.android.camera.action.CROP");
            // 临时赋予读取Uri内容的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Asks for a 2:1 crop scaled to 360 by 180. With return-data set, the cropped bitmap
            // comes back in the result extras under "data" instead of as a file.
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // 设置宽高比例
            intent.putExtra("aspectX", 2);
            intent.putExtra("aspectY", 1);
            // 设置裁剪图片宽高
            intent.putExtra("outputX", 360);
            intent.putExtra("outputY", 180);
            intent.putExtra("return-data", true);
            try {
                // If no activity handles the crop action, a toast is shown and nothing is
                // uploaded; the camera file is then kept, because deletion only happens in the
                // crop-result branch.
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        } else if (requestCode == 2) {
            if (data == null) {
                Log.w("Personal", "Data is null when crop image");
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Shows the progress dialog before the request; the 190 handler in
                    // onMessageReceived closes it.
                    showProgressDialog(getString(R.string.uploading_picture));
                    Bitmap bitmap = bundle.getParcelable("data");
                    String base64;
                    try {
                        // The Base64 text is URL-encoded so that "+", "/" and "=" survive the
                        // request. UTF-8 is a charset the platform must support, so the catch
                        // branch only guards the checked exception.
                        base64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        base64 = "";
                    }
                    // Upload arguments are, in order: the encoded image, the club id and the
                    // current user id.
                    List<Object> list = new ArrayList<>();
                    list.add(base64);
                    list.add(courseInfo.getClubId());
                    list.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    requestRefresh(190, list);
                }
            }

            // 检查拍照是否成功，检测删除本地拍照的文件
            if (photoPending && photoPath != null) {
                // 删除本地拍照的文件
                Log.i("Personal", "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                // 拍照结束
                photoPending = false;
            }
        }
    }

    /**
     * Presets the pickers from the current texts, reading fixed substrings for year, month, day,
     * hour and minute. For a text shaped "YYYY-MM-DD HH:MM", substring(5,7) is the month, and 1 is
     * taken off because DatePicker counts months from 0.
     */
    private void showDateTimePicker() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = new LinearLayout(activity);
        View view = inflater.inflate(R.layout.dialog_time_picker, linearLayout);
        TextView title = view.findViewById(R.id.tv_title);
        if (timeTarget == 1) {
            title.setText(getString(R.string.start_time));
        } else if (timeTarget == 2) {
            title.setText(getString(R.string.end_time));
        }
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        datePicker.setCalendarViewShown(false);
        // Only the date part of the current time is used, so with an empty start time the time
        // picker keeps its own initial value.
        String dateTime = DateUtil2.currentDateTime();
        startTimeText = startTime.getText().toString();
        endTimeText = endTime.getText().toString();
        if (TextUtils.isEmpty(startTimeText)) {
            datePicker.updateDate(Integer.parseInt(dateTime.substring(0, 4)),
                    Integer.parseInt(dateTime.substring(5, 7)) - 1,
                    Integer.parseInt(dateTime.substring(8, 10)));
        } else {
            int year = Integer.parseInt(startTimeText.substring(0, 4));
            int month = Integer.parseInt(startTimeText.substring(5, 7)) - 1;
            int day = Integer.parseInt(startTimeText.substring(8, 10));
            int hour = Integer.parseInt(startTimeText.substring(11, 13));
            int minute = Integer.parseInt(startTimeText.substring(14, 16));
            datePicker.updateDate(year, month, day);
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        // For the end-time picker this runs after the start-time block, so a set end time
        // overrides the start values; otherwise only the date resets to today and the hour and
        // minute from the start time remain.
        if (timeTarget == 2 && !TextUtils.isEmpty(endTimeText) && endTimeText.length() >= 16) {
            int year = Integer.parseInt(endTimeText.substring(0, 4));
            int month = Integer.parseInt(endTimeText.substring(5, 7)) - 1;
            int day = Integer.parseInt(endTimeText.substring(8, 10));
            int hour = Integer.parseInt(endTimeText.substring(11, 13));
            int minute = Integer.parseInt(endTimeText.substring(14, 16));
            datePicker.updateDate(year, month, day);
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else if (timeTarget == 2) {
            datePicker.updateDate(Integer.parseInt(dateTime.substring(0, 4)),
                    Integer.parseInt(dateTime.substring(5, 7)) - 1,
                    Integer.parseInt(dateTime.substring(8, 10)));
        }

        // Shared by both buttons; confirm falls through into the cancel case, so both buttons
        // dismiss the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        int year = datePicker.getYear();
                        // DatePicker months count from 0, so adding 1 gives the 1 to 12 value that
                        // is written into the text.
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        int hour = timePicker.getHour();
                        int minute = timePicker.getMinute();
                        if (timeTarget == 1) {
                            // padZero keeps two digits, so 9 becomes "09" and the text keeps the
                            // fixed positions that the presetting parses.
                            startTime.setText(DateUtil.formatDate(year, month, day) + " " +
                                    DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
                        } else if (timeTarget == 2) {
                            endTime.setText(DateUtil.formatDate(year, month, day) + " " +
                                    DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
                        }
                        // 用刚选定的时间校验先后顺序
                        startTimeText = startTime.getText().toString();
                        endTimeText = endTime.getText().toString();
                        // Compares only when both times are set. For example, a start of 10:00 and
                        // an end of 09:30 on the same day give a negative duration, so the end
                        // time is cleared even when the start time was the one just edited.
                        if (!TextUtils.isEmpty(startTimeText) && !TextUtils.isEmpty(endTimeText)) {
                            long time1 = DateUtil2.parseDateToMillis(endTimeText);
                            long time2 = DateUtil2.parseDateToMillis(startTimeText);
                            durationMillis = time1 - time2;
                            if (durationMillis <= 0) {
                                showToast(getString(R.string.end_time_can_not_before_start_time));
                                endTime.setText("");
                            }
                        }
                    case R.id.tv_cancel:
                        // Reached from both buttons; dialog still refers to this picker unless
                        // another dialog has replaced the field since.
                        dialog.dismiss();
                        break;
                }
            }
        };
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // 94 percent of the width and 60 percent of the height; for example, a 1080 by 1920 screen
        // gives 1015 by 1152.
        params.width = (int) (dm.widthPixels * 94 / 100.0f);
        params.height = (int) (dm.heightPixels * 60 / 100.0f);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showPersonNumberPicker() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = new LinearLayout(activity);
        View view = inflater.inflate(R.layout.dialog_number_person, linearLayout);
        final NumberPicker numberPicker = view.findViewById(R.id.num_picker_int);
        // Blocking focus on the inner text field means the count can only be changed by scrolling,
        // not typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMaxValue(150);
        numberPicker.setMinValue(20);
        personNumberText = personNumber.getText().toString();
        // An empty count starts the picker at 60; any other value is parsed from the shown text.
        numberPicker.setValue(TextUtils.isEmpty(personNumberText) ? 60 :
                Integer.parseInt(personNumberText));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_confirm:
                        // Confirm stores and shows the value, then falls through into the cancel
                        // case to dismiss.
                        personNumberText = String.valueOf(numberPicker.getValue());
                        personNumber.setText(personNumberText);
                    case R.id.tv_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = (int) (dm.widthPixels * 94 / 100.0f);
        // Same 94 percent width as the time picker, but 36 percent of the height.
        params.height = (int) (dm.heightPixels * 36 / 100.0f);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.img_add:
                showPhotoChoiceDialog();
                break;
            case R.id.tv_one:
                dialog.dismiss();
                // Without the camera permission the permission is requested instead of taking a
                // photo.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto(); // 执行拍照
                } else {
                    // The request goes through the activity, so the answer goes to the activity's
                    // permission callback rather than to this fragment.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 300);
                }
                break;
            case R.id.tv_two:
                dialog.dismiss();
                // Clears any pending camera shot so that the crop result for an album pick deletes
                // no earlier camera file.
                photoPending = false;
                Intent albumIntent = new Intent(Intent.ACTION_PICK);
                albumIntent.setType("image/*");
                // setAction replaces ACTION_PICK, so the intent sent is GET_CONTENT for any image
                // type.
                albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(albumIntent, albumRequestCode);
                break;
            case R.id.ll_curric_start_time:
                timeTarget = 1;
                showDateTimePicker();
                break;
            case R.id.ll_curric_end_time:
                timeTarget = 2;
                showDateTimePicker();
                break;
            case R.id.ll_curric_person_number:
                showPersonNumberPicker();
                break;
            case R.id.ll_curric_introduce:
                bundle = new Bundle();
                // The introduction page receives the course; refreshTitle later reads the
                // introduction from the curriclum_introduce argument.
                bundle.putParcelable("clubCourseInfo", courseInfo);
                activity.startFragmentWithArgs(AddClubCurriclumFragment1.class, bundle);
                break;
            case R.id.ll_curric_choose_coach:
                bundle = new Bundle();
                bundle.putParcelable("clubCourseInfo", courseInfo);
                // The coach page receives the course; refreshTitle later reads the chosen coach
                // from the clubMember argument.
                activity.startFragmentWithArgs(ClubCoachFragment1.class, bundle);
                break;
        }
    }

    /**
     * Builds a wrap-content progress dialog that an outside touch cannot close; it is stored in
     * dialog so the 190 handler can dismiss it.
     */
    private void showProgressDialog(String content) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout linearLayout = new LinearLayout(activity);
        View view = inflater.inflate(R.layout.dialog_progress, linearLayout);
        TextView textview = view.findViewById(R.id.tv_content);
        textview.setText(content);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
