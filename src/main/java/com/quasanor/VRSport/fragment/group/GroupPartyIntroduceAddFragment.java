/*
 * Lets the user write a party introduction and attach up to three images, uploading each image as
 * soon as it is picked. Images come from the camera, after a runtime permission check, or from a
 * multi-select album picker. Each one is scaled, compressed, Base64-encoded, URL-encoded and sent
 * with the group id as request 358; the path in the reply is appended to imgPathList and shown in
 * the next free slot. imgPathList is the shared state: its size decides which image views and
 * delete overlays are visible. On completion it is handed back with the text through popFragment,
 * and refreshTitle seeds list, text and slots from the fragment arguments.
 */
package com.quasanor.VRSport.fragment.group;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class GroupPartyIntroduceAddFragment extends BaseFragment implements View.OnClickListener {
    private EditText introduceEdit;
    private TextView addImageText;
    private ImageView firstImage, secondImage, thirdImage;
    private ConstraintLayout firstDeleteLayout, secondDeleteLayout, thirdDeleteLayout;
    private String groupId;
    /**
     * Request codes: 0 for a camera capture, 1 for the album picker, 300 for the camera
     * permission; onActivityResult and onRequestPermissionsResult dispatch on them.
     */
    private final int requestTakePhoto = 0, requestChooseAlbum = 1, requestCameraPermission = 300;
    private final String logTag = "GroupIntroduceAdd";
    // 选中显示的图片（添加后返回image url,每次刷新重新加载图片）
    private ArrayList<String> imgPathList = new ArrayList<>(3);
    /**
     * Shared by the progress dialog and the photo chooser, so dismiss() always acts on whichever
     * of the two was created last.
     */
    private Dialog dialog;
    /**
     * photoPath and takingPhoto go into the saved state because the activity can be recreated
     * while the camera app is in front, and the capture result still needs the file path.
     */
    private String photoPath;
    private boolean takingPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written in onSaveInstanceState; on a first creation they stay null
        // and false.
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

    private void showProgressDialog(String content) {
        // With a non-null parent, inflate attaches the layout and returns the throwaway
        // LinearLayout, so the view is that wrapper; findViewById still reaches tv_content inside
        // it.
        View view = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView contentText = view.findViewById(R.id.tv_content);
        contentText.setText(content);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(attributes);
        // The progress dialog cannot be closed by tapping outside; it stays until the reply to
        // request 358 arrives in onMessageReceived or onErrorMessage.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds a bottom-anchored, full-width dialog offering a camera capture or an album pick; the
     * cancel button has no case of its own because every button first dismisses the dialog.
     */
    private void showPhotoChooser() {
        View view = getLayoutInflater().inflate(R.layout.dialog_group_two_choose_one, new LinearLayout(activity));
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        TextView chooseOneView = view.findViewById(R.id.tv_one);
        TextView chooseTwoView = view.findViewById(R.id.tv_two);
        chooseOneView.setText(getString(R.string.take_photo));
        chooseTwoView.setText(getString(R.string.choose_form_photo_album));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                switch (view.getId()) {
                    case R.id.tv_one:
                        // With the permission already granted the capture starts at once;
                        // otherwise permission is requested with code 300 and the capture
                        // continues in onRequestPermissionsResult. Both request branches behave
                        // the same apart from the log line.
                        boolean isGrant = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED;
                        if (isGrant) {
                            takePhoto();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.CAMERA)) {
                            Log.i(logTag, "This need some explain");
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    requestCameraPermission);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    requestCameraPermission);
                        }
                        break;
                    case R.id.tv_two:
                        // Clears the camera flag so the file-deletion step in onActivityResult
                        // stays off until takePhoto sets it again.
                        takingPhoto = false;
                        // The picker may return at most 3 minus the current count: with one image
                        // already attached, at most two more can be chosen, keeping the total at
                        // three. Its result arrives in onActivityResult with request code 1.
                        MultiImageSelector.create(activity)
                               .showCamera(false) // 是否显示拍摄图片
                               .count(3 - imgPathList.size()) // 最大可选图片
                               .start(GroupPartyIntroduceAddFragment.this, requestChooseAlbum);
                        break;
                }
            }
        };
        cancelView.setOnClickListener(listener);
        chooseOneView.setOnClickListener(listener);
        chooseTwoView.setOnClickListener(listener);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(attributes);
        }
        // Unlike the progress dialog, the chooser closes on an outside tap.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The file name is built from the current time to the second, appended to the app's save
     * directory, and is kept in photoPath so the result handler can find the file.
     */
    private void takePhoto() {
        this.takingPhoto = true; // 标记当前正在拍照
        photoPath = FileUtil.getSavePath(activity) + DateUtil.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
        // The camera app writes through a FileProvider content URI rather than a file path;
        // getUriForFile throws IllegalArgumentException when the authority or directory isn't
        // configured for that provider.
        Uri uri = FileProvider.getUriForFile(activity, "com.quasanor.VRSportSimple.fileProvider", new File(photoPath));
        Log.i(logTag, "The take photo path is " + photoPath);
        Log.i(logTag, "The take photo uri is " + uri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Passing EXTRA_OUTPUT makes the camera write the full image to photoPath instead of
        // returning only a small thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestTakePhoto);
    }

    @Override
    protected void initViews() {
        // The back icon returns a bundle tagged from=introduce with a null image list and no
        // introduce text.
        setLeftIcon(R.drawable.title_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "introduce");
                bundle.putStringArrayList("imgPathList", null);
                activity.popFragment(bundle);
            }
        });
        setRightAction(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text shorter than 10 characters is rejected with a toast and the fragment stays
                // open.
                if (introduceEdit.getText().toString().length() < 10) {
                    showToast(getString(R.string.content_empty));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("from", "introduce");
                bundle.putString("introduce", introduceEdit.getText().toString());
                // Hands back the imgPathList object itself, holding server-relative paths rather
                // than full URLs.
                bundle.putStringArrayList("imgPathList", imgPathList);
                activity.popFragment(bundle);
            }
        });
        LinearLayout addImageLayout = findView(R.id.ll_add_img);
        addImageLayout.setOnClickListener(this);
        introduceEdit = findView(R.id.et_introduce);
        addImageText = findView(R.id.tv_add_image);

        firstImage = findView(R.id.image_view1);
        secondImage = findView(R.id.image_view2);
        thirdImage = findView(R.id.image_view3);
        firstDeleteLayout = findView(R.id.cl_delete1);
        secondDeleteLayout = findView(R.id.cl_delete2);
        thirdDeleteLayout = findView(R.id.cl_delete3);
        firstDeleteLayout.setOnClickListener(this);
        secondDeleteLayout.setOnClickListener(this);
        thirdDeleteLayout.setOnClickListener(this);

        // Delete overlays are offset by 17% of the screen width at start and bottom; for a 1080 px
        // wide screen, 1080 × 0.17 = 183.6, truncated to 183 px.
        int hr = (int) (screenWidth * 0.17);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) firstDeleteLayout.getLayoutParams();
        layoutParams.setMarginStart(hr);
        layoutParams.bottomMargin = hr;
        firstDeleteLayout.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) secondDeleteLayout.getLayoutParams();
        layoutParams.setMarginStart(hr);
        layoutParams.bottomMargin = hr;
        secondDeleteLayout.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) thirdDeleteLayout.getLayoutParams();
        layoutParams.setMarginStart(hr);
        layoutParams.bottomMargin = hr;
        thirdDeleteLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onErrorMessage(Message message) {
        // 358 is the image-upload request; on failure only the progress dialog is closed, and the
        // list and slots stay as they were.
        if (message.what == 358) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the title back icon and returns true so the event is
        // consumed; other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "introduce");
            bundle.putStringArrayList("imgPathList", null);
            activity.popFragment(bundle);
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.party_introduce);
    }

    @Override
    public void onMessageReceived(Message message) {
        if (message.what == 358) {
            BaseResponse response = (BaseResponse) message.obj;
            dialog.dismiss();
            // The reply's msg is a server path; the full URL is only built to load the image,
            // while the list keeps the relative path.
            String url = "http://www.server.example/vrbicycle" + (String) response.getMsg();
            imgPathList.add((String) response.getMsg());
            addImageText.setText(getString(R.string.add_image_with_number, imgPathList.size()));
            // The new size picks the slot: the first upload fills image 1, the second image 2, and
            // so on. A size outside 1 to 3 matches no case and updates no view.
            switch (imgPathList.size()) {
                case 1:
                    activity.loadImage(url, firstImage);
                    firstDeleteLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    activity.loadImage(url, secondImage);
                    secondDeleteLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    activity.loadImage(url, thirdImage);
                    thirdDeleteLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_party_introduce_add;
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // Reads the group id, image list and introduction from the arguments each time the
        // fragment is shown.
        Bundle bundle = getArgs();
        groupId = getArgs().getString("groupId");
        ArrayList<String> stringArrayList = bundle.getStringArrayList("imgPathList");
        if (stringArrayList != null && stringArrayList.size() > 0) {
            // Adopts the bundle's list instance, so later adds and deletes change that same
            // object.
            imgPathList = stringArrayList;
            // Falls through so that every image up to the count is shown
            switch (stringArrayList.size()) {
                case 3:
                    thirdDeleteLayout.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.server.example/vrbicycle" + stringArrayList.get(2), thirdImage);
                case 2:
                    secondDeleteLayout.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.server.example/vrbicycle" + stringArrayList.get(1), secondImage);
                case 1:
                    firstDeleteLayout.setVisibility(View.VISIBLE);
                    activity.loadImage("http://www.server.example/vrbicycle" + stringArrayList.get(0), firstImage);
                    break;
            }
        } else {
            // With no list, or an empty one, the list is cleared and all three slots are blanked
            // and their overlays hidden.
            imgPathList.clear();
            firstImage.setImageDrawable(null);
            secondImage.setImageDrawable(null);
            thirdImage.setImageDrawable(null);
            firstDeleteLayout.setVisibility(View.GONE);
            secondDeleteLayout.setVisibility(View.GONE);
            thirdDeleteLayout.setVisibility(View.GONE);
        }
        // A missing introduce key yields an empty text box.
        introduceEdit.setText(bundle.getString("introduce", ""));
        addImageText.setText(getString(R.string.add_image_with_number, imgPathList.size()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album branch runs only on RESULT_OK; a null intent is reported with a toast.
        if (requestCode == requestChooseAlbum && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                showToast(getString(R.string.get_photo_fail));
                return;
            }
            // select_result holds the chosen local file paths.
            List<String> stringList = data.getStringArrayListExtra("select_result");
            if (stringList != null && stringList.size() > 0) {
                // One progress dialog covers the whole batch, but each path goes out as its own
                // request 358, so replies come back one per image and each is appended in turn.
                showProgressDialog(getString(R.string.uploading_picture));
                for (String path : stringList) {
                    // Album images are compressed with 80 here, camera shots with 100 below.
                    Bitmap bitmap = ImageUtil.compressBitmap(ImageUtil.decodeScaledBitmap(activity, path), 80);
                    String formatBitmap;
                    try {
                        // Base64 text is URL-encoded so it can be sent as a form value; UTF-8 is a
                        // charset every Java platform must support, so the catch branch is not
                        // expected to run.
                        formatBitmap = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        formatBitmap = "";
                    }
                    // Request arguments are positional: the encoded image first, then the group
                    // id.
                    List<Object> list = new ArrayList<>();
                    list.add(formatBitmap);
                    list.add(groupId);
                    requestRefresh(358, list);
                }
            }
        } else if (requestCode == requestTakePhoto) {
            // Success is judged by whether a file exists at photoPath rather than by resultCode.
            File file = new File(photoPath);
            if (!file.exists()) {
                showToast(getString(R.string.cannot_get_photo));
                Log.w(logTag, "The file is not exists!");
                return;
            }
            String path = photoPath;
            showProgressDialog(getString(R.string.uploading_picture));
            Bitmap bitmap = ImageUtil.compressBitmap(ImageUtil.decodeScaledBitmap(activity, path), 100);
            String formatBitmap;
            try {
                formatBitmap = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                formatBitmap = "";
            }
            List<Object> list = new ArrayList<>();
            list.add(formatBitmap);
            list.add(groupId);
            requestRefresh(358, list);
            // 删除本地的拍摄痕迹
            if (takingPhoto && photoPath != null) {
                // The file is removed only after the image has been encoded, and the flag is
                // cleared so a later result does not try to delete it again.
                Log.i(logTag, "Now will be delete file by uri");
                FileUtil.deleteRecursively(new File(photoPath));
                takingPhoto = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add_img:
                // Adding is blocked once three images are attached.
                if (imgPathList.size() == 3) return;
                showPhotoChooser();
                break;
            case R.id.cl_delete1:
                if (imgPathList.size() < 1) return;
                // Removing index 0 shifts the rest up, so the new size decides which trailing slot
                // to clear and which views to reload. For [a, b, c] the list becomes [b, c] and
                // takes case 2: slot 3 is cleared, b loads into slot 1 and c into slot 2.
                imgPathList.remove(0);
                switch (imgPathList.size()) {
                    case 0:
                        firstImage.setImageDrawable(null);
                        firstDeleteLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        secondImage.setImageDrawable(null);
                        secondDeleteLayout.setVisibility(View.GONE);
                        activity.loadImage("http://www.server.example/vrbicycle" + imgPathList.get(0), firstImage);
                        break;
                    case 2:
                        thirdImage.setImageDrawable(null);
                        thirdDeleteLayout.setVisibility(View.GONE);
                        activity.loadImage("http://www.server.example/vrbicycle" + imgPathList.get(1), secondImage);
                        activity.loadImage("http://www.server.example/vrbicycle" + imgPathList.get(0), firstImage);
                        break;
                }
                addImageText.setText(getString(R.string.add_image_with_number, imgPathList.size()));
                break;
            case R.id.cl_delete2:
                // Each delete is ignored when its slot is empty.
                if (imgPathList.size() < 2) return;
                // For [a, b, c] removing index 1 leaves [a, c]: slot 3 is cleared and c reloads
                // into slot 2. For [a, b] it leaves [a], so slot 2 is simply cleared.
                imgPathList.remove(1);
                if (imgPathList.size() == 1) {
                    secondImage.setImageDrawable(null);
                    secondDeleteLayout.setVisibility(View.GONE);
                } else {// 此时数量为2
                    thirdImage.setImageDrawable(null);
                    thirdDeleteLayout.setVisibility(View.GONE);
                    activity.loadImage("http://www.server.example/vrbicycle" + imgPathList.get(1), secondImage);
                }
                addImageText.setText(getString(R.string.add_image_with_number, imgPathList.size()));
                break;
            case R.id.cl_delete3:
                if (imgPathList.size() < 3) return;
                // The last slot has nothing after it, so it is just cleared.
                imgPathList.remove(2);
                thirdImage.setImageDrawable(null);
                thirdDeleteLayout.setVisibility(View.GONE);
                addImageText.setText(getString(R.string.add_image_with_number, imgPathList.size()));
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for code 300 resumes the capture; a denial or an empty result array does
        // nothing.
        if (requestCode == requestCameraPermission && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }
}
