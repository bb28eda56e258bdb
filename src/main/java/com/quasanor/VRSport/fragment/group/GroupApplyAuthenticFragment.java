/*
 * Collects a company name, contact name, phone and QQ number plus an uploaded image for a group's
 * certification request, then submits them. The image comes from the camera or the gallery, goes
 * through the system crop intent at 220×220 and returns as a bitmap. That bitmap is Base64- and
 * URL-encoded and uploaded under request 6, and the reply's path, prefixed with a fixed base
 * address, becomes logoUrl and is shown in logoImage. The complete button checks the fields in a
 * fixed order, toasts the first failure, and otherwise sends request 366, whose reply is toasted
 * before the screen goes back. photoPath, photoUri and deleteTempPhoto are saved so the camera and
 * crop steps survive recreation.
 */
package com.quasanor.VRSport.fragment.group;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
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

public class GroupApplyAuthenticFragment extends BaseFragment implements View.OnClickListener {

    private final int REQUEST_TAKE_PHOTO = 0;
    private final int REQUEST_PICK_PHOTO = 1;

    private GroupInfo groupInfo;
    private BaseApplication app;

    private ImageView logoImage;

    private TextView completeText;

    /**
     * Kept because the crop step needs the camera file's content Uri, not its path.
     */
    private Uri photoUri;
    private String photoPath;
    /**
     * Set only by the request 6 reply; submitting is refused while it is empty.
     */
    private String logoUrl;

    private boolean deleteTempPhoto;

    private Dialog dialog;

    private EditText companyNameEdit;
    private EditText contactNameEdit;
    private EditText contactPhoneEdit;
    private EditText contactQqEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            photoUri = savedInstanceState.getParcelable("photoUri");
            deleteTempPhoto = savedInstanceState.getBoolean("deleteTempPhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putParcelable("photoUri", photoUri);
        outState.putBoolean("deleteTempPhoto", deleteTempPhoto);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_application_certification;
    }

    @Override
    public String getTitle() {
        return "申请认证";
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfff7f7f7;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, (View.OnClickListener) null);
        // The help icon opens CertificationFragment.
        setRightIcon(R.drawable.group_apply_authentic_tag_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment(CertificationFragment.class);
            }
        });

        app = (BaseApplication) activity.getApplication();

        logoImage = findView(R.id.img_add_logo);
        logoImage.setOnClickListener(this);

        completeText = findView(R.id.tv_complete);
        completeText.setOnClickListener(this);

        companyNameEdit = findView(R.id.ed_company_name);
        contactNameEdit = findView(R.id.ed_name);
        contactPhoneEdit = findView(R.id.ed_phone);
        contactQqEdit = findView(R.id.ed_QQ);
    }

    @Override
    public void refreshTitle() {
        // If no GroupInfo was passed, pressing complete after valid input sends nothing.
        groupInfo = getArgs().getParcelable("groupInfo");

        companyNameEdit.setHint("请输入公司名称");
        contactNameEdit.setHint("请输入联系人名字");
        contactPhoneEdit.setHint("请输入联系人电话");
        contactQqEdit.setHint("请输入联系人QQ");
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 6: {
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    // The reply holds a path, which is appended to a fixed base address and loaded
                    // into the logo view.
                    logoUrl = "http://www.app-host.example/vrbicycle" + (String) response.getMsg();
                    activity.loadImage(logoUrl, logoImage);
                }
                break;
            }
            case 366:{
                // The server's message is shown as a toast, then the screen closes.
                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    showToast((String) response.getMsg());
                    activity.goBack();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_PHOTO) {
            Uri uri = null;
            if (requestCode == REQUEST_TAKE_PHOTO) {
                uri = photoUri;
                // A camera result counts only if the file exists, whatever resultCode says.
                File file = new File(photoPath);
                if (!file.exists()) {
                    showToast(getString(R.string.cannot_get_photo));
                    return;
                }
            } else {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                uri = data.getData();
            }
            // Both sources go through the crop activity with a 1:1 aspect ratio and 220×220
            // output, and return-data asks for the bitmap in the "data" extra; request code 2
            // marks its result.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 220);
            intent.putExtra("outputY", 220);
            intent.putExtra("return-data", true);
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
            return;
        }
        if (requestCode == 2) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    // If encoding throws, the empty string is uploaded.
                    String base64img = "";
                    try {
                        base64img = URLEncoder.encode(ImageUtil.bitmapToBase64(photo), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("uploadImg", "base64是+" + base64img);
                    List<Object> args = new ArrayList<>();
                    args.add(base64img);
                    requestRefresh(6, args);
                }
            } else {
                Log.w("Personal", "Data is null when crop image");
            }
            // The temporary camera file is deleted when the crop result arrives, whether or not it
            // carried data.
            if (deleteTempPhoto && photoPath != null) {
                Log.i("Personal", "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                deleteTempPhoto = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_logo:
                showPhotoChooser();
                break;

            case R.id.tv_complete:
                // Checks stop at the first failure, so with the company filled and the contact
                // name empty only that message shows; the phone is tested with
                // DateUtil2.isPhoneNumber rather than for emptiness.
                String why = "";
                if (TextUtils.isEmpty(companyNameEdit.getText().toString())) {
                    why = "请输入公司名称";
                } else if (TextUtils.isEmpty(contactNameEdit.getText().toString())) {
                    why = "请输入联系人名字";
                } else if (!DateUtil2.isPhoneNumber(contactPhoneEdit.getText().toString())) {
                    why = "请正确输入电话号码";
                } else if (TextUtils.isEmpty(contactQqEdit.getText().toString())) {
                    why = "请输入联系人QQ";
                } else if (TextUtils.isEmpty(logoUrl)) {
                    why = "请上传营业执照";
                }
                if (TextUtils.isEmpty(why)) {
                    if (groupInfo != null) {
                        // Order matters: group id, user id, image URL, company, contact name,
                        // phone, QQ (request 366's order).
                        List<Object> args = new ArrayList<>();
                        args.add(groupInfo.getGroupId());
                        args.add(app.getCurrentUserId());
                        args.add(logoUrl);
                        args.add(companyNameEdit.getText().toString());
                        args.add(contactNameEdit.getText().toString());
                        args.add(contactPhoneEdit.getText().toString());
                        args.add(contactQqEdit.getText().toString());
                        requestDefault(366, args);
                    }
                } else {
                    showToast(why);
                    return;
                }
                break;

            // tv_one and tv_two belong to the chooser dialog, whose options route here; without
            // the permission, camera access is requested through the activity with code 300, and
            // takePhoto runs here only when the permission is already held.
            case R.id.tv_one:
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            300);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                            300);
                }
                break;

            case R.id.tv_two:
                dialog.dismiss();
                // A gallery image is not a temporary file, so it must not be deleted after
                // cropping.
                deleteTempPhoto = false;
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO);
                break;
        }
    }

    private void showPhotoChooser() {
        View customView = getLayoutInflater().inflate(R.layout.dialog_two_choose_one, null);
        // cancelText holds tv_title and gets the chooser's heading rather than a cancel action.
        TextView cancelText = customView.findViewById(R.id.tv_title);
        TextView cameraText = customView.findViewById(R.id.tv_one);
        TextView galleryText = customView.findViewById(R.id.tv_two);

        cancelText.setText(getString(R.string.choose_obtain_mode));
        cameraText.setText(getString(R.string.take_photo));
        galleryText.setText(getString(R.string.choose_form_photo_album));

        // Only the two options get a listener, this fragment's onClick; outside touch closes the
        // dialog.
        cameraText.setOnClickListener(this);
        galleryText.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(customView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width, so 1080 px gives 864 px.
        layoutParams.width = metrics.widthPixels * 8 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void takePhoto() {
        deleteTempPhoto = true;
        // A fixed locale keeps the timestamp digits the same on every device, giving names like
        // yyyyMMddHHmmss.jpg.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String nowStr = sdf.format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + nowStr + ".jpg";
        // Stored in a field for the crop step and saved across recreation.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSportSimple.fileProvider",
                new File(photoPath));
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }
}
