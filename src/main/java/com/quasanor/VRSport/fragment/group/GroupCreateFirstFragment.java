/*
 * First step of creating a group: collects a name, an introduction and a logo, and opens
 * GroupCreateLastFragment only when all three are set. The logo comes from the camera or the
 * gallery and goes through the system crop activity at 220 by 220. It is then uploaded as
 * URL-encoded Base64 under request code 6, and the reply's message becomes logoPath and is shown
 * from the media server. Camera state is saved in onSaveInstanceState and restored in onCreate, so
 * a result that arrives after the fragment is recreated still finds its file. The temporary camera
 * file is deleted once the crop step ends.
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
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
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

public class GroupCreateFirstFragment extends BaseFragment implements View.OnClickListener{

    private ImageView logoView;
    private EditText nameEdit;
    private EditText introduceEdit;
    /**
     * Server path taken from the upload reply, not a local file. While it is null or empty the
     * next-step button refuses to continue.
     */
    private String logoPath;
    /**
     * Holds whichever dialog was shown last, the chooser or the progress dialog, and that is the
     * one every dismiss call closes.
     */
    private Dialog dialog;
    private final String logTag="GroupCreate1Fragment";
    /**
     * The crop step uses the literal request code 2, which differs from these codes.
     */
    private final int takePhotoRequest=0;
    private final int pickPhotoRequest=1;
    private final int permissionRequest=300;
    private String cameraFilePath;
    private Uri cameraUri;
    /**
     * True from takePhoto until the crop result is handled, and marks cameraFilePath as a
     * temporary file to delete then. A gallery pick clears it, so no gallery file is ever deleted.
     */
    private boolean cameraPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            cameraPending = savedInstanceState.getBoolean("cameraPending");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFilePath", cameraFilePath);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putBoolean("cameraPending", cameraPending);
    }

    private void showProgressDialog(String message){
        // The progress dialog wraps its content and ignores touches outside it, so only the reply
        // or error handler for code 6 closes it.
        View contentView= getLayoutInflater().inflate(R.layout.dialog_progress, new LinearLayout(activity));
        TextView tvContent=(TextView)contentView.findViewById(R.id.tv_content);
        tvContent.setText(message);
        dialog=new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if(dialog.getWindow()!=null){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        params.gravity= Gravity.CENTER;
        params.width=WindowManager.LayoutParams.WRAP_CONTENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void showChooseDialog(){
        View contentView= getLayoutInflater().inflate(R.layout.dialog_two_choose_one, new LinearLayout(activity));
        TextView tvTitle=(TextView)contentView.findViewById(R.id.tv_title);
        TextView tvOne=(TextView)contentView.findViewById(R.id.tv_one);
        TextView tvTwo=(TextView)contentView.findViewById(R.id.tv_two);
        tvTitle.setText(getString(R.string.choose_obtain_mode));
        tvOne.setText(getString(R.string.take_photo));
        tvTwo.setText(getString(R.string.choose_form_photo_album));
        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
        DisplayMetrics outMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        dialog=new Dialog(activity, R.style.DialogStyle);
        dialog.setContentView(contentView);
        if(dialog.getWindow()!=null){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        params.gravity= Gravity.CENTER;
        // The chooser takes 80% of the screen width: for example, 1080 px becomes 864 px.
        params.width=outMetrics.widthPixels*8/10;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void takePhoto(){
        //调用手机拍照
        cameraPending=true;
        // The file name is the current time to the second plus ".jpg", placed in the app's save
        // path.
        cameraFilePath= FileUtil.getSavePath(activity)+DateUtil.formatCurrentTime("yyyyMMddHHmmss")+".jpg";
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        cameraUri = FileProvider.getUriForFile(activity, "com.quasanor.VRSportSimple.fileProvider", new File(cameraFilePath));
        Log.i(logTag, "The take photo path is " + cameraFilePath);
        Log.i(logTag, "The take photo uri is " + cameraUri.toString());
        Intent intentFromCapture=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera app writes the full-size photo to this URI, and onActivityResult checks that
        // the file exists.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
        startActivityForResult(intentFromCapture, takePhotoRequest);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_create_first;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.drawable.title_back, null);
        setRightAction(getString(R.string.next_step), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, introduction, logo, and only the first empty one
                // is reported.
                if(TextUtils.isEmpty(nameEdit.getText().toString())){
                    showToast(getString(R.string.group_name_can_not_be_empty));
                }else if(TextUtils.isEmpty(introduceEdit.getText().toString())){
                    showToast(getString(R.string.group_introduce_can_not_be_empty));
                }else if(TextUtils.isEmpty(logoPath)){
                    showToast(getString(R.string.group_logo_can_not_be_empty));
                }else{
                    Bundle args=new Bundle();
                    args.putString("from", "first");
                    args.putString("groupName", nameEdit.getText().toString());
                    args.putString("groupIntroduce", introduceEdit.getText().toString());
                    args.putString("groupLogoPath", logoPath);
                    activity.startFragmentWithArgs(GroupCreateLastFragment.class, args);
                }
            }
        });
        getTitleView().getRightTextView().setTextColor(getColor(R.color.theme_color));

        logoView=(ImageView)findView(R.id.img_add_logo);
        nameEdit=(EditText)findView(R.id.et_group_name);
        introduceEdit=(EditText)findView(R.id.et_group_introduce);

        logoView.setOnClickListener(this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.create_group_one);
    }

    @Override
    protected int getBackgroundResId() {
        return R.color.white;
    }

    @Override
    public void refreshTitle() {
        // Each time the screen is shown the form is cleared, including any logo uploaded earlier.
        this.logoPath=null;
        this.nameEdit.setText("");
        this.introduceEdit.setText("");
        this.logoView.setImageResource(R.drawable.group_create_first_btn_add_logo);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        Intent intent=null;
        switch (id){
            case R.id.img_add_logo:
                showChooseDialog();
                break;
            case R.id.tv_one:
                dialog.dismiss();
                // Takes the photo at once when the permission is held. Otherwise it asks, and
                // onRequestPermissionsResult calls takePhoto on a grant.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    // When a rationale is due, a log line is written before the permission
                    // request is made.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        Log.i(logTag, "This need some explain");
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequest);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequest);
                    }
                }
                break;
            case R.id.tv_two:
                dialog.dismiss();
                cameraPending=false;
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, pickPhotoRequest);
                break;
        }
    }

    @Override
    protected void onErrorMessage(Message msg) {
        // Only closes the progress dialog; logoPath is set in onMessageReceived.
        if(msg.what==6){
            dialog.dismiss();
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // The reply's message is a path relative to the media-server prefix and is kept as
        // logoPath.
        if(msg.what==6){
            BaseResponse baseResponse=(BaseResponse)msg.obj;
            dialog.dismiss();
            logoPath=(String)baseResponse.getMsg();
            activity.loadImage("http://www.media-server.example/app"+logoPath, logoView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == takePhotoRequest || requestCode == pickPhotoRequest) {
            Uri uri = null;
            if (requestCode == takePhotoRequest) {
                uri = cameraUri;
                // If the camera was cancelled or wrote nothing, the file is missing. A toast is
                // shown and no crop starts.
                if(!new File(cameraFilePath).exists()){
                    showToast(getString(R.string.cannot_get_photo));
                    return;
                }
            } else if (requestCode == pickPhotoRequest) {
                if (data == null) {
                    showToast(getString(R.string.get_photo_fail));
                    return;
                }
                // The URI may be null here. It is logged and still handed to the crop intent.
                uri = data.getData();
                Log.i(logTag, "The uri from pick is " + (uri == null ?
                        "null" : uri.toString()));
            }

            //Crop photo
            Intent intentFromCrop = new Intent("com.android.camera.action.CROP");
            // Read permission lets the crop activity open the FileProvider URI of a camera photo.
            intentFromCrop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentFromCrop.setDataAndType(uri, "image/*");
            intentFromCrop.putExtra("crop", "true");
            // A square 1:1 crop scaled to 220 by 220. With return-data set, the bitmap comes back
            // in the result extras under "data".
            intentFromCrop.putExtra("aspectX", 1);
            intentFromCrop.putExtra("aspectY", 1);
            intentFromCrop.putExtra("outputX", 220);
            intentFromCrop.putExtra("outputY", 220);
            intentFromCrop.putExtra("return-data", true);
            try {
                // If no app handles the crop action, a toast is shown and the camera file stays
                // until a later crop result.
                startActivityForResult(intentFromCrop, 2);
            } catch (ActivityNotFoundException e) {
                showToast(getString(R.string.get_photo_fail));
            }
        } else if(requestCode==2){
            //Get the data
            if(data==null){
                Log.w(logTag, "Data is null when crop image");
                // The crop was cancelled, so the temporary camera photo is deleted and nothing is
                // uploaded.
                if(cameraPending&&cameraFilePath!=null){
                    FileUtil.deleteRecursively(new File(cameraFilePath));
                    cameraPending=false;
                }
                return;
            }
            Bundle bundle=data.getExtras();
            if(bundle!=null){
                // Shown before the upload starts. Either handler for code 6 dismisses it.
                showProgressDialog(getString(R.string.uploading_picture));
                Bitmap headImg=bundle.getParcelable("data");
                String headImgBase64="";
                try {
                    // URLEncoder percent-escapes the Base64 characters +, / and =. If encoding
                    // throws, the empty string is sent.
                    headImgBase64= URLEncoder.encode(ImageUtil.bitmapToBase64(headImg), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                List<Object> requestOps=new ArrayList<>(1);
                requestOps.add(headImgBase64);
                requestRefresh(6, requestOps);
            }

            // The cropped bitmap is already in memory, so the camera file is no longer needed and
            // is removed.
            if(cameraPending&&cameraFilePath!=null){
                FileUtil.deleteRecursively(new File(cameraFilePath));
                cameraPending=false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequest) {
            // A cancelled request gives empty grantResults, and both that case and a denial do
            // nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }
}
