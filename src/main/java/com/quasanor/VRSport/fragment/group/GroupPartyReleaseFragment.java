/*
 * Builds the form for publishing a new group party or editing an existing one, then sends it to
 * the server. refreshTitle reads the "from" argument to pick the mode. It fills the fields from a
 * GroupParty in edit mode or clears them for a new party. When the introduction and address
 * screens return, it only merges their results. The logo goes from camera or album through a
 * system crop activity, is uploaded as Base64 under code 358, and its server path is kept in
 * logoPath. The release action validates the fields and posts a fixed 15-slot list under code 367.
 * One shared dialog field holds whichever dialog is open.
 */
package com.quasanor.VRSport.fragment.group;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.httpbean.group.GroupParty;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Work is split across screens: GroupAddressChooseFragment and GroupPartyIntroduceAddFragment hand
 * results back through refreshTitle, and the camera, album and crop apps answer through
 * onActivityResult.
 */
public class GroupPartyReleaseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes 0 and 1 tell the camera and album results apart in onActivityResult; the crop
     * activity uses the literal code 2, so none of these may collide.
     */
    private final int REQUEST_CAMERA = 0;
    private final int REQUEST_ALBUM = 1;
    private final int REQUEST_CAMERA_PERMISSION = 300;
    private final String TAG = "GroupCreate1Fragment";
    private SharedPreferences preferences;
    /**
     * At most three labels; toggleTypeSelection enforces the limit, and in edit mode the list is
     * replaced by the party's own label list.
     */
    private List<String> labels = new ArrayList<>(3);
    /**
     * Introduction image paths, replaced by the list from the introduce screen or from the party
     * being edited, and sent comma-joined in slot 12 of the release request.
     */
    private ArrayList<String> imgPaths = new ArrayList<>(3);
    /**
     * Shared by the time picker, progress and image-source dialogs, so whichever was created last
     * is the one the 358 handlers dismiss.
     */
    private Dialog dialog;
    private String introduce;
    private String logoPath;
    private String photoPath; //照相后存储照片的路径
    private Uri photoUri;
    /**
     * Set by launchCamera and cleared when the album is chosen; after a crop it decides whether
     * the temporary camera file at photoPath gets deleted.
     */
    private boolean takingPhoto;
    private GroupInfo groupInfo;
    private GroupParty groupParty;
    private BaseApplication application;
    /**
     * Chosen in refreshTitle: "myParty" sets it, "partyList" clears it; any other "from" value
     * leaves the previous mode.
     */
    private boolean isEditMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Camera state is restored so that onActivityResult can still find photoPath and photoUri
        // if the fragment was recreated while the camera app was in front.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoUri = savedInstanceState.getParcelable("photoUri");
            takingPhoto = savedInstanceState.getBoolean("takingPhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoUri", photoUri);
        outState.putBoolean("takingPhoto", takingPhoto);
    }

    /**
     * 声明控件
     */
    private ImageView logoImage;
    private TextView startTimeView, endTimeView, locationView, partyTypeView;
    private EditText partyNameEdit;
    private TextView entertainView, sportView, outdoorView, commonwealView, studyView, otherView;
    /**
     * Times are kept as "yyyy-MM-dd HH:mm:ss" strings; the pickers parse them by fixed substring
     * offsets and the release request sends them as they are.
     */
    private String startTime, endTime, address, longitude, latitude;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_party_release;
    }

    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB light grey used as the page background.
        return 0xfffafafa;
    }

    @Override
    protected void initViews() {
        // Leaving through the title icon pops with wantRefresh false, the same bundle the back key
        // sends, so the previous screen does not reload.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "add");
                bundle.putBoolean("wantRefresh", false);
                activity.popFragment(bundle);
            }
        });
        // Checks run in a fixed order: logo, name, start time, end time, address, introduction.
        // Only the first missing one is reported, and nothing is sent until all pass.
        setRightAction(getString(R.string.release), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(logoPath)) {
                    showToast(getString(R.string.please_input_add_party_img));
                    return;
                }
                if (TextUtils.isEmpty(partyNameEdit.getText().toString())) {
                    showToast(getString(R.string.party_name_can_not_be_empty));
                    return;
                }
                if (TextUtils.isEmpty(startTime)) {
                    showToast(getString(R.string.please_choose_start_time));
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    showToast(getString(R.string.please_choose_end_time));
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    showToast(getString(R.string.party_address_can_not_be_empty));
                    return;
                }
                if (TextUtils.isEmpty(introduce)) {
                    showToast(getString(R.string.please_input_party_introduce));
                    return;
                }
                // Slots are positional; the comments on each add give the index, so the server
                // side depends on this exact order of 15 entries.
                List<Object> list = new ArrayList<>(15);
                // A new party sends an empty id, and the group id comes from groupInfo; edit mode
                // takes both from groupParty, so whichever object the mode needs must have been
                // set by refreshTitle.
                list.add(isEditMode ? groupParty.getPartyId() : ""); //0
                list.add(isEditMode ? groupParty.getGroupId() : groupInfo.getGroupId()); //1
                list.add(application.getCurrentUserId()); //2
                list.add(logoPath); //3
                list.add(partyNameEdit.getText().toString()); //4
                // For example, the labels from two selected types are sent as their texts joined
                // by "," with no trailing comma.
                list.add(joinWithSeparator(",", labels)); //5
                list.add(startTime); //6
                list.add(endTime); //7
                list.add(longitude); //8
                list.add(latitude); //9
                list.add(address); //10
                list.add(introduce); //11
                list.add(imgPaths.size() > 0 ? joinWithSeparator(",", imgPaths) : ""); //12
                list.add(application.getCurrentUserId()); //13
                // Edit mode sends "3" here and a new party sends "1"; slots 2 and 13 both carry
                // the current user id.
                list.add(isEditMode ? "3" : "1"); //14
                // The server reply comes back through onMessageReceived under the same code 367.
                requestRefresh(367, list);
            }
        });
        find();
        // preferences and application are only assigned after the click listeners are registered;
        // they are first read later, in refreshTitle and in the release click.
        preferences = getDefaultPrefs();
        application = (BaseApplication) getApp();
    }

    private void find() {
        logoImage = (ImageView) findView(R.id.img_party_logo);
        partyNameEdit = (EditText) findView(R.id.et_party_name);
        startTimeView = (TextView) findView(R.id.tv_start_time);
        endTimeView = (TextView) findView(R.id.tv_end_time);
        locationView = (TextView) findView(R.id.tv_location);
        partyTypeView = (TextView) findView(R.id.tv_party_type);
        entertainView = (TextView) findView(R.id.tv_type_entertain);
        sportView = (TextView) findView(R.id.tv_type_sport);
        outdoorView = (TextView) findView(R.id.tv_type_outdoor);
        commonwealView = (TextView) findView(R.id.tv_type_commonweal);
        studyView = (TextView) findView(R.id.tv_type_study);
        otherView = (TextView) findView(R.id.tv_type_other);
        logoImage.setOnClickListener(this);
        entertainView.setOnClickListener(this);
        sportView.setOnClickListener(this);
        outdoorView.setOnClickListener(this);
        commonwealView.setOnClickListener(this);
        studyView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        ConstraintLayout startTimeLayout, endTimeLayout, locationLayout, introduceLayout;
        startTimeLayout = (ConstraintLayout) findView(R.id.cl_start_time);
        endTimeLayout = (ConstraintLayout) findView(R.id.cl_end_time);
        locationLayout = (ConstraintLayout) findView(R.id.cl_location);
        introduceLayout = (ConstraintLayout) findView(R.id.cl_introduce);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        introduceLayout.setOnClickListener(this);
    }

    @Override
    public void onErrorMessage(Message msg) {
        // Only a failed logo upload needs cleanup, because it is the one request that opened the
        // progress dialog; a failed release leaves the form as it was.
        if (msg.what == 358) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) and pops with wantRefresh false; any other key returns false so
        // normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "add");
            bundle.putBoolean("wantRefresh", false);
            activity.popFragment(bundle);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.release_party);
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 358:
                // The upload reply's message is the stored image path, and it replaces any earlier
                // logo; the full URL for display is that path appended to a fixed server prefix.
                logoPath = (String) ((BaseResponse) msg.obj).getMsg();
                String url = "http://www.app-host.example/vrbicycle" + logoPath;
                activity.loadImage(url, logoImage);
                dialog.dismiss();
                break;
            case 367:
                // Sets a static flag in GroupDetailFragment before popping; the pop carries
                // wantRefresh true, unlike the back paths.
                GroupDetailFragment.forceGroupReload = true;
                showToast(getString(R.string.release_party_success));
                //发布成功跳转
                Bundle bundle = new Bundle();
                bundle.putString("from", "add");
                bundle.putBoolean("wantRefresh", true);
                activity.popFragment(bundle);
                break;
        }
    }

    @Override
    public void refreshTitle() {
        Bundle bundle = getArgs();
        // A missing "from" argument becomes "", which matches no case and falls through to the
        // full reset using the current isEditMode.
        String from = bundle.getString("from", "");
        switch (from) {
            case "partyList":
                isEditMode = false;
                groupInfo = bundle.getParcelable("groupInfo");
                break;
            // Returning from the introduce screen: an empty introduction keeps the old text, and a
            // non-null empty image list clears imgPaths. The early return skips the reset below so
            // the rest of the form survives.
            case "introduce": //来自简介
                String ins = bundle.getString("introduce", "");
                ArrayList<String> list = bundle.getStringArrayList("imgPathList");
                if (!ins.equals("")) {
                    introduce = ins;
                }
                if (list != null) {
                    if (list.size() > 0) {
                        imgPaths = list;
                    } else {
                        imgPaths.clear();
                    }
                }
                return;
            case "address": //来自地址
                String address = bundle.getString("groupLocation", "");
                // The address and its coordinates change only when a non-empty location came back;
                // the early return keeps every other field as entered.
                if (!address.equals("")) {
                    this.address = address;
                    locationView.setText(address);
                    longitude = bundle.getString("longitude");
                    latitude = bundle.getString("latitude");
                }
                return;
            case "myParty":
                isEditMode = true;
                groupParty = bundle.getParcelable("groupParty");
                break;
        }
        // All six type views are drawn unselected first, so in edit mode only the party's labels
        // end up highlighted.
        this.setTypeStyle(false, entertainView);
        this.setTypeStyle(false, sportView);
        this.setTypeStyle(false, outdoorView);
        this.setTypeStyle(false, commonwealView);
        this.setTypeStyle(false, studyView);
        this.setTypeStyle(false, otherView);
        if (isEditMode) { //编辑模式
            // Start and end millis are formatted into the same pattern showDateTimeDialog parses
            // by offset and DateUtil.isBefore compares.
            startTime = DateUtil.formatDate(groupParty.getPartyStartTime().getTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            endTime = DateUtil.formatDate(groupParty.getPartyEndTime().getTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            address = groupParty.getPartyLocation();
            logoPath = groupParty.getPartyLogo();
            introduce = groupParty.getPartyIntroduce();
            labels = groupParty.getLabelList();
            imgPaths = groupParty.getImgList();
            longitude = groupParty.getPartyLongitude();
            latitude = groupParty.getPartyLatitude();
            String url = "http://www.app-host.example/vrbicycle" + groupParty.getPartyLogo();
            activity.loadImage(url, logoImage);
            List<String> labels = groupParty.getLabelList();
            // Each label is matched by its text; a label that fits none of the six views is still
            // kept in labels but stays unhighlighted.
            for (String str : labels) {
                highlightTag(str);
            }
        } else { //新增模式
            startTime = "";
            endTime = "";
            address = "";
            logoPath = "";
            introduce = "";
            labels.clear();
            imgPaths.clear();
            // New parties default to the location coordinates stored in the default preferences,
            // or "" if none is stored; picking an address later replaces them.
            longitude = preferences.getString("longitude", ""); //读取定位经度
            latitude = preferences.getString("latitude", ""); //读取定位纬度
            logoImage.setImageResource(R.drawable.group_party_release_bg_add_img);
        }
        // Name and location are written to the views from groupParty or as "" here; start and end
        // times take the values set just above.
        partyNameEdit.setText(isEditMode ? groupParty.getPartyName() : "");
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        locationView.setText(isEditMode ? groupParty.getPartyLocation() : "");
        partyTypeView.setText(isEditMode ? joinWithSeparator("、", groupParty.getLabelList()) : "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and album results share the crop step; the result code is not checked, so each
        // branch checks for its own missing output instead.
        if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM) { //从相机或相册返回
            Uri uri;
            if (requestCode == REQUEST_CAMERA) { //从相机返回
                uri = photoUri;
                // The camera app was told to write to photoPath, so a missing file means no photo
                // was taken; the toast ends the flow before cropping.
                if (!new File(photoPath).exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    return;
                }
            } else { //从相册返回
                // With no returned Intent there is no content Uri to crop.
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                uri = data.getData();
            }
            //前往裁剪
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // The read grant lets the crop app open the FileProvider or content Uri that this app
            // holds.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            // 2:1 aspect with a 400x200 output; return-data true makes the crop app send the
            // bitmap back in the "data" extra rather than to a file.
            cropIntent.putExtra("aspectX", 2);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 400);
            cropIntent.putExtra("outputY", 200);
            cropIntent.putExtra("return-data", true);
            try {
                // Devices with no activity for this crop action throw ActivityNotFoundException,
                // which shows a toast.
                startActivityForResult(cropIntent, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        } else if (requestCode == 2) { //从裁剪完成返回
            if (null == data) { //返回数据异常
                Log.w(TAG, "Data is null when crop image");
            } else {
                // The progress dialog becomes the shared dialog and is dismissed only by the 358
                // success or error handler.
                showProgressDialog(getString(R.string.uploading_picture));
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = bundle.getParcelable("data");
                    // The cropped bitmap is sent as Base64, URL-encoded as UTF-8; the variable
                    // name aside, this is the image data, not a file name.
                    String fileName = ImageUtil.bitmapToBase64(photo);
                    try {
                        fileName = URLEncoder.encode(fileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        fileName = "";
                    }
                    List<Object> params = new ArrayList<>();
                    params.add(fileName);
                    // The group id goes with the image so the upload is tied to the same group as
                    // the party.
                    params.add(isEditMode ? groupParty.getGroupId() : groupInfo.getGroupId());
                    requestRefresh(358, params);
                }
            }
            // After a crop returns, the temporary full-size camera file is removed, and the flag
            // is cleared so a later album pick does not try to delete it again.
            if (takingPhoto && photoPath != null) {
                Log.i(TAG, "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                takingPhoto = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean isStart;
        switch (v.getId()) {
            case R.id.img_party_logo:
                showImageSourceDialog();
                break;
            case R.id.tv_type_entertain:
                toggleTypeSelection(entertainView);
                break;
            case R.id.tv_type_sport:
                toggleTypeSelection(sportView);
                break;
            case R.id.tv_type_outdoor:
                toggleTypeSelection(outdoorView);
                break;
            case R.id.tv_type_commonweal:
                toggleTypeSelection(commonwealView);
                break;
            case R.id.tv_type_study:
                toggleTypeSelection(studyView);
                break;
            case R.id.tv_type_other:
                toggleTypeSelection(otherView);
                break;
            case R.id.cl_start_time:
            case R.id.cl_end_time:
                // Both time rows share one handler; the clicked id picks which time the dialog
                // edits.
                isStart = v.getId() == R.id.cl_start_time;
                showDateTimeDialog(isStart);
                break;
            case R.id.cl_location:
                // The chosen address returns through refreshTitle with "from" set to "address".
                activity.startFragment(GroupAddressChooseFragment.class);
                break;
            case R.id.cl_introduce:
                Bundle bundle = new Bundle();
                bundle.putString("introduce", introduce);
                bundle.putString("groupId", isEditMode ? groupParty.getGroupId() : groupInfo.getGroupId());
                // The current text and image list are passed in so the introduce screen can edit
                // them; its results come back through the "introduce" case of refreshTitle.
                bundle.putStringArrayList("imgPathList", imgPaths);
                activity.startFragmentWithArgs(GroupPartyIntroduceAddFragment.class, bundle);
                break;
        }
    }

    /**
     * 显示一个dialog，用于显示时间选择器
     *
     * @param isStart true表示当前选中开始时间，false表示当前选中的是结束时间
     */
    private void showDateTimeDialog(final boolean isStart) {
        //存储当前view
        View view = getLayoutInflater().inflate(R.layout.dialog_time_picker, new LinearLayout(activity));
        //声明控件
        TextView titleView, cancelView, confirmView;
        final DatePicker datePicker;
        final TimePicker timePicker;
        //查找控件
        titleView = view.findViewById(R.id.tv_title);
        datePicker = view.findViewById(R.id.date_picker);
        timePicker = view.findViewById(R.id.time_picker);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);

        titleView.setText(getString(isStart ? R.string.start_time : R.string.end_time)); //设置标题文字
        timePicker.setIs24HourView(true); //设置为24小时制
        datePicker.setCalendarViewShown(false); //隐藏日历控件
        //更新日期和时间选择器
        String date = isStart ? startTime : endTime;
        // An existing time is parsed by fixed offsets of "yyyy-MM-dd HH:mm:ss": year 0–4, month
        // 5–7 (minus one for the zero-based picker), day 8–10, hour 11–13, minute 14–16. An empty
        // time leaves the pickers at their defaults.
        if (!TextUtils.isEmpty(date)) {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(5, 7)) - 1;
            int day = Integer.parseInt(date.substring(8, 10));
            int hour = Integer.parseInt(date.substring(11, 13));
            int minute = Integer.parseInt(date.substring(14, 16));
            datePicker.updateDate(year, month, day); //更新日期
            // setHour and setMinute exist from API 23, above LOLLIPOP_MR1; older devices use the
            // deprecated current-hour setters.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            } else {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        }

        //给取消，确定按钮加点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break; //什么都不做
                    case R.id.tv_confirm: //确定，将选择的日期时间赋给变量值
                        StringBuilder sb = new StringBuilder();
                        sb.append(datePicker.getYear()).append("-"); //year
                        // Zero padding keeps the fixed layout that the offset parsing expects:
                        // picker month 8 becomes "09", while month 9 becomes "10" with no pad.
                        if (datePicker.getMonth() < 9) { //Android sdk 自带中的month是从0开始的
                            sb.append(0);
                        }
                        //月份
                        sb.append(datePicker.getMonth() + 1).append("-"); //month
                        if (datePicker.getDayOfMonth() < 10) {
                            sb.append(0);
                        }
                        //天数
                        sb.append(datePicker.getDayOfMonth()).append(" "); //day
                        // Hour and minute are padded the same way, so hour 7 and minute 5 become
                        // "07:05"; seconds are always written as ":00".
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (timePicker.getHour() < 10) {
                                sb.append(0);
                            }
                            //小时
                            sb.append(timePicker.getHour()).append(":"); //hour
                            if (timePicker.getMinute() < 10) {
                                sb.append(0);
                            }
                            //分钟
                            sb.append(timePicker.getMinute()); //minute
                        } else {
                            if (timePicker.getCurrentHour() < 10) {
                                sb.append(0);
                            }
                            //小时
                            sb.append(timePicker.getCurrentHour()).append(":"); //hour
                            if (timePicker.getCurrentMinute() < 10) {
                                sb.append(0);
                            }
                            //分钟
                            sb.append(timePicker.getCurrentMinute()); //minute
                        }
                        //秒
                        sb.append(":").append("00");
                        // A new start is checked against an end that is already set; when
                        // DateUtil.isBefore rejects it, the return keeps the dialog open for
                        // another try.
                        if (isStart) { //选择开始时间
                            //先判断是否已经选择了结束时间
                            if (!TextUtils.isEmpty(endTime)) {
                                //如果开始时间不早于结束时间
                                if (!DateUtil.isBefore(sb.toString(), endTime)) {
                                    showToast(getString(R.string.end_time_can_not_before_start_time));
                                    return; //不关闭对话框
                                }
                            }
                            startTime = sb.toString();
                            startTimeView.setText(startTime);
                        } else { //选择的结束时间
                            //先判断是否已经选择了开始时间
                            if (!TextUtils.isEmpty(startTime)) {
                                //如果结束时间不晚于开始时间
                                if (!DateUtil.isBefore(startTime, sb.toString())) {
                                    // The mirror check for the end time reuses the same message,
                                    // and a rejected end also leaves the dialog open.
                                    showToast(getString(R.string.end_time_can_not_before_start_time));
                                    return; //不关闭对话框
                                }
                            }
                            endTime = sb.toString();
                            endTimeView.setText(endTime);
                        }
                        break;
                    default:
                        return;
                }
                // Reached by cancel and by an accepted confirm; the default branch returns without
                // dismissing.
                dialog.dismiss();
            }
        };

        cancelView.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);

        //设置dialog
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // Sized from the base fragment's screen size: 94% of the width and 60% of the height,
            // so a width of 1080 gives 1015.
            lp.width = (int) (screenWidth * 94 / 100.0F);
            lp.height = (int) (screenHeight * 60 / 100.0F);
            dialog.onWindowAttributesChanged(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示dialog，只显示progressBar和文字，用于显示上传进度
     *
     * @param message 显示的文字
     */
    private void showProgressDialog(String message) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView textView = contentView.findViewById(R.id.tv_content);
        textView.setText(message);
        // Replaces the shared dialog reference; touches outside cannot cancel it, so it stays
        // until the upload finishes or fails.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Both dimensions wrap the content, so the dialog is only as large as the spinner and its
        // text.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示一个对话框，用于选择图片的来源：拍照或相册
     */
    private void showImageSourceDialog() {
        //存 view
        View contentView = getLayoutInflater().inflate(R.layout.dialog_group_two_choose_one, new LinearLayout(activity));
        //声明控件
        TextView cancelView, one, two;
        //查找控件
        cancelView = contentView.findViewById(R.id.tv_cancel);
        one = contentView.findViewById(R.id.tv_one);
        two = contentView.findViewById(R.id.tv_two);

        one.setText(getString(R.string.take_photo));
        two.setText(getString(R.string.choose_form_photo_album));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser closes first on every button, before the camera or album flow
                // starts.
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break;
                    case R.id.tv_one:
                        // With the permission already granted the camera starts at once; otherwise
                        // the grant result goes to onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            launchCamera();
                        } else {
                            //检查是否拒绝过权限
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                                Log.i(TAG, "This need some explain");
                                requestPermissions(new String[]{Manifest.permission.CAMERA}
                                        , REQUEST_CAMERA_PERMISSION);
                            } else { //申请权限
                                requestPermissions(new String[]{Manifest.permission.CAMERA}
                                        , REQUEST_CAMERA_PERMISSION);
                            }
                        }
                        break;
                    case R.id.tv_two:
                        // The album path clears takingPhoto so that no camera file is deleted
                        // after this crop.
                        takingPhoto = false;
                        //前往相册
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // setAction replaces ACTION_PICK, so the Intent that is started uses
                        // ACTION_GET_CONTENT with an image type.
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_ALBUM);
                        break;
                }
            }
        };

        cancelView.setOnClickListener(clickListener);
        one.setOnClickListener(clickListener);
        two.setOnClickListener(clickListener);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);

        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Anchored to the bottom at full width.
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 当前点击项目和集合中比较，有则移除，没有则添加（最多3个）
     */
    private void toggleTypeSelection(TextView target) {
        // A label is the view's own text, which is exactly what highlightTag matches. With three
        // already chosen, tapping an unselected type only refreshes the summary.
        String name = target.getText().toString();
        // Selected labels are removed on a second tap.
        if (labels.contains(name)) {
            setTypeStyle(false, target);
            labels.remove(name);
        } else if (labels.size() < 3) {
            setTypeStyle(true, target);
            labels.add(name);
        }
        // The summary is rebuilt from labels after every tap, joined with "、".
        partyTypeView.setText(joinWithSeparator("、", labels));
    }

    /**
     * Maps the six fixed label texts to their type views; an unknown text leaves target null and
     * nothing is styled.
     */
    private void highlightTag(String name) {
        TextView target = null;
        switch (name) {
            case "休闲娱乐":
                target = entertainView;
                break;
            case "体育运动":
                target = sportView;
                break;
            case "户外活动":
                target = outdoorView;
                break;
            case "爱心公益":
                target = commonwealView;
                break;
            case "学习提升":
                target = studyView;
                break;
            case "其他活动":
                target = otherView;
                break;
        }
        if (target != null) {
            setTypeStyle(true, target);
        }
    }

    private void setTypeStyle(boolean isChecked, TextView view) {
        // Selected types use the theme colour and theme outline; unselected ones use opaque grey
        // text and the neutral outline.
        view.setTextColor(isChecked ? getColor(R.color.theme_color) : 0xffa8a8a8);
        view.setBackgroundResource(isChecked ? R.drawable.shape_stroke_theme_corners2 : R.drawable.shape_stroke_4c_corners2);
    }

    /**
     * 将一个集合按照指定分隔符连接
     *
     * @param sign       分隔符，如：,、-+等等
     * @param collection 要连接的集合
     * @return 连接后的字符串
     */
    private String joinWithSeparator(String sign, List<String> collection) {
        // The separator goes only between items: ["a","b"] with "," gives "a,b", and an empty list
        // gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < collection.size(); i++) {
            if (i == collection.size() - 1) { //前面已经有分隔符了
                sb.append(collection.get(i));
            } else {
                sb.append(collection.get(i)).append(sign);
            }
        }
        return sb.toString();
    }

    /**
     * 启动相机
     */
    private void launchCamera() {
        // Set before the camera opens, so the crop branch later knows a temporary file exists.
        takingPhoto = true;
        //要调用照相机必须存储一个照片，先存储一个照片
        //确定保存的路径
        photoPath = FileUtil.getSavePath(activity) + DateUtil.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
        // The file is named by the current time to the second under FileUtil's save path, and is
        // exposed through a FileProvider Uri because the camera app writes to it.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSportSimple.fileProvider"
                , new File(photoPath));
        Log.i(TAG, "The take photo path is " + photoPath);
        Log.i(TAG, "The take photo uri is " + photoUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With EXTRA_OUTPUT the camera stores the image in photoPath, which onActivityResult
        // checks before cropping.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 处理权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result is read, since the request asks for the camera permission alone; a
        // denial does nothing and the user must tap again.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
            }
        }
    }
}
