/*
 * Builds and submits a form that publishes a club activity. The form collects a name, an address,
 * start and end times from a date/time picker dialog, up to three tags, and a cover image. The
 * cover image is taken by camera or picked from the gallery, cropped by the system crop activity,
 * base64-encoded and uploaded with request code 190; that response stores the returned path in
 * imageUrl. The introduction text and gallery paths arrive as fragment arguments read in
 * refreshTitle. Release checks the form and sends a positional parameter list with request code
 * 176. A single dialog field holds whichever dialog was shown last, and each handler dismisses it.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.app.Dialog;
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
import android.view.LayoutInflater;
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
 * 圈子活动发布
 */
public class ReleaseActivityFragment extends BaseFragment implements LocationListener,View.OnClickListener{
    /**
     * Read from the "clubId" argument in refreshTitle. It is sent with both the publish and
     * image-upload requests and passed on to the introduction editor.
     */
    private String clubId;
    private ImageView addImageView;
    private EditText partyNameEdit;//活动名称
    private LinearLayout startTimeLayout;//活动开始时间布局
    private TextView startTimeView;//活動開始時間
    private LinearLayout endTimeLayout;//活动结束时间布局
    private TextView endTimeView;//活動結束時間
    private LinearLayout locationLayout;//活动地点布局
    private EditText addressEdit;//活动地点
    private LinearLayout introduceLayout;//活动介绍布局
    private TextView introduceView;//活动介绍
    private TextView tagTextView;//活动標簽
    /**
     * Each of these six views is a tag choice. toggleTag uses the view's text as the tag value.
     */
    private TextView yuleTag, tiyuTag, huwaiTag,aixinTag,xuexiTag,titaTag;//多標簽選擇
    private ImageView image1View, image2View,image3View;//圖片
    /**
     * Holds the text of the selected tag views in the order they were picked. toggleTag keeps it
     * at three entries or fewer, and Release joins it with commas.
     */
    private List<String> selectedTags;//選擇標簽集合
    /**
     * Shared by the photo-choice, time-picker and progress dialogs. Each show method overwrites
     * it, so a dismiss always acts on the dialog created last.
     */
    private Dialog dialog;//彈出框
    /**
     * Snapshots of the two time views, taken when the picker opens and again after confirm to
     * compute the duration.
     */
    private String startTimeText, endTimeText;//活动开始时间或者结束时间
    private LocationManager locationManager;
    /**
     * Set only in onLocationChanged, together with longitude.
     */
    private String latitude;//经纬度
    private String longitude;//经纬度
    /**
     * End time minus start time in milliseconds, recomputed on each picker confirm once both times
     * are set. It stays 0 until then and is sent as a decimal string.
     */
    private long durationMillis;//时长毫秒数
    private final static int REQUEST_CODE_LOCATION = 100;
    private final static int PERMISSION_CODE_CAMERA = 300;
    private String activityIntroduce;//活动介绍
    /**
     * Taken from the "paths" argument. Release joins the paths with commas, or sends an empty
     * string when there are none.
     */
    private ArrayList<String> imagePaths;//精彩瞬间图片
    /**
     * Stays empty until a 190 upload response supplies the stored image path. Release refuses to
     * publish while it is empty.
     */
    private String imageUrl = "";//圈子图片
    /**
     * takePhoto sets photoPath and photoUri. The camera writes its photo to photoUri, and
     * onActivityResult reads the file at photoPath.
     */
    private String photoPath;
    private Uri photoUri;
    /**
     * Set to true by takePhoto and to false for the gallery choice. After a crop result it decides
     * whether the camera's file at photoPath is deleted.
     */
    private boolean privatePhotoDelete;//是否删除图片
    /**
     * These two request codes start the image flow. The crop step that follows uses request code
     * 2.
     */
    private final int toCamera = 0;
    private final int toGallery = 1;
    /**
     * 1 means the picker edits the start time and 2 means it edits the end time. Set just before
     * showTimePickerDialog runs.
     */
    private int timePickerMode;

    @Override
    protected int getBackgroundColor() {
        // ARGB value with alpha ff, so the background is fully opaque.
        return 0xfffafafa;
    }

    @Override
    public String getTitle() {
        return getString(R.string.release_party);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_release_activity;
    }

    @Override
    protected void initViews() {

        // The title-bar back action clears the form before leaving, the same as the hardware back
        // key in onKeyDown.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
                activity.goBack();
            }
        });
        setRightAction(getString(R.string.release), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in a fixed order and stop at the first failure. That failure's
                // toast is the only one shown, and nothing is sent.
                if (TextUtils.isEmpty(partyNameEdit.getText().toString())) {
                    showToast(getString(R.string.party_name_can_not_be_empty));
                    return;
                }
                if (TextUtils.isEmpty(addressEdit.getText().toString())) {
                    showToast(getString(R.string.party_address_can_not_be_empty));
                    return;
                }

                if (TextUtils.isEmpty(activityIntroduce)) {
                    showToast(getString(R.string.please_input_party_introduce));
                    return;
                }

                // This becomes non-empty only after a successful upload response (code 190), so a
                // picked image that has not finished uploading still blocks publishing.
                if (TextUtils.isEmpty(imageUrl)) {
                    showToast(getString(R.string.please_input_add_party_img));
                    return;
                }
                // These texts are written by the picker's confirm as a 16-character date and time.
                // Appending ":00" adds seconds, so "... 09:05" becomes "... 09:05:00".
                if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                    showToast(getString(R.string.please_input_party_start_time));
                    return;
                }
                if (TextUtils.isEmpty(endTimeView.getText().toString())) {
                    showToast(getString(R.string.please_input_party_end_time));
                    return;
                }
                // The parameters are positional, so their order is what request 176 depends on.
                // The list starts and ends with an empty string, and the current user id appears
                // twice.
                List<Object> params = new ArrayList<>();
                BaseApplication application = (BaseApplication) activity.getApplication();
                params.add("");
                params.add(clubId);
                params.add(application.getCurrentUserId());
                params.add(imageUrl);
                params.add(partyNameEdit.getText().toString());
                params.add(DateUtil2.joinWithComma(selectedTags));
                params.add(startTimeView.getText().toString() + ":00");
                params.add(endTimeView.getText().toString() + ":00");
                // For example, a two-hour span gives "7200000".
                params.add(durationMillis + "");
                params.add("10");
                params.add("20");
                params.add(addressEdit.getText().toString());
                params.add(activityIntroduce);
                params.add(imagePaths != null && imagePaths.size() > 0 ? DateUtil2.joinWithComma(imagePaths) : "");
                params.add(application.getCurrentUserId());
                params.add("1");
                params.add("");
                // Logs every parameter under this class's simple name before sending.
                for (Object o :params){
                    Log.d(ReleaseActivityFragment.this.getClass().getSimpleName(),o.toString());
                }
                // The handlers below switch on the same code 176 for the success and error
                // outcomes.
                requestRefresh(176, params);
            }
        });
        // Created here so that toggleTag and resetForm never see a null list.
        selectedTags = new ArrayList<>();
        addImageView = (ImageView) findView(R.id.iv_add_image);
        addImageView.setOnClickListener(this);
        partyNameEdit = (EditText) findView(R.id.ed_activity_name);
        startTimeLayout = (LinearLayout) findView(R.id.ll_activty_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeView = (TextView) findView(R.id.tv_activity_start_time);
        endTimeLayout = (LinearLayout) findView(R.id.ll_activty_end_time);


        endTimeView = (TextView) findView(R.id.tv_activty_end_time);
        endTimeLayout.setOnClickListener(this);
        locationLayout = (LinearLayout) findView(R.id.ll_activty_location);
        locationLayout.setOnClickListener(this);
        addressEdit = (EditText) findView(R.id.ed_activty_location);
        introduceLayout = (LinearLayout) findView(R.id.ll_activity_introduce);
        introduceLayout.setOnClickListener(this);
        introduceView = (TextView) findView(R.id.tv_activity_introduce);
        image1View = (ImageView) findView(R.id.imageView1);
        image2View = (ImageView) findView(R.id.imageView2);
        image3View = (ImageView) findView(R.id.imageView3);
        tagTextView = (TextView) findView(R.id.tv_club_activity_tag);
        yuleTag = (TextView) findView(R.id.tv_yule_activity);
        yuleTag.setOnClickListener(this);
        tiyuTag = (TextView) findView(R.id.tv_tiyu_activity);
        tiyuTag.setOnClickListener(this);
        huwaiTag = (TextView) findView(R.id.tv_huwai_activity);
        huwaiTag.setOnClickListener(this);
        aixinTag = (TextView) findView(R.id.tv_aixin_activity);
        aixinTag.setOnClickListener(this);
        xuexiTag = (TextView) findView(R.id.tv_xuexi_activity);
        xuexiTag.setOnClickListener(this);
        titaTag = (TextView) findView(R.id.tv_tita_activity);
        titaTag.setOnClickListener(this);
    }

    @Override
    public void refreshTitle() {
        // Arguments are checked one by one, and only non-empty values replace the fields and
        // views. Values set on an earlier visit stay in place when an argument is missing.
        if (!TextUtils.isEmpty(getArgs().getString("clubId"))) {
            clubId = getArgs().getString("clubId");
        }

        if (!TextUtils.isEmpty(getArgs().getString("activity_introduce"))) {
            activityIntroduce = getArgs().getString("activity_introduce");
            introduceView.setText(activityIntroduce);
        }
        if (getArgs().getStringArrayList("paths") != null && getArgs().getStringArrayList("paths").size() > 0) {
            imagePaths = getArgs().getStringArrayList("paths");

            // The switch has no breaks, so it falls through. For size 3 it loads path 2 into
            // image1View, path 1 into image2View and path 0 into image3View. Size 2 fills only
            // image2View and image3View, size 1 fills only image3View, and sizes above 3 match no
            // case. Each path is appended to a fixed URL prefix.
            switch (imagePaths.size()){
                case 3:activity.loadImage("http://www.media-host.example/files"+imagePaths.get(2),image1View);;
                case 2:activity.loadImage("http://www.media-host.example/files"+imagePaths.get(1),image2View);;
                case 1:activity.loadImage("http://www.media-host.example/files"+imagePaths.get(0),image3View);;
            }
        }
        if (!TextUtils.isEmpty(getArgs().getString("address"))) {
            addressEdit.setText(getArgs().getString("address"));
        }


    }

    @Override
    public void onErrorMessage(Message msg) {
        // Only the publish code is handled here, and it dismisses the shared dialog when one
        // exists. Other codes are ignored.
        switch (msg.what) {
            case 176:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {

        switch (msg.what) {
            case 176:
                BaseResponse baseResponse = (BaseResponse) msg.obj;
                // A null response returns without a toast or navigation, so the form stays open.
                if (baseResponse == null) {
                    return;
                }
                showToast(getString(R.string.release_party_success));
                activity.goBack();
                break;
            // The upload response's msg holds the stored image path. It is kept in imageUrl and
            // shown on addImageView. The progress dialog is closed whether or not a response
            // object arrived.
            case 190:
                BaseResponse baseResponse1 = (BaseResponse) msg.obj;
                if (baseResponse1 != null) {
                    imageUrl = (String) baseResponse1.getMsg();
                    activity.loadImage("http://www.media-host.example/files" + imageUrl, addImageView);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flow runs in three steps: a camera (0) or gallery (1) result opens the crop activity
        // with request code 2, and the crop result starts the upload.
        if (requestCode == toCamera || requestCode == toGallery) {
            Uri imgUri;//存放原始图片的Uri
            // A camera result carries no image in its data. The photo is the file that
            // EXTRA_OUTPUT pointed at, so a missing file stops the flow here.
            if (requestCode == toCamera) {
                imgUri = photoUri;
                if (photoPath == null || !new File(photoPath).exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    return;
                }
            } else {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }

                // The gallery result carries the chosen content URI in its data.
                imgUri = data.getData();
            }
            // The crop shape is 72:43, and the output is 360×215, which is 72×5 by 43×5. With
            // return-data set, the cropped bitmap comes back in the result extras under "data".
            // The read flag lets the crop app open a FileProvider URI.
            Intent realIntent = new Intent("com.android.camera.action.CROP");
            realIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            realIntent.setDataAndType(imgUri, "image/*");
            realIntent.putExtra("crop", "true");
            realIntent.putExtra("aspectX", 72);
            realIntent.putExtra("aspectY", 43);
            realIntent.putExtra("outputX", 360);
            realIntent.putExtra("outputY", 215);
            realIntent.putExtra("return-data", true);
            // 调起系统裁剪图片;
            try {
                // The result comes back through the requestCode == 2 branch below.
                startActivityForResult(realIntent, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        } else if (requestCode == 2) {//裁剪图片请求;
            // When data is null nothing is uploaded, but the cleanup of the camera file further
            // down still runs.
            if (data == null) {
                Log.w("Personal", "Data is null when crop image");
            } else {
                // showProgressDialog shows the upload progress dialog and stores it in the dialog
                // field, which the 190 response later dismisses.
                showProgressDialog(getString(R.string.uploading_picture));
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The bitmap is converted to base64 and then URL-encoded as UTF-8. If encoding
                    // throws, an empty string is sent instead. The upload parameters, in order,
                    // are the encoded image, clubId and the current user id.
                    Bitmap image = extras.getParcelable("data");
                    String base64;
                    String base64Url;
                    try {
                        base64 = ImageUtil.bitmapToBase64(image);
                        base64Url = URLEncoder.encode(base64, "UTF-8");//转URL编码

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        base64Url = "";
                    }
                    List<Object> params = new ArrayList<>();
                    params.add(base64Url);
                    params.add(clubId);
                    BaseApplication application = (BaseApplication) activity.getApplication();
                    params.add(application.getCurrentUserId());
                    requestRefresh(190,params);
                }
            }

            // Deletes the camera's file after the crop returns, whether or not the upload was
            // sent. A gallery pick leaves the flag false, so no file is deleted for it.
            if (privatePhotoDelete && photoPath != null) {
                Log.i("Personal", "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                privatePhotoDelete = false;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Removing updates on the first fix makes each location request a one-time reading.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        // The coordinates are also stored in the default preferences under "longitude" and
        // "latitude" as decimal strings.
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString("longitude", String.valueOf(location.getLongitude()));
        editor.putString("latitude", String.valueOf(location.getLatitude()));
        editor.apply();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for REQUEST_CODE_LOCATION starts GPS updates. A grant for PERMISSION_CODE_CAMERA
        // opens the camera. Any other request code starts network-provider updates on a grant.
        // Updates arrive at most every 1000 ms or 1 m.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == PERMISSION_CODE_CAMERA) {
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

    /**
     * 切换活动标签的选中状态
     */
    private void toggleTag(TextView textView) {
        // A tag is identified by its view's text. An unselected tag is added only while fewer than
        // three are selected, so a fourth pick changes nothing and shows no message. Deselecting
        // restores the grey text and the shape_club_phone background.
        if (!selectedTags.contains(textView.getText().toString())) {
            if (selectedTags.size() < 3) {
                textView.setTextColor(Color.parseColor("#F39221"));
                textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_activity));
                selectedTags.add(textView.getText().toString());
            }


        } else {
            textView.setTextColor(Color.parseColor("#a8a8a8"));
            textView.setBackground(activity.getResources().getDrawable(R.drawable.shape_club_phone));
            selectedTags.remove(textView.getText().toString());
        }
        // The label is rebuilt from the selection order joined by "、". Picking A and then B shows
        // "A、B"; removing A leaves "B"; an empty selection clears it.
        if (selectedTags.size() == 3) {
            tagTextView.setText(selectedTags.get(0) + "、" + selectedTags.get(1)  + "、" + selectedTags.get(2));
        }
        if (selectedTags.size() == 2) {
            tagTextView.setText(selectedTags.get(0) + "、" + selectedTags.get(1) );
        }
        if(selectedTags.size()==1){
            tagTextView.setText( selectedTags.get(0));
        }
        if (selectedTags.isEmpty()) {
            tagTextView.setText("");
        }


    }

    /**
     * 进度提示框
     *
     * @param msg 提示内容
     */
    private void showProgressDialog(String msg) {
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater layoutInflater = getLayoutInflater();
        // With a non-null root, inflate attaches the layout to the throwaway LinearLayout and
        // returns that root, so findViewById searches inside it.
        View dialogView = layoutInflater.inflate(R.layout.dialog_progress, linearLayout);
        TextView contentText = (TextView) dialogView.findViewById(R.id.tv_content);
        contentText.setText(msg);
        // Stored in the shared field so that the 190 response can close it. Touching outside is
        // disabled, so only that response or the back key closes it.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 重置表单属性
     */
    private void resetForm() {
        // Only views and selectedTags are reset. imageUrl, activityIntroduce, imagePaths,
        // durationMillis and clubId keep their values.
        addImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tianjiatupian));
        partyNameEdit.setText("");
        startTimeView.setText("");
        endTimeView.setText("");
        addressEdit.setText("");
        tagTextView.setText("");
        resetTagColors();//復位标签色值
        selectedTags.clear();//活动标签数组置空
        introduceView.setText("");

        image1View.setImageDrawable(null);
        image2View.setImageDrawable(null);
        image3View.setImageDrawable(null);
    }

    /**
     * 複位标签色值
     */
    private void resetTagColors() {
        // All six tags return to the unselected grey style used by toggleTag's deselect branch.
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

    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        // Setting this first lets the crop result delete the temporary file.
        privatePhotoDelete = true;
        // The file name is a 14-digit timestamp (year down to seconds) followed by ".jpg".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timeStampStr= fmt.format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + timeStampStr + ".jpg";
        File file = new File(photoPath);
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", file);
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The camera writes to photoUri and returns under toCamera.
        startActivityForResult(takeIntent, toCamera);
    }

    /**
     * 选择图片来源的弹出框
     */
    private void showPhotoChoiceDialog() {
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The two option texts call this fragment's onClick as tv_one (camera) and tv_two
        // (gallery).
        View dialogView = layoutInflater.inflate(R.layout.dialog_two_choose_one, linearLayout);
        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView oneText = (TextView) dialogView.findViewById(R.id.tv_one);
        TextView otherText = (TextView) dialogView.findViewById(R.id.tv_two);
        titleText.setText(getString(R.string.choose_obtain_mode));
        oneText.setText(getString(R.string.take_photo));
        otherText.setText(getString(R.string.choose_form_photo_album));
        oneText.setOnClickListener(this);
        otherText.setOnClickListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Integer arithmetic gives 80% of the screen width, for example 1080 px × 8 / 10 = 864 px.
        params.width = displayMetrics.widthPixels * 8 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the form views and the photo-choice dialog's options, told apart by
        // view id.
        switch (v.getId()) {
            case R.id.iv_add_image:
                showPhotoChoiceDialog();
                break;
            case R.id.tv_one:
                dialog.dismiss();
                // Without camera permission, the camera is reached through
                // onRequestPermissionsResult, which calls takePhoto only when the permission is
                // granted. A denial does nothing further.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
                } else {
                    takePhoto();
                }
                break;
            case R.id.tv_two:
                dialog.dismiss();
                privatePhotoDelete = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, toGallery);
                break;
            case R.id.ll_activity_introduce:
                Bundle bundle = new Bundle();
                // The introduction editor receives the current clubId.
                bundle.putString("clubId", clubId);
                activity.startFragmentWithArgs(AddClubActivityFragment.class, bundle);
                break;
            case R.id.ll_activty_location:
                activity.startFragment(ActivityAddressChooseFragment.class);
                break;
            case R.id.ll_activty_start_time:
                // The mode is set before the dialog is built, because the title and the initial
                // picker values depend on it.
                timePickerMode = 1;
                showTimePickerDialog();
                break;
            case R.id.ll_activty_end_time:
                timePickerMode = 2;
                showTimePickerDialog();

                break;
            case R.id.tv_yule_activity:
                toggleTag(yuleTag);
                break;
            case R.id.tv_tiyu_activity:
                toggleTag(tiyuTag);
                break;
            case R.id.tv_huwai_activity:
                toggleTag(huwaiTag);
                break;
            case R.id.tv_aixin_activity:
                toggleTag(aixinTag);
                break;
            case R.id.tv_xuexi_activity:
                toggleTag(xuexiTag);
                break;
            case R.id.tv_tita_activity:
                toggleTag(titaTag);
                break;

        }

    }

    /**
     * 设置具体时间的弹出框
     */
    private void showTimePickerDialog() {
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_time_picker, linearLayout);
        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        if (timePickerMode == 1) {
            titleText.setText(getString(R.string.start_time));
        } else if (timePickerMode == 2) {
            titleText.setText(getString(R.string.end_time));
        }
        final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        datePicker.setCalendarViewShown(false);
        // Parsed with the same character offsets as the stored time texts: year 0–4, month 5–7,
        // day 8–10.
        String currentTimeStr = DateUtil2.currentDateTime();
        // The current texts are captured when the dialog opens to seed the pickers.
        startTimeText = startTimeView.getText().toString();
        endTimeText = endTimeView.getText().toString();

        // The start block runs in both modes. A missing start time, or one shorter than 16
        // characters, seeds today's date and leaves the time picker unchanged.
        if (TextUtils.isEmpty(startTimeText) || startTimeText.length() < 16) {
            datePicker.updateDate(Integer.parseInt(currentTimeStr.substring(0, 4)),
                    Integer.parseInt(currentTimeStr.substring(5, 7)) - 1, Integer.parseInt(currentTimeStr.substring(8, 10)));
        } else {
            int year = Integer.parseInt(startTimeText.substring(0, 4));
            // DatePicker months count from 0, so a month text of "03" becomes 2.
            int month = Integer.parseInt(startTimeText.substring(5, 7)) - 1;
            int day = Integer.parseInt(startTimeText.substring(8, 10));
            int hour = Integer.parseInt(startTimeText.substring(11, 13));
            int minute = Integer.parseInt(startTimeText.substring(14, 16));
            datePicker.updateDate(year, month, day);
            // TimePicker.setHour and setMinute exist only from API level 23.
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        // For the end-time picker this block runs after the start block, so the picker shows the
        // end time when one is set. Otherwise it resets to today's date.
        if (timePickerMode == 2 && (TextUtils.isEmpty(endTimeText) || endTimeText.length() < 16)) {
            datePicker.updateDate(Integer.parseInt(currentTimeStr.substring(0, 4)),
                    Integer.parseInt(currentTimeStr.substring(5, 7)) - 1, Integer.parseInt(currentTimeStr.substring(8, 10)));
        } else if (timePickerMode == 2) {
            int year = Integer.parseInt(endTimeText.substring(0, 4));
            int month = Integer.parseInt(endTimeText.substring(5, 7)) - 1;
            int day = Integer.parseInt(endTimeText.substring(8, 10));
            int hour = Integer.parseInt(endTimeText.substring(11, 13));
            int minute = Integer.parseInt(endTimeText.substring(14, 16));
            datePicker.updateDate(year, month, day);
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel just dismisses. Confirm writes the chosen value and then dismisses.
                // Clicks from other views return without dismissing.
                switch (v.getId()) {
                    case R.id.tv_cancel:

                        break;
                    case R.id.tv_confirm:

                        int year = datePicker.getYear();
                        // getMonth is 0-based, which is why the formatting below adds 1.
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        int hour = timePicker.getHour();
                        int minute = timePicker.getMinute();


                        if (timePickerMode == 1) {
                            startTimeView.setText(DateUtil.formatDate(year, month + 1, day) + " " + DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
                        } else if (timePickerMode == 2) {
                            endTimeView.setText(DateUtil.formatDate(year, month + 1, day) + " " + DateUtil2.padZero(hour) + ":" + DateUtil2.padZero(minute));
                        }
                        startTimeText = startTimeView.getText().toString();
                        endTimeText = endTimeView.getText().toString();

                        if (!TextUtils.isEmpty(startTimeText) && !TextUtils.isEmpty(endTimeText)) {
                            // For example, 10:00 to 12:30 on the same day gives 9,000,000 ms. A
                            // zero or negative result clears the end time, so Release blocks until
                            // a new end is picked. Confirming a later start can therefore clear an
                            // end time that was valid before.
                            durationMillis = DateUtil2.parseDateToMillis(endTimeText) - DateUtil2.parseDateToMillis(startTimeText);
                            if (durationMillis <= 0) {
                                showToast(getString(R.string.end_time_can_not_before_start_time));
                                endTimeView.setText("");
                            }
                        }
                        break;
                    default:
                        return;
                }

                // At this point the shared field still refers to this picker dialog.
                dialog.dismiss();
            }
        };
        TextView cancelText = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView confirmText = (TextView) dialogView.findViewById(R.id.tv_confirm);
        cancelText.setOnClickListener(onClickListener);
        confirmText.setOnClickListener(onClickListener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // For example, a 1080×1920 screen gives 1015 px of width (94%) and 1152 px of height
        // (60%).
        params.width = (int) (displayMetrics.widthPixels * 94 / 100.0f);
        params.height = (int) (displayMetrics.heightPixels * 60 / 100.0f);
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key resets the form, leaves, and consumes the event. Other keys return false
        // and are left to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetForm();
            activity.goBack();
            return true;
        }
        return false;
    }
}
