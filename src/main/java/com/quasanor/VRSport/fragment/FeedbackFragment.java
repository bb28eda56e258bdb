package com.quasanor.VRSport.fragment;

import android.app.Dialog;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.util.PhoneInfo;
import com.solrolin.framework.BaseFragment;
import com.solrolin.framework.DensityUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Feedback form with free text, optional contact name, phone and model, and up to five images.
 * Each image is uploaded as soon as it is taken or picked (request 6). The submit request (10)
 * sends only the server paths collected in selectedImagePaths.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private ImageView addImageView;
    private EditText contentEdit; // 输入内容框
    private EditText modelEdit;   // 型号输入框
    private EditText nameEdit;    // 联系人输入框
    private EditText phoneEdit;   // 电话框
    private TextView submitText, addImageText;
    private LinearLayout imageContainer;
    private ImageView consultationQqView;

    private Uri photoUri;
    private String photoPath;

    // 已选图片
    private List<String> selectedImagePaths = new ArrayList<>();

    private Dialog dialog;

    private PhoneInfo phoneInfo;

    /**
     * Set just before request 10 is sent and cleared only when its response arrives. While it is
     * true, further taps on submit send nothing.
     */
    private boolean submitting; // 标识用户是否正在提交
    /**
     * True only from takePhoto() until its capture has been uploaded. onActivityResult uses it to
     * decide whether the local file may be deleted.
     */
    private boolean takingPhoto; // 正在拍照

    /**
     * takePhoto() starts the camera with the literal 0, so this value must stay 0.
     */
    private final int takePhotoRequestCode = 0;
    private final int pickPhotoRequestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            takingPhoto = savedInstanceState.getBoolean("takingPhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putBoolean("takingPhoto", takingPhoto);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback);
    }

    @Override
    public int getBackgroundResId() {
        return R.color.back_ground;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.goBack();

            }
        });

        imageContainer = (LinearLayout) findView(R.id.ly_img);

        addImageText = (TextView) findView(R.id.tv_add_image);

        addImageView = (ImageView) findView(R.id.img_add);
        addImageView.setOnClickListener(this);

        nameEdit = (EditText) findView(R.id.ed_name);
        phoneEdit = (EditText) findView(R.id.ed_phone);
        modelEdit = (EditText) findView(R.id.ed_model);

        contentEdit = (EditText) findView(R.id.edit_text_input);

        submitText = (TextView) findView(R.id.tv_submit_feedback);
        submitText.setOnClickListener(this);
        consultationQqView = (ImageView) findView(R.id.img_consultationqq);
        consultationQqView.setOnClickListener(this);
    }

    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            case 6: {
                // The chooser and the upload progress box share the dialog field. By the time an
                // upload result arrives, it holds the progress box opened in onActivityResult.
                if (dialog.isShowing())
                    dialog.dismiss();
                break;
            }
            case 10: {
                submitting = false;
                break;
            }

        }
    }

    @Override
    public void onMessageReceived(Message msg) {

        switch (msg.what) {

            case 6: {

                // The upload response message is a server-relative image path. The list keeps it
                // unchanged for the submit request, and only the displayed URL gets the server
                // base prefixed.
                BaseResponse<String> baseResponse = (BaseResponse<String>) msg.obj;
                if (baseResponse != null) {
                    String imagePath = "http://www.sportapp.example/vrbicycle" + baseResponse.getMsg();
                    selectedImagePaths.add(baseResponse.getMsg());
                    addImageText.setVisibility(View.GONE);
                    // Hiding the add button on the fifth image is what caps the count at five.
                    if (selectedImagePaths.size() == 5) { // 最多添加五个
                        addImageView.setVisibility(View.GONE);
                    }
                    ImageView imageView = new ImageView(activity);
                    // With wrap width, match-parent height and adjustViewBounds, each thumbnail
                    // takes the container's height and a width that follows the image's aspect
                    // ratio.
                    imageView.setMaxWidth(2000);
                    imageView.setMaxHeight(2000);
                    imageView.setAdjustViewBounds(true);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.rightMargin = DensityUtil.dpToPx(activity, 1.0F);
                    imageView.setLayoutParams(params);

                    // Index size-1 puts each thumbnail after the earlier ones, e.g. the third
                    // image goes to index 2, ahead of any views that follow them in the container.
                    imageContainer.addView(imageView, (selectedImagePaths.size() - 1));

                    activity.loadImage(imagePath, imageView);

                    dialog.dismiss();
                }
                break;
            }

            // 请求提交意见
            case 10: {
                BaseResponse<String> baseResponse = (BaseResponse<String>) msg.obj;
                // Clearing the flag before going back matters if this fragment instance is
                // shown again.
                submitting = false;
                if (baseResponse != null) {
                    showToast(getString(R.string.thanks_for_feedback));
                    activity.goBack();
                }
                break;
            }

        }

    }

    @Override
    public void refreshTitle() {

        // Prefills the model hint with the device model. Submit sends the hint whenever the field
        // is empty, so the model goes out without typing. If no model is known, the prompt text is
        // used as the hint instead.
        phoneInfo = new PhoneInfo(activity);
        String model = phoneInfo.getModel();

        if (!TextUtils.isEmpty(model)) {
            modelEdit.setHint(model);
        } else {
            modelEdit.setHint(activity.getString(R.string.plase_input_phone_modle));
        }

        contentEdit.setText("");
        imageContainer.removeViews(0, selectedImagePaths.size());
        selectedImagePaths.clear();

        addImageView.setVisibility(View.VISIBLE);
        addImageText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the camera, EXTRA_OUTPUT writes straight to photoPath, so the file's existence is
        // the only proof of success. For the gallery, data is null when the user backs out.
        if (requestCode == takePhotoRequestCode || requestCode == pickPhotoRequestCode) {
            String filePath;
            if (requestCode == takePhotoRequestCode) {
                if (new File(photoPath).exists()) {
                    filePath = photoPath;
                } else {
                    showToast(getString(R.string.cannot_get_photo));
                    Log.w("Feedback", "The file is not exists!");
                    return;
                }

            } else {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                filePath = FileUtil.getPathFromUri(activity, data.getData());
            }

            // The progress box opens before the decode and stays up until the request 6 response
            // closes it.
            showUploadDialog();
            Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, filePath);
            bitmap = ImageUtil.compressBitmap(bitmap, 100);

            String base64 = "";
            // Base64 text can contain '+', '/' and '=', so it is percent-encoded before going into
            // the request parameters.
            try {
                base64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            List<Object> params = new ArrayList<>(1);
            params.add(base64);
            requestRefresh(6, params);

            // Only camera captures are deleted, once their bytes are in the request. Gallery files
            // are left alone because the tv_two path clears takingPhoto.
            if (takingPhoto && photoPath != null) {
                Log.i("Personal", "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                takingPhoto = false;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add: {

                showChooseDialog();

                break;
            }
            case R.id.tv_one: {
                dialog.dismiss();

                // Granted: capture now. Otherwise permission is requested with code 300, and
                // onRequestPermissionsResult calls takePhoto() on a grant.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.CAMERA)) {
                        Log.i("Feedback", "This need some explain");
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 300);
                    } else {

                        // No explanation needed, we can request the permission.
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 300);
                    }
                }

                break;
            }
            case R.id.tv_two: {
                dialog.dismiss();

                // Stops an earlier, abandoned camera attempt from causing the picked gallery file
                // to be deleted after upload.
                takingPhoto = false;


                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");//相片类型
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, pickPhotoRequestCode);
                break;
            }
            case R.id.tv_submit_feedback: {

                String content = contentEdit.getText().toString();
                // Length is checked before URL-encoding, so the 1–500 limit counts typed
                // characters. One Chinese character becomes 9 characters once encoded (3 UTF-8
                // bytes, each as %XX).
                if (!submitting) {

                    if (content.length() != 0) {
                        if (content.length() <= 500) {

                            try {
                                content = URLEncoder.encode(content, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            submitting = true;

                            BaseApplication baseApplication = (BaseApplication) activity.getApplication();
                            // Positional order for request 10: user id, content, name, phone,
                            // model, then zero to five image paths.
                            List<Object> params = new ArrayList<>();
                            params.add(baseApplication.getCurrentUserId());
                            params.add(content);
                            params.add(nameEdit.getText().toString());
                            // 默认值
                            String phone = TextUtils.isEmpty(phoneEdit.getText().toString()) ?
                                    phoneEdit.getHint().toString() : phoneEdit.getText().toString();
                            params.add(phone);
                            // When the model field is empty, the hint set in refreshTitle is sent:
                            // the device model, or the prompt text if none was found.
                            String model = TextUtils.isEmpty(modelEdit.getText().toString()) ?
                                    modelEdit.getHint().toString() : modelEdit.getText().toString();
                            params.add(model);

                            for (String imgUrl : selectedImagePaths) {
                                params.add(imgUrl);
                            }

                            requestRefresh(10, params);

                        } else {
                            showToast(getString(R.string.input_length_too_long));
                        }
                    } else {
                        showToast(getString(R.string.please_input));
                    }
                }

                break;
            }

            case R.id.img_consultationqq:
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                break;

        }

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Timestamp to the second (14 digits), so two captures in the same second get the same
        // file name.
        takingPhoto = true;

        /** 用当前时间给取得的图片命名 */
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = Calendar.getInstance().getTime();
        String time = format.format(date);
        photoPath = FileUtil.getSavePath(activity) + time + ".jpg";
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));

        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 0);
    }

    /**
     * 上传进度框
     */
    private void showUploadDialog() {

        // 获取布局
        LinearLayout linearLayout = new LinearLayout(activity);
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, linearLayout);
        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(getString(R.string.uploading_picture));

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Touching outside does not close this box, so it stays until the upload result arrives.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        // 这里可以设置dialog的位置
        wl.gravity = Gravity.CENTER;
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示照片选择方式
     */
    private void showChooseDialog() {
        // 获取布局
        LinearLayout linearLayout = new LinearLayout(activity);
        View view = getLayoutInflater().inflate(R.layout.dialog_two_choose_one, linearLayout);
        TextView textTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView textOne = (TextView) view.findViewById(R.id.tv_one);
        TextView textTwo = (TextView) view.findViewById(R.id.tv_two);
        textTitle.setText(getString(R.string.choose_obtain_mode));
        textOne.setText(getString(R.string.take_photo));
        textTwo.setText(getString(R.string.choose_form_photo_album));

        textOne.setOnClickListener(this);
        textTwo.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The taps on tv_one and tv_two route to this fragment's onClick, which closes the dialog
        // first.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        // 这里可以设置dialog的位置
        wl.gravity = Gravity.CENTER;
        // 80% of screen width, e.g. 1080 px gives 864 px.
        wl.width = dm.widthPixels * 8 / 10;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 拍照权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 300 must match the code used in onClick. A cancelled request yields an empty results
            // array.
            case 300:
                // If request is cancelled, the result array is empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
        }
    }


}
