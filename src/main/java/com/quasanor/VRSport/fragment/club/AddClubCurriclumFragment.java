/*
 * Lets the user write a course introduction of at least ten characters and attach up to three
 * pictures, then returns the club, the text and the picture list through popFragment. It shares
 * the activity form's layout and differs from it in a few ways. It prefills nothing and only reads
 * the club from the arguments. The club id is sent with an upload only when a club is present. The
 * camera permission is requested through the activity. Pictures go through the same path: camera
 * or selector, then decode, compress, encode, request 190, and the reply's message appended to
 * selectedPaths.
 */
package com.quasanor.VRSport.fragment.club;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.ChoseeImagerAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.club.ClubInfo;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.quasanor.VRSport.view.SpaceItemDecoration;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 课程介绍
 */

public class AddClubCurriclumFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds whichever dialog was shown last, the pick dialog or the progress dialog; click and
     * reply handlers dismiss through this reference, so it must already be set when they run.
     */
    private Dialog dialog;
    private EditText introduceEdit;
    private TextView imageCountText;
    private LinearLayout addImageLayout;
    private RecyclerView imageRecyclerView;
    private ChoseeImagerAdapter imageAdapter;
    private GridLayoutManager gridLayoutManager;
    private boolean takingPhoto;
    private Uri photoUri;
    /**
     * Where takePhoto asked the camera to save the image; the camera branch of onActivityResult
     * reads the file back from this path.
     */
    private String photoPath;

    /**
     * Set from the "clubinfo" argument in refreshTitle and stays null if that key is absent; it
     * supplies the upload club id and is returned on Complete.
     */
    private ClubInfo clubInfo;
    private List<String> pathList = new ArrayList<>();

    /**
     * These codes separate a camera capture (0) from an album pick (1) in onActivityResult.
     */
    private final int cameraRequestCode = 0;
    private final int albumRequestCode = 1;

    /**
     * 显示上传进度对话框
     **/
    private void showProgressDialog(String name) {

        View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);

        TextView textView = (TextView) view.findViewById(R.id.tv_content);
        textView.setText(name);

        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);

        // Outside taps do not close the progress dialog; only a 190 reply or error does.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * The attached pictures, at most three, passed to the grid adapter; every change is followed
     * by an adapter notification and an "n/3" counter update.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>(3);

    /**
     * Called by both back paths before goBack, so leaving without Complete throws away the text
     * and the pictures.
     */
    private void resetInput() {

        introduceEdit.setText("");
        imageCountText.setText("0/3");
        selectedPaths.clear();
    }

    @Override
    protected void initViews() {

        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetInput();
                activity.goBack();
            }
        });

        setRightAction(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(introduceEdit.getText().toString())) {
                    showToast(getString(R.string.content_empty));
                    return;
                }

                // length() counts UTF-16 units, so nine characters show the toast and ten pass;
                // each Chinese character counts as one.
                if (introduceEdit.getText().toString().length() < 10) {
                    showToast(getString(R.string.content_must_more_than_ten));
                    return;
                }

                // These keys form the result given to popFragment. The reader must use the same
                // names.
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubinfo", clubInfo);
                bundle.putString("curriclum_introduce", introduceEdit.getText().toString());
                bundle.putStringArrayList("paths", selectedPaths);

                activity.popFragment(bundle);
            }
        });

        introduceEdit = (EditText) findView(R.id.ed_activity_introduce);
        // Only the hint differs from the activity form, which uses the same layout and edit box.
        introduceEdit.setHint(getString(R.string.please_enter_curriculum_introduce));

        imageCountText = (TextView) findView(R.id.tv_imager_number);

        addImageLayout = (LinearLayout) findView(R.id.ll_add_image);
        addImageLayout.setOnClickListener(this);

        imageRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Three columns match the cap of three pictures, so they always fit one row.
        gridLayoutManager = new GridLayoutManager(activity, 3);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 5));
        imageAdapter = new ChoseeImagerAdapter(activity, selectedPaths);
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                selectedPaths.remove(position);
                imageAdapter.notifyItemRemoved(position);
                // Posting the full refresh 500 ms after notifyItemRemoved lets the removal animate
                // before the rebind gives the remaining items their new positions for later taps.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        imageAdapter.notifyDataSetChanged();
                        imageCountText.setText(selectedPaths.size() + "/3");
                    }
                }, 500);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.curriculum_introduce);
    }

    @Override
    public void refreshTitle() {
        // Only the club is read here; no text or pictures are prefilled, so the form starts empty.
        clubInfo = getArgs().getParcelable("clubinfo");
    }

    @Override
    public void onMessageReceived(Message msg) {

        switch (msg.what) {

            // The reply's message string is stored as the picture path; a null response adds
            // nothing, but the dialog still closes.
            case 190:

                BaseResponse response = (BaseResponse) msg.obj;
                if (response != null) {
                    ((ArrayList) selectedPaths).add(response.getMsg());
                    imageAdapter.notifyDataSetChanged();
                    imageCountText.setText(selectedPaths.size() + "/3");
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;

            default:
        }
    }

    @Override
    public void onErrorMessage(Message msg) {

        switch (msg.what) {

            // A failed upload just closes the progress dialog; the pictures and the counter are
            // left as they were.
            case 190:

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;

            default:
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_activity;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xFFfafafa;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key after resetting, exactly like the title back icon; other keys
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            resetInput();
            activity.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == albumRequestCode && resultCode == Activity.RESULT_OK) {

            List<String> filePathList = null;
            if (data != null) {
                // The image selector returns the chosen paths under the "select_result" extra.
                filePathList = data.getStringArrayListExtra("select_result");
            }
            if (filePathList != null && filePathList.size() > 0) {

                // One progress dialog spans the batch while each picture is a separate request
                // 190.
                showProgressDialog(getString(R.string.uploading_picture));

                for (String path : filePathList) {

                    Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, path);
                    // Album picks and camera shots here both use 100 as the second argument.
                    Bitmap bitmap1 = ImageUtil.compressBitmap(bitmap, 100);
                    String imageBase64 = "";
                    try {
                        // URL-encoding protects base64's '+', '/' and '=' as %2B, %2F and %3D;
                        // after the exception the empty string is sent.
                        imageBase64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap1), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    List<Object> paramsList = new ArrayList<>();
                    paramsList.add(imageBase64);
                    // The club id is added only when clubInfo is set, so the list is [image,
                    // clubId, userId] or [image, userId], and in the second case the user id sits
                    // at index 1.
                    if (clubInfo != null) {

                        paramsList.add(clubInfo.getClubId());
                    }
                    paramsList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    requestRefresh(190, paramsList);
                }
            }
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {

            // A null photoPath (takePhoto not run on this instance) or a missing file ends with a
            // toast and no upload.
            File file = photoPath == null ? null : new File(photoPath);
            if (file == null || !file.exists()) {

                showToast(getString(R.string.cannot_get_photo));
                Log.w("AddClubCurriculum", "The file is not exists!");
                return;
            }
            Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, photoPath);
            Bitmap bitmap1 = ImageUtil.compressBitmap(bitmap, 100);
            String imageBase64 = "";
            try {
                imageBase64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            List<Object> paramsList = new ArrayList<>();
            paramsList.add(imageBase64);
            if (clubInfo != null) {

                paramsList.add(clubInfo.getClubId());
            }
            paramsList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            requestRefresh(190, paramsList);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_add_image:

                // The add tap is ignored once three pictures are attached.
                if (selectedPaths.size() == 3) {
                    return;
                }

                showPickDialog();
                break;

            case R.id.tv_one:

                // The field holds the pick dialog here and is closed first.
                dialog.dismiss();

                //申请相机权限

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    takePhoto();
                } else {

                    // When a rationale is due, this branch logs and then requests again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

                        Log.i("AddClubCurriculum", "This need some explain");
                        // This request goes through the activity, so the result arrives at the
                        // activity's onRequestPermissionsResult; this class takes a photo only
                        // when permission is already granted at the time of the tap.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 300);
                    } else {

                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 300);
                    }
                }
                break;

            case R.id.tv_two:

                dialog.dismiss();

                takingPhoto = false;

                // The selector limit equals the free slots: two attached gives 3 - 2 = 1. The
                // selector's own camera tile is hidden since the chooser offers one.
                MultiImageSelector.create(activity).showCamera(false).count(3 - selectedPaths.size()).start(this, albumRequestCode);
                break;

            default:
        }
    }

    private void showPickDialog() {

        View view = getLayoutInflater().inflate(R.layout.dialog_two_choose_one, null);

        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        TextView takePhotoText = (TextView) view.findViewById(R.id.tv_one);
        TextView choosePhotoText = (TextView) view.findViewById(R.id.tv_two);

        titleText.setText(getString(R.string.choose_obtain_mode));
        takePhotoText.setText(getString(R.string.take_photo));
        choosePhotoText.setText(getString(R.string.choose_form_photo_album));

        takePhotoText.setOnClickListener(this);
        choosePhotoText.setOnClickListener(this);

        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is 80 percent of the screen; multiplying first keeps integer precision, so 720
        // px gives 720 * 8 / 10 = 576.
        params.width = d.widthPixels * 8 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);

        // An outside tap closes this chooser with no change to the pictures.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    private void takePhoto() {

        takingPhoto = true;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The 14-digit timestamp is accurate to the second, so two captures in the same second map
        // to the same file.
        String photoName = formatter.format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + photoName + ".jpg";

        // The authority has to match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));

        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());

        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The camera writes the image to photoUri; the result intent need not contain it, so
        // onActivityResult reads photoPath.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intentFromCapture, cameraRequestCode);
    }
}
