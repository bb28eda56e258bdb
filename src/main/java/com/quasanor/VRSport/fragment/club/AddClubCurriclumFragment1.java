/*
 * Edits a club course's introduction text and up to three show images, then hands them back to the
 * previous fragment. refreshTitle fills the text and selectedPaths from the "clubCourseInfo"
 * argument. Tapping the add-image row opens a two-choice dialog that leads either to the camera
 * through takePhoto or to the multi-image selector, and onActivityResult uploads each result as
 * request 190. onMessageReceived appends each 190 response's value to selectedPaths, which the
 * grid adapter shares, and the Complete action passes the text and selectedPaths on through
 * popFragment. The field progressDialog holds whichever dialog was built last, the chooser or the
 * upload progress.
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
import com.quasanor.VRSport.httpbean.club.ClubCourseInfo;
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

public class AddClubCurriclumFragment1 extends BaseFragment implements View.OnClickListener {

    private EditText introduceInput;

    private TextView imageCountText;

    private LinearLayout addImageLayout;

    private RecyclerView imageRecycler;

    private ClubCourseInfo courseInfo;

    private Dialog progressDialog;

    private String photoPath;

    private GridLayoutManager gridLayoutManager;

    private ChoseeImagerAdapter imageAdapter;

    private List<String> pathList = new ArrayList<>();

    /**
     * Request code that onActivityResult matches to the camera capture started in takePhoto;
     * albumRequestCode below marks results from the image selector.
     */
    private final int cameraRequestCode = 0;

    private final int albumRequestCode = 1;

    private Uri photoUri;

    /**
     * Set true in takePhoto and false when the album option is picked in onClick.
     */
    private boolean isTakingPhoto;

    /**
     * Holds the image values shown in the grid and returned on Complete. It is the same list
     * handed to ChoseeImagerAdapter, so every add, remove or clear here changes the adapter's
     * data. The limit of three comes from the add-image guard and the selector count, not from
     * this list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>(3);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_activity;
    }

    @Override
    protected void initViews() {
        // The back arrow discards the edit: resetInput empties the text, the counter and
        // selectedPaths before goBack.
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
                // Checks run in order: empty text gives one toast and text shorter than 10
                // characters gives another. For example, "Great ride" has exactly 10 characters
                // and passes.
                if (TextUtils.isEmpty(introduceInput.getText().toString()))
                {
                    showToast(getString(R.string.content_empty));
                    return;
                }

                if(introduceInput.getText().toString().length() < 10)
                {
                    showToast(getString(R.string.content_must_more_than_ten));
                    return;
                }

                // The result bundle carries courseInfo unchanged from the arguments, the edited
                // introduction, and selectedPaths itself, so the receiver gets the image list as
                // it stands.
                Bundle bundle = new Bundle();
                bundle.putParcelable("clubCourseInfo",courseInfo);
                bundle.putString("curriclum_introduce",introduceInput.getText().toString());
                bundle.putStringArrayList("paths",selectedPaths);
                activity.popFragment(bundle);
            }
        });

        introduceInput = (EditText)findView(R.id.ed_activity_introduce);
        introduceInput.setHint(getString(R.string.please_enter_curriculum_introduce));
        imageCountText = (TextView)findView(R.id.tv_imager_number);
        addImageLayout = (LinearLayout)findView(R.id.ll_add_image);
        addImageLayout.setOnClickListener(this);
        imageRecycler = (RecyclerView)findView(R.id.recyclerView);
        // Three columns match the three-image limit, so all chosen images fit in one row.
        gridLayoutManager = new GridLayoutManager(activity,3);
        imageRecycler.setLayoutManager(gridLayoutManager);
        SpaceItemDecoration decoration = new SpaceItemDecoration(0,5);
        imageRecycler.addItemDecoration(decoration);
        imageAdapter = new ChoseeImagerAdapter(activity,selectedPaths);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removes the entry from the shared list and animates that single removal. After
                // 500 ms the grid rebinds everything and updates the counter, so the remaining
                // cells bind to their new positions and a later tap removes the right entry. For
                // example, deleting position 0 of three leaves 2/3.
                selectedPaths.remove(position);
                imageAdapter.notifyItemRemoved(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageAdapter.notifyDataSetChanged();
                        imageCountText.setText(selectedPaths.size() + "/3");
                    }
                },500);
            }
        });
    }

    @Override
    public void onErrorMessage(Message message) {
        // Message 190 is the image upload. On failure only the progress dialog is closed, and
        // selectedPaths and the counter stay as they were.
        switch (message.what) {
            case 190:
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                break;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.curriculum_introduce);
    }

    /**
     * The hardware back key does the same as the title back arrow and returns true, so the key is
     * consumed. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            resetInput();
            activity.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onMessageReceived(Message message) {
        switch (message.what) {
            case 190:
                // A non-null upload response adds its getMsg value as a new grid entry, so after
                // two uploads on an empty form the counter reads 2/3. The raw ArrayList cast lets
                // the value from getMsg be added to the String list.
                BaseResponse response = (BaseResponse) message.obj;
                if (response != null) {
                    ((ArrayList) selectedPaths).add(response.getMsg());
                    imageAdapter.notifyDataSetChanged();
                    imageCountText.setText(selectedPaths.size() + "/3");
                }
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                break;
        }
    }

    private void showProgressDialog(String content)
    {
        // Builds a new progress dialog and stores it in progressDialog, replacing the reference to
        // the chooser dialog. It wraps its content and sits centered.
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_progress,null);
        TextView contentText = (TextView)dialogContent.findViewById(R.id.tv_content);
        contentText.setText(content);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        progressDialog = new Dialog(activity,R.style.DialogStyle);
        progressDialog.setContentView(dialogContent);
        if(progressDialog.getWindow() != null)
        {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(layoutParams);
        // A touch outside does not dismiss it; a 190 response or a 190 error closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void resetInput() {
        introduceInput.setText("");
        imageCountText.setText("0/3");
        selectedPaths.clear();
    }

    @Override
    protected int getBackgroundColor() {
        return 0xfffafafa;
    }

    @Override
    public void refreshTitle() {
        // The arguments are read on every call, and a null courseInfo leaves the form as it is.
        // Stored images come as one comma-separated string: "a.jpg,b.jpg" splits into two entries
        // and fills two cells. An empty string gives no entries, and four or more entries match no
        // case, so nothing is added.
        courseInfo = getArgs().getParcelable("clubCourseInfo");
        if (courseInfo != null) {
            introduceInput.setText(courseInfo.getCourseSummary());
            String imageUrls = courseInfo.getCourseShowImage();
            String[] url = TextUtils.isEmpty(imageUrls) ? new String[0] : imageUrls.split(",");
            if (url.length > 0) {
                // images are added in their stored order
                switch (url.length) {
                    case 1:
                        selectedPaths.add(url[0]);
                        break;
                    case 2:
                        selectedPaths.add(url[0]);
                        selectedPaths.add(url[1]);
                        break;
                    case 3:
                        selectedPaths.add(url[0]);
                        selectedPaths.add(url[1]);
                        selectedPaths.add(url[2]);
                        break;
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // tv_one and tv_two belong to the chooser built in showChooseDialog, so progressDialog is
        // that chooser here and is dismissed before the chosen path starts.
        switch (v.getId()) {
            case R.id.tv_one:
                progressDialog.dismiss();
                // When CAMERA is granted, the capture starts at once. Otherwise a permission
                // request with code 300 is made and no photo is taken in this call.
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED)
                {
                    takePhoto();
                }
                else
                {
                    // When a rationale should be shown, this branch logs it and then asks for
                    // the permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.CAMERA))
                    {
                        Log.i("AddClubCurriculum1","This need some explain");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 300);
                    }
                    else {
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{Manifest.permission.CAMERA},
                                300
                        );
                    }
                }
                break;
            case R.id.tv_two:
                progressDialog.dismiss();
                // The selector is limited to the free slots: with one image already chosen, count
                // is 3 - 1 = 2. Its results come back to onActivityResult under albumRequestCode.
                isTakingPhoto = false;
                MultiImageSelector.create(activity)
                        // 是否显示拍摄图片
                        .showCamera(false)
                        // 最大可选择图片数量
                        .count(3 - selectedPaths.size())
                        .start(this, albumRequestCode);
                break;
            case R.id.ll_add_image:
                // A full grid ignores the tap, so the chooser never opens at 3/3.
                if (selectedPaths.size() == 3)
                {
                    return;
                }
                showChooseDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For an album result, the selector returns paths under "select_result", and a null intent
        // or an empty list does nothing. One progress dialog is shown. Each path is then scaled,
        // compressed, Base64-encoded and URL-encoded, and sent as its own request 190, so picking
        // two images makes two uploads and two later responses.
        if (requestCode == albumRequestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = null;
            if (data != null) {
                paths = data.getStringArrayListExtra("select_result");
            }

            if (paths != null && paths.size() > 0) {
                showProgressDialog(getString(R.string.uploading_picture));
                for (String path : paths) {
                    Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, path);
                    bitmap = ImageUtil.compressBitmap(bitmap, 100);
                    // If URL encoding throws, the empty string is sent in place of the image data.
                    String base64String = "";
                    try {
                        base64String = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Request arguments in order: the encoded image, the club id only when
                    // courseInfo is set, then the current user id. Without courseInfo the list has
                    // two entries instead of three.
                    List<Object> list = new ArrayList<>();
                    list.add(base64String);
                    if (courseInfo != null)
                    {
                        list.add(courseInfo.getClubId());
                    }
                    list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
                    requestRefresh(190,list);
                }
            }
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // For a camera result, photoPath was set by takePhoto before the capture. If it is
            // null or no file was written, a toast is shown and nothing is uploaded. Otherwise the
            // photo goes through the same encoding and 190 upload as an album image, but without a
            // progress dialog.
            File file = photoPath == null ? null : new File(photoPath);
            if (file == null || !file.exists()) {
                showToast(getString(R.string.cannot_get_photo));
                Log.w("AddClubCurriculum1", "The file is not exists!");
                return;
            }
            Bitmap bitmap = ImageUtil.decodeScaledBitmap(activity, photoPath);
            bitmap = ImageUtil.compressBitmap(bitmap, 100);
            String base64String = "";
            try {
                base64String = URLEncoder.encode(ImageUtil.bitmapToBase64(bitmap), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            List<Object> list = new ArrayList<>();
            list.add(base64String);
            if (courseInfo != null)
            {
                list.add(courseInfo.getClubId());
            }
            list.add(((BaseApplication)activity.getApplication()).getCurrentUserId());
            requestRefresh(190,list);
        }
    }

    private void showChooseDialog()
    {
        // Builds the take-photo or album chooser. Both option views use this fragment as their
        // listener, so their taps arrive in onClick as tv_one and tv_two.
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_two_choose_one,null);
        TextView addActionText = (TextView)dialogContent.findViewById(R.id.tv_title);
        TextView cameraInputText = (TextView)dialogContent.findViewById(R.id.tv_one);
        TextView logInInputText = (TextView)dialogContent.findViewById(R.id.tv_two);

        addActionText.setText(getString(R.string.choose_obtain_mode));
        cameraInputText.setText(getString(R.string.take_photo));
        logInInputText.setText(getString(R.string.choose_form_photo_album));

        cameraInputText.setOnClickListener(this);
        logInInputText.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        progressDialog = new Dialog(activity,R.style.DialogStyle);
        progressDialog.setContentView(dialogContent);
        if(progressDialog.getWindow() != null)
        {
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The chooser is 80 percent of the screen width, for example 864 px on a 1080 px wide
        // display, and closes on a touch outside.
        layoutParams.width = metrics.widthPixels * 8 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressDialog.onWindowAttributesChanged(layoutParams);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    private void takePhoto()
    {
        isTakingPhoto = true;
        // The pattern yyyyMMddHHmmss gives 14 digits, so captures taken a second or more apart get
        // separate .jpg files under the save path.
        String nowTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Calendar.getInstance().getTime());
        photoPath = FileUtil.getSavePath(activity) + nowTime + ".jpg";
        // The camera app writes straight to this FileProvider content Uri through EXTRA_OUTPUT,
        // and the read-grant flag is added to the intent. onActivityResult therefore reads the
        // photo from photoPath, not from the result intent.
        photoUri = FileProvider.getUriForFile(activity,
                "com.quasanor.VRSport.fileProvider", new File(photoPath));
        Log.i("Personal", "The take photo path is " + photoPath);
        Log.i("Personal", "The take photo uri is " + photoUri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, cameraRequestCode);
    }
}
