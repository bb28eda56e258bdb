/*
 * Lets the user write a post with text, up to nine uploaded images and a location, and sends it as
 * request 401 through requestRefresh. An image comes in through showPhotoChooser, then the camera
 * permission check or takePhoto, then onActivityResult. That step scales, compresses and encodes
 * the image and sends it as request 400. The reply in onMessageReceived adds the returned value to
 * uploadedUrls and the part before "@" to previewNames, which the adapter shows. refreshTitle
 * reads the "from" argument to either reset the form or only apply a chosen address. The single
 * dialog field holds whichever dialog was shown last, and the response handlers dismiss it.
 */
package com.quasanor.VRSport.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.DynamicAddAdapter;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.group.GroupAddressChooseFragment;
import com.quasanor.VRSport.fragment.group.GroupDynamicFragment;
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

/**
 * 发布动态
 */
public class AddDynamicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The two photo codes route onActivityResult, and 300 is matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_TAKE_PHOTO = 0, REQUEST_PICK_PHOTO = 1, REQUEST_CAMERA_PERMISSION = 300;
    private final String TAG = "AddDynamicFragment";
    /**
     * File the camera writes into; takePhoto sets it and onActivityResult reads it back.
     */
    private String photoPath;
    private Dialog dialog;
    private DynamicAddAdapter adapter;
    private EditText contentInput;
    private TextView addressText;
    /**
     * uploadedUrls holds the server values in upload order and previewNames holds the prefix
     * before "@" of each one; both must keep the same length and order because a delete removes
     * one index from each, and the adapter is built over previewNames.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>(9), previewNames = new ArrayList<>(9);
    /**
     * Set in refreshTitle: 0 default, 1 club, 2 group; it picks which id goes into the release
     * request and which screens are flagged for reload.
     */
    private int fromType;
    private String latitude, longitude;
    /**
     * Blocks a second submit while request 401 is pending; it is cleared on both success and
     * error.
     */
    private boolean releasing;
    private String clubId, groupId;
    private String versionName;
    /**
     * True only between takePhoto and its result, so only the temporary camera file is deleted
     * after upload and a gallery file never is.
     */
    private boolean fromCamera;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_dynamic;
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        setTitleBarHidden(true);
        Guideline guideline = findView(R.id.guide_line_title);
        // The framework title bar is hidden, so the guideline is pushed down by its height to
        // leave room for the layout's own title row.
        guideline.setGuidelineBegin(getTitleView().getTitleBarHeight());
        ImageView releaseImg = findView(R.id.img_release);
        RelativeLayout titleLayout = findView(R.id.rl_title_back);
        ConstraintLayout addressLayout = findView(R.id.ly_address);
        releaseImg.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        contentInput = findView(R.id.edit_input);
        addressText = findView(R.id.tv_address);
        adapter = new DynamicAddAdapter(this, previewNames);
        adapter.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser();
            }
        });
        adapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The same index is removed from both lists; the rebind range reaches one past the
                // last image so the item after the images shifts too.
                uploadedUrls.remove(position);
                previewNames.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, uploadedUrls.size() + 1);
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);
        // Coordinates start from the longitude and latitude keys in the default preferences, which
        // AddressChooseFragment writes, and are "" when absent.
        SharedPreferences prefs = getDefaultPrefs();
        longitude = prefs.getString("longitude", "");
        latitude = prefs.getString("latitude", "");
        addressText.setText(getString(R.string.location_with_address, prefs.getString("address", "")));
        PackageManager manager = activity.getPackageManager();
        // versionName is sent with every release and falls back to "" if the package lookup fails.
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
    }

    @Override
    public void refreshTitle() {
        // The three add cases record the context and fall through to clear the form; "address"
        // applies a returned location only when it is non-empty and keeps the draft; "checkImg"
        // keeps everything; a missing or unknown value also clears the form but leaves fromType as
        // it was.
        Bundle bundle = getArgs();
        switch (bundle.getString("from", "")) {
            case "addDefault":
                fromType = 0;
                break;
            case "addClub":
                fromType = 1;
                clubId = bundle.getString("clubId");
                break;
            case "addGroup":
                fromType = 2;
                groupId = bundle.getString("groupId");
                break;
            case "address":
                String title = bundle.getString("groupLocation", "");
                if (!TextUtils.isEmpty(title)) {
                    addressText.setText(getString(R.string.location_with_address, title));
                    longitude = bundle.getString("longitude");
                    latitude = bundle.getString("latitude");
                }
                return;
            case "checkImg":
                return;
        }
        contentInput.setText("");
        uploadedUrls.clear();
        previewNames.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return getString(R.string.write_dynamic);
    }

    /**
     * Code 400 is a failed image upload and only closes the dialog; 401 also resets releasing so
     * the user can submit again.
     */
    @Override
    public void onErrorMessage(Message msg) {
        switch (msg.what) {
            //处理图片
            case 400:
                dialog.dismiss();
                break;
            //发布动态
            case 401:
                dialog.dismiss();
                releasing = false;
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 400:
                // getMsg carries the image value; for "abc.jpg@x" the full string goes to
                // uploadedUrls and "abc.jpg" to previewNames.
                BaseResponse img = (BaseResponse) msg.obj;
                dialog.dismiss();
                uploadedUrls.add((String) img.getMsg());
                previewNames.add(((String) img.getMsg()).split("@")[0]);
                // Below nine, the new item is inserted and it and the next slot are rebound, e.g.
                // the third upload inserts at 2 and rebinds 2 and 3; the ninth only changes
                // position 8 in place.
                if (uploadedUrls.size() < 9) {
                    adapter.notifyItemInserted(uploadedUrls.size() - 1);
                    adapter.notifyItemRangeChanged(uploadedUrls.size() - 1, 2);
                } else {
                    adapter.notifyItemChanged(8);
                }
                break;
            case 401:
                dialog.dismiss();
                releasing = false;
                showToast(getString(R.string.release_success));
                // Group posts fall through, so they flag both the group list and DynamicFragment;
                // club and default posts flag only DynamicFragment.
                switch (fromType) {
                    case 2:
                        GroupDynamicFragment.forceGroupReload = true;
                    case 0:
                    case 1:
                        DynamicFragment.needRefresh = true;
                        break;
                }
                activity.goBack();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_release:
                // Empty text is rejected before the releasing guard is checked or set.
                if (TextUtils.isEmpty(contentInput.getText().toString())) {
                    showToast(getString(R.string.content_empty));
                    return;
                }
                if (releasing) {
                    return;
                }
                releasing = true;
                showProgressDialog(getString(R.string.releasing_dynamic));
                // Parameters are positional and their order must stay: user id, content,
                // "longitude,latitude", an empty slot, comma-joined image values, groupId only for
                // group posts, clubId only for club posts, "1", version name.
                List<Object> release = new ArrayList<>(9);
                release.add(((BaseApplication) getApp()).getCurrentUserId());
                release.add(contentInput.getText().toString());
                // With no stored coordinates this sends just ",".
                release.add(longitude + "," + latitude);
                release.add("");
                // An empty string is sent when no images were uploaded.
                release.add(joinPaths(uploadedUrls));
                release.add(fromType == 2 ? groupId : "");
                release.add(fromType == 1 ? clubId : "");
                release.add("1");
                release.add(versionName);
                // The result comes back through onMessageReceived or onErrorMessage with what 401.
                requestRefresh(401, release);
                break;
            case R.id.rl_title_back:
                activity.goBack();
                break;
            case R.id.ly_address:
                activity.startFragment(GroupAddressChooseFragment.class);
                break;
        }
    }

    /**
     * 拼接字符串
     * @param paths 地址
     * @return 拼接的字符串
     */
    private String joinPaths(List<String> paths) {
        // Puts commas only between items, so ["a","b","c"] becomes "a,b,c" and an empty list gives
        // "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < paths.size(); i++) {
            if (i == paths.size() - 1) {
                builder.append(paths.get(i));
            } else {
                builder.append(paths.get(i)).append(",");
            }
        }
        return builder.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; camera success is judged only by whether the file exists at
        // photoPath.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File file = photoPath == null ? null : new File(photoPath);
            if (file == null || !file.exists()) {
                showToast(getString(R.string.cannot_get_photo));
                return;
            } else {
                path = photoPath;
            }
        } else if (data == null) {
            showToast(getString(R.string.get_photo_fail));
            return;
        } else {
            // The gallery result is a content Uri, which FileUtil resolves to a file path.
            path = FileUtil.getPathFromUri(activity, data.getData());
        }
        showProgressDialog(getString(R.string.uploading_picture));
        // The bitmap is scaled, compressed with argument 100, Base64-encoded, then URL-encoded as
        // UTF-8; if encoding throws, encodeImg stays "".
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, path);
        bitmap = ImageUtil.compressBitmap(bitmap, 100);
        String encodeImg = "";
        try {
            encodeImg = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Request 400 takes the encoded image, then the width and height of the compressed bitmap,
        // in that order.
        List<Object> list = new ArrayList<>(3);
        list.add(encodeImg);
        list.add(bitmap.getWidth());
        list.add(bitmap.getHeight());
        requestRefresh(400, list);
        // The encoded string is already built, so the camera's temporary file is deleted once the
        // request is issued.
        if (fromCamera && photoPath != null) {
            Log.i(TAG, "Now will be delete file by uri");
            FileUtil.deleteRecursively(new File(photoPath));
            fromCamera = false;
        }
    }

    /**
     * 提示框
     * @param msg 提示内容
     */
    private void showProgressDialog(String msg) {
        // Replaces the shared dialog field; touching outside does not close it, so it stays until
        // a 400 or 401 response dismisses it.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView contentText = dialogView.findViewById(R.id.tv_content);
        contentText.setText(msg);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
        lay.gravity = Gravity.CENTER;
        lay.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lay.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lay);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 显示相机或相册选择器
     */
    private void showPhotoChooser() {
        // A bottom sheet where tv_one takes a photo, tv_two opens the gallery and tv_cancel only
        // closes it, since the listener dismisses the dialog before acting on any click.
        View photoView = getLayoutInflater().inflate(R.layout.dialog_group_two_choose_one, new LinearLayout(activity));
        TextView cancelText = photoView.findViewById(R.id.tv_cancel), takePhotoText = photoView.findViewById(R.id.tv_one);
        TextView selectPhotoText = photoView.findViewById(R.id.tv_two);
        takePhotoText.setText(getString(R.string.take_photo));
        selectPhotoText.setText(getString(R.string.choose_form_photo_album));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.tv_one:
                        // Without camera permission both branches request it, and takePhoto then
                        // runs from onRequestPermissionsResult once it is granted.
                        int hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                                Log.i(TAG, "This need some explain");
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            }
                        } else {
                            takePhoto();
                        }
                        break;
                    case R.id.tv_two:
                        // Clears fromCamera so the file picked from the gallery is not deleted
                        // after upload.
                        fromCamera = false;
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_PICK_PHOTO);
                        break;
                }
            }
        };
        cancelText.setOnClickListener(listener);
        takePhotoText.setOnClickListener(listener);
        selectPhotoText.setOnClickListener(listener);
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(photoView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
            lay.gravity = Gravity.BOTTOM;
            lay.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lay.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(lay);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only a grant of the first permission continues; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }

    /**
     * 调用系统相机
     */
    private void takePhoto() {
        fromCamera = true;
        // The file name is the current time to the second plus ".jpg", placed in the app's save
        // directory.
        photoPath = FileUtil.getSavePath(activity) + DateUtil.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
        // getUriForFile needs this authority to match a declared FileProvider and throws
        // otherwise; the read flag lets the camera app use the Uri.
        Uri photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSportSimple.fileProvider", new File(photoPath));
        Log.i(TAG, "The take photo path is " + photoPath);
        Log.i(TAG, "The take photo uri is " + photoUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }
}
