/*
 * Lets the user write an activity introduction and attach up to three pictures, then returns the
 * text, the party info and the picture list to the previous screen through popFragment. Each
 * picture comes from the camera or an image selector, is decoded, compressed, base64- and
 * URL-encoded, and is sent as request 190 with the club id and current user id. When a reply
 * arrives, its message string is appended to selectedPaths, which feeds the grid adapter and the
 * "n/3" counter. The dialog field holds either the source pick dialog or the upload progress
 * dialog, and the reply handlers close it. refreshTitle fills views that initViews looks up, so it
 * needs initViews to have run first.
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
import com.quasanor.VRSport.httpbean.club.ClubPartyInfo;
import com.quasanor.VRSport.util.DateUtil2;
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
 * 社团发布活动--详情
 */

public class AddClubActivityFragment1 extends BaseFragment implements View.OnClickListener {
    /**
     * Holds whichever dialog was shown last, the source pick dialog or the upload progress dialog;
     * the click and reply handlers dismiss through this one reference, so it must be set before
     * they run.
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
     * Absolute path of the file the camera is asked to write; onActivityResult reads the picture
     * back from here because the capture result does not carry the path.
     */
    private String photoPath;

    private ClubPartyInfo clubPartyInfo;
    private List<String> pathList = new ArrayList<>();

    /**
     * These request codes let onActivityResult tell a camera capture (0) from an album pick (1).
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

        // The progress dialog cannot be closed by an outside tap, so it stays up until a reply or
        // an error for request 190 dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * The attached pictures, at most three; this list is handed to the grid adapter, so each
     * change below is followed by an adapter notification and an "n/3" counter update.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>(3);

    /**
     * Both back paths call this before goBack, so leaving without Complete discards the text and
     * every attached picture.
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

        // Complete requires non-empty text only; pictures are optional, so the "paths" list may be
        // empty.
        setRightAction(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(introduceEdit.getText().toString())) {
                    showToast(getString(R.string.content_empty));
                    return;
                }

                // These keys make up the result passed to popFragment. Whatever reads that result
                // must use the same names.
                Bundle bundle = new Bundle();
                bundle.putString("activity_introduce", introduceEdit.getText().toString());
                bundle.putParcelable("clubPartyInfo", clubPartyInfo);
                bundle.putStringArrayList("paths", selectedPaths);

                activity.popFragment(bundle);
            }
        });

        introduceEdit = (EditText) findView(R.id.ed_activity_introduce);

        imageCountText = (TextView) findView(R.id.tv_imager_number);

        addImageLayout = (LinearLayout) findView(R.id.ll_add_image);
        addImageLayout.setOnClickListener(this);

        imageRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Three columns match the three-picture cap, so all attached pictures fit in a single row.
        gridLayoutManager = new GridLayoutManager(activity, 3);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 5));
        imageAdapter = new ChoseeImagerAdapter(activity, selectedPaths);
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Tapping a picture removes it; notifyItemRemoved animates the removal at that
                // position.
                selectedPaths.remove(position);
                imageAdapter.notifyItemRemoved(position);
                // A full notifyDataSetChanged right away would skip the removal animation, so it
                // is posted 500 ms later; it rebinds the remaining items so later taps report
                // their new positions, and then the counter is updated.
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
        return getString(R.string.party_introduce);
    }

    @Override
    public void refreshTitle() {
        // Without "clubPartyInfo" in the arguments nothing is prefilled, and uploads send "" as
        // the club id.
        clubPartyInfo = getArgs().getParcelable("clubPartyInfo");
        if (clubPartyInfo != null) {
            introduceEdit.setText(clubPartyInfo.getActivitySummary());
            // activityImage is comma-separated; an empty string splits to [""], which the check
            // below skips, so a party with no images adds nothing.
            String[] img = clubPartyInfo.getActivityImage().split(",");
            if (img.length > 0 && !TextUtils.isEmpty(img[0])) {
                // The cases fall through on purpose. Each entry is inserted at the same position,
                // so "a,b,c" becomes [a, b, c]. With more than three
                // entries nothing is added, but the adapter is still notified.
                int start = selectedPaths.size();
                switch (img.length) {
                    case 3:
                        selectedPaths.add(start, img[2]);
                    case 2:
                        selectedPaths.add(start, img[1]);
                    case 1:
                        selectedPaths.add(start, img[0]);
                        break;
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMessageReceived(Message msg) {

        switch (msg.what) {

            // Reply to an upload: the response's message string is taken as the stored picture
            // path and appended. A null response adds nothing, but the dialog is still closed.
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

            // On a failed upload only the progress dialog closes; no picture is added and the
            // counter keeps its value.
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

        // The back key does the same as the title back icon and returns true to consume the event;
        // other keys return false.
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
                // "select_result" is the extra under which the image selector returns the chosen
                // file paths.
                filePathList = data.getStringArrayListExtra("select_result");
            }
            if (filePathList != null && filePathList.size() > 0) {

                // One progress dialog covers the whole batch while one request 190 goes out per
                // picture, so picking three pictures sends three uploads and produces three
                // replies.
                showProgressDialog(getString(R.string.uploading_picture));

                for (String path : filePathList) {

                    Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, path);
                    // Album pictures are compressed with 80 as the second argument, while camera
                    // shots below use 100.
                    Bitmap bitmap1 = ImageUtil.compressBitmap(bitmap, 80);
                    String imageBase64 = "";
                    try {
                        // URL-encoding turns base64's '+', '/' and '=' into %2B, %2F and %3D; if
                        // the encoding threw, the empty string would be sent instead.
                        imageBase64 = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap1), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    List<Object> paramsList = new ArrayList<>();
                    paramsList.add(imageBase64);
                    // Parameters go in the order image, club id, user id; the club id falls back
                    // to "" for a missing party or blank id, so the list always has three entries.
                    paramsList.add(clubPartyInfo != null && !DateUtil2.isBlank(clubPartyInfo.getClubId()) ? clubPartyInfo.getClubId() : "");
                    paramsList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
                    requestRefresh(190, paramsList);
                }
            }
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {

            // photoPath is null when takePhoto has not run on this instance; that case and a
            // missing file both end with a toast and no upload.
            File file = photoPath == null ? null : new File(photoPath);
            if (file == null || !file.exists()) {

                showToast(getString(R.string.cannot_get_photo));
                Log.w("AddClubActivityFragment1", "The file is not exists!");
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
            paramsList.add(clubPartyInfo != null && !DateUtil2.isBlank(clubPartyInfo.getClubId()) ? clubPartyInfo.getClubId() : "");
            paramsList.add(((BaseApplication) activity.getApplication()).getCurrentUserId());
            requestRefresh(190, paramsList);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_add_image:

                // At three pictures the tap is ignored and the chooser does not open.
                if (selectedPaths.size() == 3) {
                    return;
                }

                showPickDialog();
                break;

            case R.id.tv_one:

                // At this point the field holds the pick dialog, which is closed before the camera
                // or permission prompt appears.
                dialog.dismiss();

                //申请相机权限

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    takePhoto();
                } else {

                    // When a rationale is due, a log line is written before the request is made.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

                        Log.i("AddClubActivityFragment1", "This need some explain");
                        // Requesting through the fragment sends the result to this fragment's
                        // onRequestPermissionsResult under code 300.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                    } else {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                    }
                }
                break;

            case R.id.tv_two:

                dialog.dismiss();

                takingPhoto = false;

                // The selector allows only the free slots: with one picture attached, count is 3 -
                // 1 = 2. Its own camera tile is hidden because the chooser already offers the
                // camera.
                MultiImageSelector.create(activity).showCamera(false).count(3 - selectedPaths.size()).start(this, albumRequestCode);
                break;

            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 300 is the camera request; an empty grantResults array, as for a cancelled request,
        // or a denial takes no photo.
        if (requestCode == 300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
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
        // The dialog is 80 percent of the screen width; multiplying before dividing keeps integer
        // precision, so 1080 px gives 1080 * 8 / 10 = 864.
        params.width = d.widthPixels * 8 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);

        // Unlike the progress dialog, this one closes on an outside tap and leaves the pictures
        // unchanged.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    private void takePhoto() {

        takingPhoto = true;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The name is a 14-digit timestamp to the second, so two shots taken in the same second
        // get the same path.
        String photoName = formatter.format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + photoName + ".jpg";

        // The authority must equal the one declared for a FileProvider in the manifest, or
        // getUriForFile throws IllegalArgumentException; the camera app receives a content URI
        // instead of a file path.
        photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSport.fileProvider", new File(photoPath));

        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());

        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With EXTRA_OUTPUT the camera writes the full image to photoUri and the result intent
        // need not carry it, which is why the camera branch reads photoPath.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intentFromCapture, cameraRequestCode);
    }
}
