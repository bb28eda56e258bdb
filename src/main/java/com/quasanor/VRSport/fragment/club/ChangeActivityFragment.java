/*
 * Edits an existing club activity. refreshTitle fills the form from a ClubPartyInfo in the
 * fragment arguments, the user changes name, times, place, tags and cover, and the right title
 * action sends everything as request 176. A new cover goes from camera or album to the system crop
 * screen, is Base64 and URL encoded, and is uploaded as request 190, whose reply sets imageUrl.
 * Shared fields join these steps: selectedTags holds up to three tag texts, durationMillis the end
 * minus start gap, and dialog whichever dialog was created last. Location fixes start only after a
 * permission grant and are cached in default preferences.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.view.View;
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
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.DateUtil2;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 发布活动
 */
public class ChangeActivityFragment extends BaseFragment implements LocationListener, View.OnClickListener {

    /**
     * Set in refreshTitle from the "clubPartyInfo" argument. It supplies the activity and club ids
     * for both requests and the fallback summary, and it is handed on when the intro row is
     * tapped.
     */
    private ClubPartyInfo partyInfo;

    private ImageView coverImage;
    private EditText nameEdit;
    private LinearLayout startTimeLayout;
    private TextView startTimeView;
    private LinearLayout endTimeLayout;
    private TextView endTimeView;
    private LinearLayout locationLayout;
    private TextView locationEdit;
    private TextView introView;
    private LinearLayout introLayout;

    private TextView tagView;
    private TextView yuleTag;
    private TextView tiyuTag;
    private TextView huwaiTag;
    private TextView aixinTag;
    private TextView xuexiTag;
    private TextView titaTag;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    /**
     * Replaced only when the "paths" argument holds at least one entry, so an empty list never
     * overwrites an earlier value.
     */
    private ArrayList<String> imagePaths;
    /**
     * Read from the "activity_introduce" argument. Submit sends it in place of the party's own
     * summary when it is not empty.
     */
    private String introText;

    /**
     * Set by takePhoto. The camera result is read from this file, not from the returned Intent.
     */
    private Uri photoUri;
    private String photoPath;
    /**
     * True only after takePhoto, because that file is created by this fragment. The crop step
     * deletes photoPath while this is set, and an album pick clears it first.
     */
    private boolean pendingPhotoDelete;

    /**
     * The crop request uses the literal 2, so these two codes must stay different from it and from
     * each other.
     */
    private final int takePhotoRequest = 0;
    private final int pickPhotoRequest = 1;

    /**
     * Copies of the two time texts, refreshed when a picker opens and again on confirm.
     */
    private String startTime;
    private String endTime;
    private LocationManager locationManager;
    /**
     * Strings, not numbers. They come from preferences with "" as the default and are overwritten
     * by each location fix.
     */
    private String longitude;
    private String latitude;
    /**
     * Empty until a cover upload succeeds. It is sent as is in request 176, even when still empty.
     */
    private String imageUrl = "";
    private SharedPreferences preferences;
    /**
     * Tag texts in the order they were chosen, at most three through toggleTag.
     */
    private List<String> selectedTags;
    /**
     * 进度dialog
     */
    private Dialog dialog;
    /**
     * End minus start in milliseconds. It is set when the party loads and again whenever a picker
     * is confirmed with both times present.
     */
    private long durationMillis;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_release_activity;
    }


    @Override
    protected int getBackgroundColor() {
        // Opaque ARGB, with alpha ff and a light grey of fafafa.
        return 0xfffafafa;
    }

    @Override
    protected void initViews() {
        // Clears the views and tags before leaving, the same steps the hardware back key takes in
        // onKeyDown.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();

                activity.goBack();
            }
        });

        // Checks the four required fields in this order. A toast names the first empty one and
        // nothing is sent.
        setRightAction(getString(R.string.release), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交发布聚点

                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showToast(getString(R.string.party_name_can_not_be_empty));
                    return;
                }

                if (TextUtils.isEmpty(locationEdit.getText().toString())) {
                    showToast(getString(R.string.party_address_can_not_be_empty));
                    return;
                }

                if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                    showToast(getString(R.string.please_input_party_start_time));
                    return;
                }

                if (TextUtils.isEmpty(endTimeView.getText().toString())) {
                    showToast(getString(R.string.please_input_party_end_time));
                    return;
                }

                // The parameters are positional: activity id, club id, user id, cover path, name,
                // tags, start, end, duration, longitude, latitude, address, summary, images, then
                // three fixed values. Inserting or moving an entry shifts every later position.
                List<Object> requestParamList = new ArrayList<>();
                requestParamList.add(partyInfo.getActivityId());
                requestParamList.add(partyInfo.getClubId());

                requestParamList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                requestParamList.add(imageUrl);
                requestParamList.add(nameEdit.getText().toString());
                // Tags go in selection order, the same order shown in the header text.
                requestParamList.add(DateUtil2.joinWithComma(selectedTags));
                // The views hold minute precision, so a seconds field is appended and "2019-05-01
                // 08:30" is sent as "2019-05-01 08:30:00".
                requestParamList.add(startTimeView.getText().toString() + ":00");
                requestParamList.add(endTimeView.getText().toString() + ":00");
                // durationMillis comes from the loaded party or a confirmed pick, and it is sent as
                // text.
                requestParamList.add(durationMillis + "");
                // Both fields default to "" in initViews, so "" is sent when no fix or cached
                // value exists.
                requestParamList.add(longitude + "");
                requestParamList.add(latitude + "");
                requestParamList.add(locationEdit.getText().toString());

                // The intro text from the arguments wins. Otherwise the loaded party's summary is
                // sent again unchanged.
                if(TextUtils.isEmpty(introText)){
                    requestParamList.add(partyInfo.getActivitySummary());
                }else{
                    requestParamList.add(introText);
                }
                // An empty list or a missing argument sends an empty string in this position.
                if (imagePaths != null && imagePaths.size() > 0) {
                    requestParamList.add(DateUtil2.joinWithComma(imagePaths));
                } else {
                    requestParamList.add("");
                }

                requestParamList.add("");
                requestParamList.add("3");
                requestParamList.add("");
                // Code 176 is matched in onErrorMessage and onMessageReceived.
                requestRefresh(176, requestParamList);

            }

        });

        // Must exist before refreshTitle and toggleTag use it, since both read and change it.
        selectedTags = new ArrayList<>();
        // No updates are requested here. Listening starts only in onRequestPermissionsResult after
        // a location permission is granted.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        preferences = getDefaultPrefs();
        // Values cached by an earlier onLocationChanged under the same keys.
        longitude = preferences.getString("longitude", "");
        latitude = preferences.getString("latitude", "");
        // Tapping the cover opens the camera or album chooser through onClick.
        coverImage = findView(R.id.iv_add_image);
        coverImage.setOnClickListener(this);

        nameEdit = findView(R.id.ed_activity_name);

        startTimeLayout = findView(R.id.ll_activty_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeView = findView(R.id.tv_activity_start_time);

        endTimeLayout = findView(R.id.ll_activty_end_time);
        endTimeView = findView(R.id.tv_activty_end_time);
        endTimeLayout.setOnClickListener(this);

        locationLayout = findView(R.id.ll_activty_location);
        locationLayout.setOnClickListener(this);
        locationEdit = findView(R.id.ed_activty_location);

        introView = findView(R.id.tv_activity_introduce);
        introLayout = findView(R.id.ll_activity_introduce);
        introLayout.setOnClickListener(this);

        // These three views only show the existing images. Nothing here makes them tappable.
        firstImage = findView(R.id.imageView1);
        secondImage = findView(R.id.imageView2);
        thirdImage = findView(R.id.imageView3);
        //活动标签
        tagView = findView(R.id.tv_club_activity_tag);
        //休闲娱乐
        yuleTag = findView(R.id.tv_yule_activity);
        yuleTag.setOnClickListener(this);
        //体育运动
        tiyuTag = findView(R.id.tv_tiyu_activity);
        tiyuTag.setOnClickListener(this);
        //户外活动
        huwaiTag = findView(R.id.tv_huwai_activity);
        huwaiTag.setOnClickListener(this);
        //爱心公益
        aixinTag = findView(R.id.tv_aixin_activity);
        aixinTag.setOnClickListener(this);
        //学习提升
        xuexiTag = findView(R.id.tv_xuexi_activity);
        xuexiTag.setOnClickListener(this);
        //其他活动
        titaTag = findView(R.id.tv_tita_activity);
        titaTag.setOnClickListener(this);
    }


    @Override
    public void onErrorMessage(Message msg) {
        // Neither failure shows a message. Only the current dialog is closed.
        switch (msg.what) {

            case 176:
                //隐藏加载框
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 190:
                // Closes the progress dialog that the crop step opened before the upload.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            // A non-null response shows the success toast. The form stays open and is not cleared.
            case 176:
                BaseResponse baseClubResponse = (BaseResponse) msg.obj;
                if (baseClubResponse != null) {
                    showToast(getString(R.string.release_party_success));
                }

                break;
            case 190:
                // The reply message holds the server path of the uploaded cover. It is kept for
                // request 176 and shown by adding the fixed image host prefix.
                BaseResponse baseImageResponse = (BaseResponse) msg.obj;
                if (baseImageResponse != null) {
                    imageUrl = (String) baseImageResponse.getMsg();
                    activity.loadImage("http://www.sportclub.example/vrbicycle" + imageUrl, coverImage);
                }
                // Closes the upload progress dialog, whether or not a response body came back.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.release_party);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after the form is cleared. Other keys return false
        // and go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //手机返回键
            resetForm();
            activity.goBack();
            return true;
        }

        return false;
    }

    /**
     * 加载要修改的活动信息。
     */
    @Override
    public void refreshTitle() {
        // The arguments are read again on each call. Without "clubPartyInfo" the form fields are
        // left alone, but the intro and paths arguments are still read below.
        partyInfo =  getArgs().getParcelable("clubPartyInfo");
        if(partyInfo != null){
            if(!TextUtils.isEmpty(partyInfo.getActivityLogo())){
                activity.loadImage("http://www.sportclub.example/vrbicycle" + partyInfo.getActivityLogo(), coverImage);
            }
            nameEdit.setText(partyInfo.getActivityName());
            // Both times are shown at minute precision, but the gap uses the full millis. For
            // example, 08:30 to 10:00 gives 5,400,000.
            startTimeView.setText(DateUtil2.formatDateTimeMinutes(partyInfo.getActivityStartDate().getTimeMillis()));
            endTimeView.setText(DateUtil2.formatDateTimeMinutes(partyInfo.getActivityEndDate().getTimeMillis()));
            durationMillis = partyInfo.getActivityEndDate().getTimeMillis() - partyInfo.getActivityStartDate().getTimeMillis();
            if(!TextUtils.isEmpty(partyInfo.getActivityLabel())){
                // The header shows the raw comma-joined label, while toggleTag joins with "、".
                tagView.setText(partyInfo.getActivityLabel());
                String activityLabel = partyInfo.getActivityLabel();
                // Each part is passed to highlightTag, which ignores texts it does not know, but
                // it is added to selectedTags either way.
                String[] activityLabels = activityLabel.split(",");
                // Clearing first stops tags from an earlier call from piling up past three.
                selectedTags.clear();
                // The cases fall through on purpose: with three labels, indexes 2, 1 and then 0
                // are inserted at the front, so "a,b,c" stays [a, b, c] in selectedTags. A label string with
                // more than three parts matches no case and selects nothing.
                switch (activityLabels.length){
                    case 3:
                        highlightTag(activityLabels[2]);
                        selectedTags.add(0, activityLabels[2]);
                    case 2:
                        highlightTag(activityLabels[1]);
                        selectedTags.add(0, activityLabels[1]);
                    case 1:
                        highlightTag(activityLabels[0]);
                        selectedTags.add(0, activityLabels[0]);
                        break;
                }

            }
            // An empty location leaves the view as it was. The submit check then requires the user
            // to fill it.
            if(!TextUtils.isEmpty(partyInfo.getActivityLocation())){
                locationEdit.setText(partyInfo.getActivityLocation());
            }
            if(!TextUtils.isEmpty(partyInfo.getActivitySummary())){
                introView.setText(partyInfo.getActivitySummary());
            }
            String activityImages = partyInfo.getActivityImage();
            if(!TextUtils.isEmpty(activityImages)){
                // Each entry is a server path that is loaded with the same host prefix as the
                // cover.
                String[] strings = activityImages.split(",");
                if(strings.length > 0){
                    // This falls through like the label switch, so the third, second and first
                    // images are loaded in that order. With four or more entries the first three
                    // are loaded.
                    switch (Math.min(strings.length, 3)){
                        case 3:
                            activity.loadImage("http://www.sportclub.example/vrbicycle" + strings[2], thirdImage);
                        case 2:
                            activity.loadImage("http://www.sportclub.example/vrbicycle" + strings[1], secondImage);
                        case 1:
                            activity.loadImage("http://www.sportclub.example/vrbicycle" + strings[0], firstImage);
                            break;
                    }
                }
            }

        }

        // This runs after the party summary was shown, so a non-empty intro argument replaces it
        // in the view.
        if(!TextUtils.isEmpty(getArgs().getString("activity_introduce"))){
            introText =  getArgs().getString("activity_introduce");
            introView.setText(introText);
        }

        if(getArgs().getStringArrayList("paths") != null && getArgs().getStringArrayList("paths").size() > 0){
            imagePaths = getArgs().getStringArrayList("paths");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //系统相机或相册返回
        if (requestCode == takePhotoRequest || requestCode == pickPhotoRequest) {
            //获取原图
            Uri originalUri;
            if (requestCode == takePhotoRequest) {
                // The Intent the camera returns is not read. The photo is the file takePhoto
                // named, and a missing file ends the flow with a toast.
                originalUri = photoUri;
                File photoFile = photoPath == null ? null : new File(photoPath);
                if (photoFile == null || !photoFile.exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    return;
                }
            } else {
                //相册
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                // The album returns a content Uri in the result data. A null Intent stops the flow
                // before the crop.
                originalUri = data.getData();
            }
            //开始裁剪图片
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // Lets the crop app read the Uri, which for camera shots comes from the FileProvider.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //设置原图
            cropIntent.setDataAndType(originalUri, "image/*");
            //设置裁剪组件可用
            cropIntent.putExtra("crop", "true");

            //裁剪框的宽高比
            cropIntent.putExtra("aspectX", 72);
            // The output keeps this ratio: 360 / 72 = 5 and 5 × 43 = 215.
            cropIntent.putExtra("aspectY", 43);

            //最终截图的像素大小
            cropIntent.putExtra("outputX", 360);
            cropIntent.putExtra("outputY", 215);
            // The cropped bitmap comes back in the "data" extra, which is read after the crop
            // returns.
            cropIntent.putExtra("return-data", true);

            //此处与onActivityResult对应
            try {
                // Devices with no app for this crop action end up at the toast. No upload and no
                // file cleanup follow.
                startActivityForResult(cropIntent, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        } else if (requestCode == 2) {//裁剪返回
            if (data == null) {
                // A null result skips the upload, but a camera file is still removed.
                Log.w("Personal", "Data is null when crop image");
                //判断相机拍照后或者相册中图片是否需要删除
                if (pendingPhotoDelete && photoPath != null) {
                    Log.i("Personal", "Now will be delete file by uri");
                    FileUtil.deleteRecursively(new File(photoPath));
                    pendingPhotoDelete = false;
                }
                return;
            }
            //裁剪后的图像
            Bundle extras = data.getExtras();
            // Null extras skip the upload and progress dialog. The cleanup below still runs.
            if (extras != null) {
                //显示进度框
                showProgressDialog(getString(R.string.uploading_picture));
                Bitmap photo = extras.getParcelable("data");
                // The bitmap is turned into Base64 text and then URL encoded for the request.
                String base64Data = ImageUtil.bitmapToBase64(photo);
                //编码
                String imageBase64 = "";
                // UTF-8 is supported on every Java platform, so in practice the catch does not
                // run. If it did, an empty string would be uploaded.
                try {
                    imageBase64 = URLEncoder.encode(base64Data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                List<Object> requestParamList = new ArrayList<>();
                requestParamList.add(imageBase64);
                // Needs partyInfo from refreshTitle for the club id.
                requestParamList.add(partyInfo.getClubId());
                requestParamList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                // Request 190 is matched in onMessageReceived and onErrorMessage.
                requestRefresh(190, requestParamList);
            }

            //判断相机拍照后或者相册中图片是否需要删除
            if (pendingPhotoDelete && photoPath != null) {
                Log.i("Personal", "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                pendingPhotoDelete = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the form rows, the six tag views and the two chooser buttons that
        // showPhotoChooser inflates.
        switch (v.getId()) {
            case R.id.iv_add_image:
                showPhotoChooser();
                break;
            case R.id.ll_activity_introduce:
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubPartyInfo", partyInfo);
                // The current partyInfo is passed on under the same "clubPartyInfo" key that
                // refreshTitle reads.
                activity.startFragmentWithArgs(AddClubActivityFragment1.class, bundle);
                break;
            case R.id.ll_activty_end_time:
                // Tells showTimePicker and its confirm listener which view to seed and fill: 1 for
                // start, 2 for end.
                pickerTarget = 2;
                showTimePicker();
                break;
            case R.id.ll_activty_start_time:
                pickerTarget = 1;
                showTimePicker();
                break;
            case R.id.tv_aixin_activity:

                toggleTag(aixinTag);
                break;
            case R.id.tv_huwai_activity:

                toggleTag(huwaiTag);
                break;
            case R.id.tv_xuexi_activity:
                toggleTag(xuexiTag);
                break;
            case R.id.tv_tita_activity:
                toggleTag(titaTag);
                break;
            case R.id.tv_yule_activity:
                toggleTag(yuleTag);
                break;
            case R.id.tv_tiyu_activity:
                toggleTag(tiyuTag);
                break;
            case R.id.tv_one:
                // The chooser dialog is closed before either source opens.
                dialog.dismiss();
                // 0 is PackageManager.PERMISSION_GRANTED. Otherwise code 300 is requested, and its
                // grant calls takePhoto in onRequestPermissionsResult. Both rationale branches
                // make the same request.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == 0) {
                    takePhoto();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                    }
                }
                break;
            case R.id.tv_two:
                dialog.dismiss();
                // Cleared so the crop cleanup cannot delete photoPath, which would be an earlier
                // camera shot and not the picked image.
                pendingPhotoDelete = false;

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // setAction replaces ACTION_PICK, so the Intent actually sent is
                // ACTION_GET_CONTENT with an image type.
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(intent, pickPhotoRequest);
                break;

        }
    }

    private void toggleTag(TextView textView) {
        // A tag is identified by its view text. This is the same string stored in selectedTags,
        // sent joined by commas, and compared in highlightTag.
        if (!selectedTags.contains(textView.getText().toString())) {

            //已经选择了三个标签不能再选择
            if (selectedTags.size() < 3) {
                // Selected look: orange text and the activity shape. At three tags, a tap on an
                // unselected tag changes nothing.
                textView.setTextColor(Color.parseColor("#F39221"));
                textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_activity));
                selectedTags.add(textView.getText().toString());
            }
        } else {
            // Unselected look, matching resetTagColors.
            textView.setTextColor(Color.parseColor("#a8a8a8"));
            textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
            selectedTags.remove(textView.getText().toString());
        }
        // Rebuilds the header in selection order. Picking A and then B shows "A、B", and removing A
        // leaves "B".
        if (selectedTags.size() == 3) {
            tagView.setText(selectedTags.get(0) + "、" +selectedTags.get(1) + "、" + selectedTags.get(2));
        }
        if (selectedTags.size() == 2) {
            tagView.setText(selectedTags.get(0)+ "、" + selectedTags.get(1));
        }
        if (selectedTags.size() == 1) {
            tagView.setText(selectedTags.get(0));
        }
        if (selectedTags.size() == 0) {
            tagView.setText("");
        }
    }


    /**
     * Applies only the selected look and never clears it. Labels must match the tag view texts, or
     * toggleTag will not later find them in selectedTags to unselect.
     */
    private void highlightTag(String label) {
        TextView textView;
        if (label.equals("休闲娱乐")) {

            yuleTag.setTextColor(Color.parseColor("#F39221"));
            textView = yuleTag;
        } else if (label.equals("体育运动")) {

            tiyuTag.setTextColor(Color.parseColor("#F39221"));
            textView = tiyuTag;
        } else if (label.equals("户外活动")) {

            huwaiTag.setTextColor(Color.parseColor("#F39221"));
            textView = huwaiTag;
        } else if (label.equals("爱心公益")) {

            aixinTag.setTextColor(Color.parseColor("#F39221"));
            textView = aixinTag;
        } else if (label.equals("学习提升")) {

            xuexiTag.setTextColor(Color.parseColor("#F39221"));
            textView = xuexiTag;
        } else if (label.equals("其他活动")){

            titaTag.setTextColor(Color.parseColor("#F39221"));
            textView = titaTag;
        } else {
            // Unknown labels return before the shared background line, so no view changes.
            return;
        }
        textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_activity));
    }



    /**
     * 显示图片选择对话框。
     */
    private void showPhotoChooser() {
        LinearLayout linearLayout = new LinearLayout(activity);
        // Inflating into a new LinearLayout returns that parent, and the three views are found
        // inside it.
        View view = this.getLayoutInflater().inflate(R.layout.dialog_two_choose_one, linearLayout);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        TextView oneTextView = (TextView) view.findViewById(R.id.tv_one);
        TextView twoTextView = (TextView) view.findViewById(R.id.tv_two);

        titleTextView.setText(this.getString(R.string.choose_obtain_mode));
        oneTextView.setText(this.getString(R.string.take_photo));
        twoTextView.setText(this.getString(R.string.choose_form_photo_album));

        oneTextView.setOnClickListener(this);
        twoTextView.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Overwrites the shared dialog field. The tv_one and tv_two clicks dismiss this instance
        // through it.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);

        if(dialog.getWindow() != null){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //设置窗口的位置和大小
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // 80 percent of the screen width in whole pixels, e.g. 1080 × 8 / 10 = 864.
        layoutParams.width = dm.widthPixels * 8 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(layoutParams);
        // Touching outside closes the chooser without taking a photo or picking one.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 0 until a time row is tapped. With 0, the picker shows no title and confirm fills neither
     * view.
     */
    private int pickerTarget = 0;

    private void showTimePicker() {
        LinearLayout linearLayout = new LinearLayout(activity);
        // Each call builds a new dialog and stores it in the shared field.
        View view = this.getLayoutInflater().inflate(R.layout.dialog_time_picker, linearLayout);

        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);

        if (pickerTarget == 1) {
            titleTextView.setText(this.getString(R.string.start_time));
        } else if (pickerTarget == 2) {
            titleTextView.setText(this.getString(R.string.end_time));
        }

        //设置最大日期
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

        // 24-hour mode matches the HH hour written on confirm.
        timePicker.setIs24HourView(true);
        datePicker.setCalendarViewShown(false);

        // Parsed with the same offsets as the view texts, so it needs the date as its first ten
        // characters.
        String current = DateUtil2.currentDateTime();

        // These are snapshots of the texts taken each time a picker opens. They seed the pickers
        // here.
        startTime = startTimeView.getText().toString();
        endTime = endTimeView.getText().toString();
        // The offsets assume a "yyyy-MM-dd HH:mm" layout: year 0-4, month 5-7, day 8-10, hour
        // 11-13, minute 14-16. For "2019-05-01 08:30" the month is 5 - 1 = 4, because DatePicker
        // months start at 0. The start text is only parsed when it has at least 16 characters.
        if(!TextUtils.isEmpty(startTime) && startTime.length() >= 16){
            int year = Integer.parseInt(startTime.substring(0, 4));
            int month = Integer.parseInt(startTime.substring(5, 7)) - 1;
            int day = Integer.parseInt(startTime.substring(8, 10));
            int hour = Integer.parseInt(startTime.substring(11, 13));
            int minute = Integer.parseInt(startTime.substring(14, 16));

            datePicker.updateDate(year, month, day);
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            datePicker.updateDate(Integer.parseInt(current.substring(0, 4)),
                    Integer.parseInt(current.substring(5, 7)) - 1,
                    Integer.parseInt(current.substring(8, 10)));
        }

        // For the end-time picker this block runs after the start block and sets the same pickers.
        // When the end text parses, its date and time win. Otherwise the date is reset to today and
        // the time is left as the start block set it.
        if(pickerTarget == 2 && !TextUtils.isEmpty(endTime) && endTime.length() >= 16){
            int year = Integer.parseInt(endTime.substring(0, 4));
            int month = Integer.parseInt(endTime.substring(5, 7)) - 1;
            int day = Integer.parseInt(endTime.substring(8, 10));
            int hour = Integer.parseInt(endTime.substring(11, 13));
            int minute = Integer.parseInt(endTime.substring(14, 16));

            datePicker.updateDate(year, month, day);
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else if (pickerTarget == 2) {
            datePicker.updateDate(Integer.parseInt(current.substring(0, 4)),
                    Integer.parseInt(current.substring(5, 7)) - 1,
                    Integer.parseInt(current.substring(8, 10)));
        }

        // Cancel breaks out and dismisses without changes. Any other view id returns and leaves
        // the dialog open.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        break;
                    case R.id.tv_confirm:
                        int year = datePicker.getYear();
                        // Adds 1 back to the 0-based picker month so the text holds the calendar
                        // month.
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();

                        int hour = timePicker.getHour();
                        int minute = timePicker.getMinute();
                        if (pickerTarget == 1) {
                            startTimeView.setText(DateUtil.formatDate(year, month, day)
                                    + " " + DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
                        } else if (pickerTarget == 2) {
                            endTimeView.setText(DateUtil.formatDate(year, month, day)
                                    + " " + DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
                        }

                        // Both texts are read again so the gap uses the value just written. For
                        // example, start 08:30 and end 08:00 give -1,800,000, so a toast is shown
                        // and the end text is cleared.
                        startTime = startTimeView.getText().toString();
                        endTime = endTimeView.getText().toString();
                        if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
                            long startTimeMillis = DateUtil2.parseDateToMillis(startTime);
                            long endTimeMillis = DateUtil2.parseDateToMillis(endTime);
                            durationMillis = endTimeMillis-startTimeMillis;
                            if(durationMillis <= 0){
                                showToast(getString(R.string.end_time_can_not_before_start_time));
                                endTimeView.setText("");
                            }
                        }
                        break;
                    default:
                        return;
                }

                // Closes the time dialog through the shared field, which still points at it while
                // it is open.
                dialog.dismiss();
            }
        };

        TextView cancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirmTextView = (TextView) view.findViewById(R.id.tv_confirm);
        cancelTextView.setOnClickListener(onClickListener);
        confirmTextView.setOnClickListener(onClickListener);

        //设置弹出Dialog的尺寸
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if(dialog.getWindow() != null){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // For a 1080 × 1920 screen this gives 1080 × 94 / 100 = 1015 wide and 1920 × 60 / 100 =
        // 1152 high.
        layoutParams.width = (int) (dm.widthPixels * 94 / 100.0f);
        layoutParams.height = (int) (dm.heightPixels * 60 / 100.0f);

        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 调用系统相机拍照
     */
    private void takePhoto() {
        // Marks the new file for deletion once the crop returns.
        pendingPhotoDelete = true;
        // Names the file by time to the second, e.g. 20190501083000.jpg.
        String strTimeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + strTimeStamp + ".jpg";
        // The authority must match a FileProvider the app declares, or getUriForFile throws
        // instead of returning a Uri.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));

        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        //获得拍照意图
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //临时添加一个零时读取Uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera writes the full image into this Uri. onActivityResult then checks photoPath
        // for the file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        //此处与onActivityResult中对应
        startActivityForResult(intent, takePhotoRequest);
    }

    /**
     * 显示进度对话框。
     */
    private void showProgressDialog(String content) {
        // Replaces the shared dialog. The responses to 190 close it through that field.
        LinearLayout linearLayout = new LinearLayout(activity);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_progress, linearLayout);

        TextView msgTextView = (TextView) view.findViewById(R.id.tv_content);
        msgTextView.setText(content);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if(dialog.getWindow() != null){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //设置窗口的位置和大小
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(layoutParams);
        // Outside touches cannot close it, so it stays until the upload answers or fails.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Only the views and selectedTags are reset. imageUrl, introText, imagePaths, durationMillis
     * and partyInfo keep their values.
     */
    private void resetForm() {

        coverImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tianjiatupian));
        nameEdit.setText("");
        startTimeView.setText("");
        endTimeView.setText("");
        locationEdit.setText("");
        tagView.setText("");
        // The colours must be reset along with the list, since toggleTag decides the look from
        // selectedTags alone.
        resetTagColors();
        selectedTags.clear();
        introView.setText("");
        firstImage.setImageDrawable(null);
        secondImage.setImageDrawable(null);
        thirdImage.setImageDrawable(null);
    }

    /**
     * Returns all six tags to the unselected grey text and phone shape.
     */
    private void resetTagColors() {
        yuleTag.setTextColor(Color.parseColor("#a8a8a8"));
        yuleTag.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
        tiyuTag.setTextColor(Color.parseColor("#a8a8a8"));
        tiyuTag.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
        huwaiTag.setTextColor(Color.parseColor("#a8a8a8"));
        huwaiTag.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
        aixinTag.setTextColor(Color.parseColor("#a8a8a8"));
        aixinTag.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
        xuexiTag.setTextColor(Color.parseColor("#a8a8a8"));
        xuexiTag.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
        titaTag.setTextColor(Color.parseColor("#a8a8a8"));
        titaTag.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Treats the first fix as enough and stops updates before reading it. A SecurityException
        // is only logged.
        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        // Saved under the same keys that initViews reads, so the next form opens with this fix.
        // apply writes in the background.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.apply();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Stops location updates once the views are gone, so this fragment receives no more fixes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 100 listens on GPS, request 300 takes a photo, and any other granted request listens on the network
        // provider. In both cases updates come at most every 1000 ms or 1 m, and onLocationChanged
        // stops them after the first fix.
        if (requestCode == 100) {
            // Listens on GPS only when the first permission in the result was granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 300) {
            // Takes the photo right away once the camera permission is granted from the chooser.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
