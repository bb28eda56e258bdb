/*
 * Shows a group's images in a three-column grid and lets the user delete images, add one from the
 * camera or gallery, then send the whole list back. refreshTitle copies the image list of the
 * GroupInfo passed in the arguments into imageList, which backs the adapter. Deletions change only
 * imageList. A new photo is scaled, compressed, Base64- and URL-encoded and uploaded under request
 * 358, and the reply appends the returned URL to the list. Pressing complete joins the list and
 * sends it under request 357. The single dialog field holds whichever dialog was shown last, so
 * the reply and error handlers dismiss the progress dialog opened just before each request.
 */
package com.quasanor.VRSport.fragment.group;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.Guideline;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.adapter.OnItemClickListener;
import com.quasanor.VRSport.adapter.group.GroupAlbumAdapter;
import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.fragment.CheckImgFragment;
import com.quasanor.VRSport.http.BaseResponse;
import com.quasanor.VRSport.httpbean.group.GroupInfo;
import com.quasanor.VRSport.util.DateUtil;
import com.quasanor.VRSport.util.FileUtil;
import com.quasanor.VRSport.util.ImageUtil;
import com.solrolin.framework.BaseFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GroupAlbumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes tell camera and gallery results apart in onActivityResult, and 300 pairs the
     * camera permission request with onRequestPermissionsResult.
     */
    private final int REQUEST_TAKE_PHOTO = 0;
    private final int REQUEST_PICK_PHOTO = 1;
    private final int REQUEST_CODE_CAMERA_PERMISSION = 300;

    private final String TAG = "GroupAlbumFragment";

    private GroupInfo groupInfo;

    private BaseApplication app;

    private TextView titleText;

    private RelativeLayout addLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout completeLayout;

    /**
     * Backs the grid and is handed to the adapter and to CheckImgFragment; every change to it here
     * is followed by an adapter notify call so the grid stays in step.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    private GroupAlbumAdapter adapter;

    private Dialog dialog;
    /**
     * Path of the file the camera writes, set in takePhoto and read back in onActivityResult; it
     * and deleteTempPhoto are saved so a camera result that arrives after recreation can still
     * find the file.
     */
    private String photoPath;

    /**
     * True only from takePhoto until the temporary camera file is deleted, so a gallery image is
     * never removed.
     */
    private boolean deleteTempPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            deleteTempPhoto = savedInstanceState.getBoolean("deleteTempPhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putBoolean("deleteTempPhoto", deleteTempPhoto);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_album;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    protected void initViews() {
        // The framework title bar is hidden, and the guideline is pushed down by that bar's height
        // to make room for the layout's own title row.
        setTitleBarHidden(true);
        Guideline guideline = findView(R.id.guide_line_title);
        guideline.setGuidelineBegin(getTitleView().getTitleBarHeight());

        RelativeLayout rlTitleBack = findView(R.id.rl_title_back);
        rlTitleBack.setOnClickListener(this);
        titleText = findView(R.id.tv_title);

        addLayout = findView(R.id.rl_add);
        deleteLayout = findView(R.id.rl_delete);
        completeLayout = findView(R.id.rl_complete);

        addLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        completeLayout.setOnClickListener(this);

        adapter = new GroupAlbumAdapter(activity, imageList);
        // Opens the viewer at the tapped index with the whole current list, including any unsaved
        // deletions.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putBoolean("isAbsolute", false);
                bundle.putStringArrayList("urlList", imageList);
                activity.startFragmentWithArgs(CheckImgFragment.class, bundle);
            }
        });
        adapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removal is local only; the range notify rebinds the rows after the removed one
                // so their positions shift down, and the server learns of it only when complete is
                // pressed.
                imageList.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                titleText.setText(getString(R.string.group_album_with_piece_number, imageList.size()));
            }
        });

        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);

        // Supplies the current user id for request 357.
        app = (BaseApplication) getApp();
    }

    @Override
    public void refreshTitle() {
        // Coming back from the image viewer keeps the edited list and the current button state;
        // any other entry reloads the list from the arguments and discards unsaved changes.
        String from = getArgs().getString("from", "");
        if (from.equals("checkImg")) {
            return;
        }
        completeLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);

        // With no GroupInfo the list keeps its contents and only the count in the title is
        // refreshed.
        groupInfo = getArgs().getParcelable("groupInfo");
        if (groupInfo != null) {
            imageList.clear();
            imageList.addAll(groupInfo.getGroupImageList());
            adapter.setShowDelete(false);
            adapter.notifyDataSetChanged();
        }

        titleText.setText(getString(R.string.group_album_with_piece_number, imageList.size()));
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // On failure of either request only the progress dialog closes, and the list and buttons
        // stay as they were.
        switch (msg.what) {
            case 357:
            case 358:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 357: {
                BaseResponse response = (BaseResponse) msg.obj;
                dialog.dismiss();
                // After a successful save the screen leaves edit mode, and the returned GroupInfo
                // is copied into the held one.
                deleteLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.GONE);
                groupInfo.refreshInfo((GroupInfo) response.getMsg());
                break;
            }
            case 358: {
                BaseResponse response = (BaseResponse) msg.obj;
                dialog.dismiss();
                // The upload reply carries the stored image's URL, which is appended as the last
                // grid item.
                imageList.add((String) response.getMsg());
                adapter.notifyDataSetChanged();
                titleText.setText(getString(R.string.group_album_with_piece_number, imageList.size()));
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are judged by whether the file exists, not by resultCode, so a cancelled
        // capture leaving no file ends in the toast.
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO) {
            return;
        }

        String path;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File file = new File(photoPath);
            if (!file.exists()) {
                showToast(getString(R.string.cannot_get_photo));
                return;
            }
            path = photoPath;
        } else {
            if (data == null) {
                showToast(getString(R.string.get_photo_fail));
                return;
            }
            // Gallery results arrive as a content Uri, turned into a file path for decoding.
            path = FileUtil.getPathFromUri(activity, data.getData());
        }

        // The progress dialog opens before decoding and stays until the 358 reply or error closes
        // it.
        showProgressDialog(getString(R.string.uploading_picture));
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, path);
        bitmap = ImageUtil.compressBitmap(bitmap, 100);

        // If encoding throws, the empty string is sent instead.
        String base64img = "";
        try {
            base64img = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Argument order for request 358 is encoded image, then group id.
        List<Object> args2 = new ArrayList<>(2);
        args2.add(base64img);
        args2.add(groupInfo.getGroupId());
        requestRefresh(358, args2);

        // The temporary camera file can go once the request is queued because its bitmap is
        // already in memory; resetting the flag keeps a later gallery pick from deleting anything.
        if (deleteTempPhoto && photoPath != null) {
            Log.i(TAG, "Now will be delete file by uri");
            FileUtil.deleteRecursively(new File(photoPath));
            deleteTempPhoto = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // Only a grant continues to the camera; a denial does nothing and leaves the complete
            // button showing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops exactly like the title back button, tagging the result with "from" =
        // "album".
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "album");
            activity.popFragment(bundle);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                Bundle bundle = new Bundle();
                bundle.putString("from", "album");
                activity.popFragment(bundle);
                break;
            case R.id.rl_add:
                // Adding switches to edit mode first, so complete later sends the list with the
                // new image.
                deleteLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.VISIBLE);
                showPhotoChooser();
                break;
            case R.id.rl_delete:
                // Delete mode asks the adapter to show delete icons and rebinds every row to draw
                // them.
                adapter.setShowDelete(true);
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());

                deleteLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_complete:
                // Complete hides the delete icons and sends the full list as the album's new
                // contents.
                adapter.setShowDelete(false);
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());

                showProgressDialog(getString(R.string.uploading_data));
                // Fourteen positional arguments: group id, user id, nine empty strings, the joined
                // URLs, "1" and one more empty string; only their positions tell request 357 what
                // each one is.
                List<Object> args = new ArrayList<>(14);
                args.add(groupInfo.getGroupId());
                args.add(app.getCurrentUserId());
                args.add("");
                args.add("");
                args.add("");
                args.add("");
                args.add("");
                args.add("");
                args.add("");
                args.add("");
                args.add("");
                args.add(joinUrls(imageList));
                args.add("1");
                args.add("");
                requestDefault(357, args);

                break;
        }
    }

    private void takePhoto() {
        deleteTempPhoto = true;
        // The file name is a yyyyMMddHHmmss timestamp, so two photos taken in the same second get
        // the same name.
        photoPath = FileUtil.getSavePath(activity) + DateUtil.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
        // The camera app gets a FileProvider content Uri to write into; the authority must match a
        // provider declared for the app, or getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSportSimple.fileProvider",
                new File(photoPath));
        Log.i(TAG, "The take photo path is " + photoPath);
        Log.i(TAG, "The take photo uri is " + photoUri.toString());


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    // An empty album is sent as "clear", otherwise the urls are joined by commas
    private String joinUrls(List<String> imgUrls) {
        if (imgUrls.size() == 0) {
            return "clear";
        }
        StringBuilder url = new StringBuilder();
        // A comma is added after each URL except the last, so ["a","b","c"] becomes "a,b,c".
        for (int i = 0; i < imgUrls.size(); i++) {
            if (i == imgUrls.size() - 1) {
                url.append(imgUrls.get(i));
            } else {
                url.append(imgUrls.get(i)).append(",");
            }
        }
        return url.toString();
    }

    private void showProgressDialog(String content) {
        LinearLayout linearLayout = new LinearLayout(activity);
        // Inflating into a throwaway LinearLayout returns that LinearLayout with the layout
        // attached, and it becomes the dialog's content.
        View customView = getLayoutInflater().inflate(R.layout.dialog_progress, linearLayout);
        TextView contentText = customView.findViewById(R.id.tv_content);
        contentText.setText(content);
        // Overwrites the dialog field, which is the reference the reply and error handlers
        // dismiss.
        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(customView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(layoutParams);
        // Touching outside cannot close it; only the 357/358 reply or error handlers do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showPhotoChooser() {
        LinearLayout linearLayout = new LinearLayout(activity);
        View customView = getLayoutInflater().inflate(R.layout.dialog_group_two_choose_one, linearLayout);
        TextView cancelText = customView.findViewById(R.id.tv_cancel);
        TextView cameraText = customView.findViewById(R.id.tv_one);
        TextView galleryText = customView.findViewById(R.id.tv_two);

        cameraText.setText(getString(R.string.take_photo));
        galleryText.setText(getString(R.string.choose_form_photo_album));

        // One listener serves cancel, camera and gallery, and every tap closes the chooser first,
        // which is all cancel does.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                switch (v.getId()) {
                    case R.id.tv_one:
                        // With the permission held the camera opens at once; otherwise the
                        // permission is requested, and onRequestPermissionsResult calls takePhoto
                        // on a grant.
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            takePhoto();
                        } else {
                            // When a rationale is due, the code logs and then requests the
                            // permission again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    Manifest.permission.CAMERA)) {
                                Log.i(TAG, "This need some explain");
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_CAMERA_PERMISSION);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        REQUEST_CODE_CAMERA_PERMISSION);
                            }
                        }
                        break;
                    case R.id.tv_two:
                        // A gallery image is not a temporary file, so it must never be deleted
                        // after upload.
                        deleteTempPhoto = false;
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        // setAction replaces ACTION_PICK, so the intent finally sent is
                        // ACTION_GET_CONTENT with an image MIME type.
                        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO);
                        break;
                }
            }
        };

        cancelText.setOnClickListener(listener);
        cameraText.setOnClickListener(listener);
        galleryText.setOnClickListener(listener);

        dialog = new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(customView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Shown as a full-width sheet at the bottom, and touching outside closes it.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(layoutParams);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
